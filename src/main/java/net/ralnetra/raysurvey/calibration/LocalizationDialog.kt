/*
 * Shows a modal dialog with a table of localization control points and forwards every button
 * action to callbacks given by the owner. The owner builds it with lambdas, shows it, then fills
 * rows through addPointToAdapter or addItem and removes them by id. onCreate must run before any
 * call that touches the view binding. The two spinners are filled from the ComputeMethod and
 * HeightMethod enum values, so a spinner position maps directly onto an enum value when compute is
 * pressed or the getters are read. Dismissing clears all rows, so each showing starts empty.
 */
package net.ralnetra.raysurvey.calibration

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.hideKeyboard
import net.obnevik.ui.items.ItemTableRow
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.DialogLocalizationBinding
import net.ralnetra.raysurvey.utils.startHelpActivity

/**
 * Holds no point data of its own; the only state is the rows in the adapter and the spinner
 * positions.
 */
class LocalizationDialog(
    private val mContext: Context,
    private val title: String?,
    themeResId: Int = R.style.DialogTheme,

    private val addItemClick: () -> Unit,
    private val delete: () -> Unit,
    private val compute: (method: Localization.ComputeMethod, height: Localization.HeightMethod) -> Unit,
    private val importData: () -> Unit,
    private val exportData: () -> Unit,
    private val itemLongClick: (point: Localization.PointItem, id: Long) -> Unit
) : Dialog(mContext, themeResId) {

    /**
     * Assigned only in onCreate; the two selection setters check isInitialized, while the getters
     * and drawHeader read it directly and throw if it is not yet set.
     */
    private lateinit var binding: DialogLocalizationBinding
    private val adapter = DataAdapter()

    init {
        setCanceledOnTouchOutside(false)

        setOnDismissListener {
            hideKeyboard(context, binding.root)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DialogLocalizationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Leaves the keyboard's visibility as it was instead of opening it when the window gets
        // focus.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)

        binding.buttonExport.setOnClickListener { exportData() }
        binding.buttonImport.setOnClickListener { importData() }

        binding.btnHelp.setOnClickListener {
            startHelpActivity(context, "help-localization")
        }

        with(binding.recyclerView) {
            setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            this.layoutManager = layoutManager
            addItemDecoration(DividerItemDecoration(this.context, layoutManager.orientation))
            adapter = this@LocalizationDialog.adapter
        }

        binding.buttonBack.setOnClickListener {
            dismiss()
        }

        this.title?.let { binding.title.text = it }
        drawHeader()

        binding.add.setOnClickListener { addItemClick() }
        binding.delete.setOnClickListener {
            delete()
        }
        // Positions index straight into values(), which is the same order setMethodSpinner and
        // setHeightSpinner used to fill the lists, so position 1 yields values()[1].
        binding.compute.setOnClickListener {
            compute(
                Localization.ComputeMethod.values()[binding.spinnerMethod.selectedItemPosition],
                Localization.HeightMethod.values()[binding.spinnerHeight.selectedItemPosition]
            )
        }
        setMethodSpinner()
        setHeightSpinner()
    }

    /**
     * Before onCreate the call is silently ignored, so a selection restored earlier than show() is
     * lost.
     */
    fun setMethodSelectedItem(selectedIndex: Int) {
        if (this::binding.isInitialized)
            binding.spinnerMethod.setSelection(selectedIndex)
    }

    fun setHeightSelectedItem(selectedIndex: Int) {
        if (this::binding.isInitialized)
            binding.spinnerHeight.setSelection(selectedIndex)
    }

    /**
     * Nine labels in the same order as the values built in getPointRowItem; the two must stay
     * aligned column for column.
     */
    private fun drawHeader() {
        val headerStrings = arrayOf(
            "  Name  ",
            "   Easting   ",
            "   Northing   ",
            "   Height   ",
            "      X      ",
            "      Y      ",
            "      Z      ",
            " Use Horizontal ",
            " Use Vertical "
        )
        val it = ItemTableRow(
            headerStrings,
            true,
            mContext,
            null
        ).asView(binding.frameLayout) as ViewGroup
        it.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primaryDark))
        // Casts every child to TextView, so the header row must contain only text views or this
        // throws ClassCastException.
        for (i in 0 until it.childCount) {
            val v = it.getChildAt(i) as TextView
            v.setTextColor(ContextCompat.getColor(mContext, R.color.textLight))
        }
        // Replace an existing header; otherwise push the list below the header's height
        if (binding.frameLayout.childCount == 2)
            binding.frameLayout.removeViewAt(1)
        else {
            // UNSPECIFIED specs give the header's natural height before any layout pass, and that
            // height becomes the list's top margin so the rows start below the header.
            it.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            (binding.recyclerView.layoutParams as FrameLayout.LayoutParams).also { lp ->
                lp.topMargin = it.measuredHeight
                binding.recyclerView.layoutParams = lp
            }
        }
        binding.frameLayout.addView(it)
    }

    override fun onBackPressed() {
        dismiss()
    }

    fun addItem(item: BaseHolder): Int {
        return adapter.addItem(item)
    }

    fun addItem(item: BaseHolder, pos: Int): Int {
        return adapter.addItem(item, pos)
    }

    fun getItem(position: Int): BaseHolder? {
        return adapter.getItem(position)
    }

    fun notifyDataSetChanged() {
        adapter.updateUI()
    }

    /**
     * Clears rows before closing, so the owner must add them again the next time the dialog is
     * shown.
     */
    override fun dismiss() {
        adapter.clear()
        super.dismiss()
    }

    /**
     * Returns the position found before removal, or a negative value when the id is absent; the UI
     * is refreshed in both cases.
     */
    fun removeItemById(id: Long): Int {
        return adapter.getItemPositionById(id).also {
            if (it >= 0) {
                adapter.removeItem(it)
            }
            notifyDataSetChanged()
        }
    }

    fun clearAll() {
        adapter.clear()
        notifyDataSetChanged()
    }

    /**
     * The default position is the current count, which appends the row at the end.
     */
    fun addPointToAdapter(
        point: Localization.PointItem,
        position: Int = adapter.itemCount
    ) {
        adapter.addItem(getPointRowItem(point), position)
        notifyDataSetChanged()
    }

    private fun getPointRowItem(point: Localization.PointItem): ItemTableRow {
        val values = mutableListOf<String>().also { list ->
            list.add(point.name)
            // String.format with no locale uses the device default, so the decimal separator may
            // be a comma; for example 512345.67891 becomes "512345.6789" with a dot separator.
            list.add(String.format("%.4f", point.easting))
            list.add(String.format("%.4f", point.northing))
            // Heights and Z use three decimals; grid and XYZ coordinates use four.
            list.add(String.format("%.3f", point.height))
            list.add(String.format("%.4f", point.x))
            list.add(String.format("%.4f", point.y))
            list.add(String.format("%.3f", point.z))
            // The flags are shown as localized text, not as booleans.
            list.add(
                if (point.useHorizontalControl) context.getString(R.string.is_true)
                else context.getString(R.string.is_false)
            )
            list.add(
                if (point.useVerticalControl) context.getString(R.string.is_true)
                else context.getString(R.string.is_false)
            )
        }.toTypedArray()
        return ItemTableRow(values, false, mContext, null).also { item ->
            item.setOnLongClickListener {
                itemLongClick(point, item.id)
                true
            }
        }
    }

    private fun setMethodSpinner() {
        val spinnerValues: MutableList<String> = mutableListOf<String>().apply {
            Localization.ComputeMethod.values().forEach {
                add(it.name)
            }
        }
        val adapter1 = ArrayAdapter(context, R.layout.support_simple_spinner_dropdown_item, spinnerValues)
        binding.spinnerMethod.adapter = adapter1
        // With no listener, changing a selection has no effect until compute is pressed or a
        // getter is read.
        binding.spinnerMethod.onItemSelectedListener = null
    }

    private fun setHeightSpinner() {
        val spinnerValues: MutableList<String> = mutableListOf<String>().apply {
            Localization.HeightMethod.values().forEach {
                add(it.name)
            }
        }
        val adapter1 = ArrayAdapter(context, R.layout.support_simple_spinner_dropdown_item, spinnerValues)
        binding.spinnerHeight.adapter = adapter1
        binding.spinnerHeight.onItemSelectedListener = null
    }

    /**
     * Reads the live spinner position and needs onCreate to have run; a position of -1 would throw
     * ArrayIndexOutOfBoundsException.
     */
    fun getSelectedMethod(): Localization.ComputeMethod {
        return Localization.ComputeMethod.values()[binding.spinnerMethod.selectedItemPosition]
    }

    fun getSelectedHeight(): Localization.HeightMethod {
        return Localization.HeightMethod.values()[binding.spinnerHeight.selectedItemPosition]
    }


}
