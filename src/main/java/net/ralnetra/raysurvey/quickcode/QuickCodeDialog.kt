/*
 * Shows the quick codes of one group as a table, with a header row laid over the top of the
 * RecyclerView, and lets the user switch groups, add groups, and add or edit codes. onCreate wires
 * the buttons, keeps the active switch and SettingDataStore in step, draws the header and fills
 * the group spinner. A spinner selection saves the chosen group in storage and reloads its rows.
 * Long-pressing a row or tapping add opens showCodeDialog, which validates the form and passes a
 * ModelQuickCode to editCode; editCode sets the group, saves and reloads. Several methods work out
 * the current group id the same way: the `groups` entry at the spinner's selected position, or 1
 * when `groups` is still null.
 */
package net.ralnetra.raysurvey.quickcode

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.obnevik.ui.BaseHolder
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.hideKeyboard
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemCheckBox
import net.obnevik.ui.items.ItemColor
import net.obnevik.ui.items.ItemDivider
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemIcon
import net.obnevik.ui.items.ItemIconSelection
import net.obnevik.ui.items.ItemSeekbar
import net.obnevik.ui.items.ItemTableRow
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.DialogQuickCodeBinding
import net.ralnetra.raysurvey.datastore.SettingDataStore
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelQuickCode
import net.ralnetra.raysurvey.storage.database.models.ModelQuickCodeGroup
import net.ralnetra.raysurvey.utils.dialogScope
import net.ralnetra.raysurvey.utils.startHelpActivity
import net.ralnetra.raysurvey.utils.toastShort
import net.ralnetra.raysurvey.views.CoreDialog

/**
 * Rows come from storage.project and the switch state from settingDataStore; the layout title is
 * replaced only when title is non-null.
 */
class QuickCodeDialog(
    private val mContext: Context, private val title: String?, private val storage: StorageManager,
    private val settingDataStore: SettingDataStore
) : CoreDialog(mContext) {
    /**
     * Set in onCreate. The dismiss listener from init reads it, so it must be set before the
     * dialog is dismissed.
     */
    private lateinit var binding: DialogQuickCodeBinding
    private val adapter = DataAdapter()
    /**
     * Snapshot of storage.project.quickCodeGroups taken by setGroupSpinner. Its indexes match the
     * spinner positions, so groups[selectedItemPosition].id is the current group.
     */
    private var groups: List<ModelQuickCodeGroup>? = null

    init {
        setCanceledOnTouchOutside(false)
        // Hides the soft keyboard from any edit field whenever the dialog closes, by any path.
        setOnDismissListener { hideKeyboard(context, binding.root) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogQuickCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)
        binding.buttonBack.setOnClickListener { dismiss() }
        binding.btnHelp.setOnClickListener { context.startHelpActivity("help-quick-code") }
        // Collects the stored flag while dialogScope runs. Setting isChecked also fires the
        // listener below, which writes the same value back.
        dialogScope(Dispatchers.Main).launch {
            settingDataStore.quickCodeIsActive().collect { binding.active.isChecked = it }
        }
        // runBlocking makes the click wait on the main thread until the new flag is stored.
        binding.active.setOnCheckedChangeListener { _, b ->
            runBlocking { settingDataStore.setQuickCodeActive(b) }
        }
        binding.groups.setOnClickListener {
            val dialog = CustomDialog(context, R.string.group_list, mode = CustomDialog.DialogMode.NORMAL)

            // Reading list[0] requires at least one group. The first entry is built with false as
            // its third argument; the others use the default.
            val list = storage.project.quickCodeGroups
            dialog.addItem(ItemTextView(list[0].title, list[0].description, false))
            dialog.addItem(ItemDivider())
            for (i in 1 until list.size) {
                dialog.addItem(ItemTextView(list[i].title, list[i].description))
                dialog.addItem(ItemDivider())
            }
            val positiveBtn = context.getString(R.string.new1)
            val negativeBtn = context.getString(R.string.cancel)
            // item_btn1 is the "new" button: it opens the add-group form, then closes this list.
            // Any other button only closes the list.
            val click = View.OnClickListener {
                if (it.id == R.id.item_btn1) {
                    showAddGroupDialog()
                    dialog.dismiss()
                } else {
                    dialog.dismiss()
                }
            }
            dialog.addItem(ItemButtons(positiveBtn, negativeBtn, listener = click))

            dialog.show()
        }
        binding.add.setOnClickListener {
            editCode(null)
        }
        if (title != null) binding.title.text = title
        // Adapter changes do not resize the RecyclerView, so it skips re-measuring when rows
        // change.
        binding.recyclerView.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = mLayoutManager
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(
                binding.recyclerView.context,
                mLayoutManager.orientation
            )
        )
        binding.recyclerView.adapter = adapter

        // The header is drawn before the spinner is filled, so it is in place when the spinner
        // selection loads the rows.
        drawHeader()
        setGroupSpinner()

    }

    /**
     * The default is the selected group's id, or 1 when groups has not been loaded yet.
     */
    private fun loadData(
        group: Long =
            groups?.get(binding.spinnerGroup.selectedItemPosition)?.id ?: 1
    ) {
        // Rebuilds the table from scratch: clear, add one row per code in the group, then refresh
        // the adapter once.
        adapter.clear()
        for (item in storage.project.getAllQuickCodeByGroupId(group)) {
            adapter.addItem(getRowItem(item))
        }
        notifyDataSetChanged()
    }

    private fun drawHeader() {
        // The spaces pad the header cells and so set how wide each column starts.
        val columnTitle = listOf("  Code  ", "   Description   ", "   Active  ")
        val headerItem = ItemTableRow(columnTitle.toTypedArray(), true, mContext, null)
        // The cast requires the row view to be a ViewGroup, and the loop below requires each of
        // its children to be a TextView.
        val headerView = headerItem.asView(binding.frameLayout) as ViewGroup
        headerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primaryDark))
        for (i in 0 until headerView.childCount) {
            (headerView.getChildAt(i) as TextView).setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.textLight
                )
            )
        }
        if (binding.frameLayout.childCount == 2) { // a header from an earlier call is still there, remove it
            binding.frameLayout.removeViewAt(1)
        } else {
            // Runs only on the first draw. It measures the header and sets the RecyclerView's top
            // margin to that height, so the header added on top in the same FrameLayout does not
            // cover the first row. Later calls keep that margin.
            headerView.measure(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val lparam = (binding.recyclerView.layoutParams as FrameLayout.LayoutParams)
            lparam.topMargin = headerView.measuredHeight
            binding.recyclerView.layoutParams = lparam
        }
        binding.frameLayout.addView(headerView)
    }


    /**
     * Columns are code, description and a localized active or de_active label. A long press opens
     * this model in the editor.
     */
    private fun getRowItem(model: ModelQuickCode): ItemTableRow {
        val listItem = mutableListOf<String>()
        listItem.add(model.code)
        listItem.add(model.description)
        listItem.add(
            context.getString(
                if (model.isActive)
                    R.string.active else R.string.de_active
            )
        )
        val row = ItemTableRow(listItem.toTypedArray(), false, mContext, null)
        row.setOnLongClickListener {
            editCode(model)
            true
        }
        return row
    }

    /**
     * A null model means a new code. The callback overwrites groupId with the selected group and
     * saves through updateQuicCode for both new and existing codes. True reloads the table; false
     * shows a retry toast and keeps the current rows.
     */
    private fun editCode(model: ModelQuickCode?) {
        showCodeDialog(model) {
            it.groupId = groups?.get(binding.spinnerGroup.selectedItemPosition)?.id ?: 1
            if (storage.project.updateQuicCode(it)) {
                loadData()
            } else {
                toastShort(context, R.string.retry, Toasty.Type.INFO)
            }

        }
    }

    /**
     * Also called after a group is added, so the spinner always reflects the latest stored list.
     */
    private fun setGroupSpinner() {
        groups = storage.project.quickCodeGroups
        val names = mutableListOf<String>()
        groups?.forEach {
            names.add(it.title)
        }
        binding.spinnerGroup.adapter = ArrayAdapter(
            context,
            R.layout.support_simple_spinner_dropdown_item, names
        )
        // Selects the position of the first group flagged isSelected; first() throws when no group
        // is flagged.
        groups?.let {
            binding.spinnerGroup.setSelection(it.indexOf(it.first { item ->
                item.isSelected
            }))
        }
        // Each selection stores that group as selected in storage and reloads the table with its
        // codes.
        binding.spinnerGroup.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    groups?.let {
                        storage.project.setSelectedQuickCodegroup(it[position].id)
                        loadCurrentGroupItems(it[position].id)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    private fun loadCurrentGroupItems(group: Long) {
        loadData(group)
    }


    /**
     * Looks up the stored code by the tapped model's id, or -1 for a new one, within the selected
     * group. When nothing is found the form keeps its defaults: empty text, icon ic_point_0,
     * colour #507da2, active checked, and the seekbar built with 20 and 32. The title shows the
     * tapped code's name when editing.
     */
    private fun showCodeDialog(modelQuickCode: ModelQuickCode?, onSuccess: (ModelQuickCode) -> Unit) {
        val group = groups?.get(binding.spinnerGroup.selectedItemPosition)?.id ?: 1
        val editModel = storage.project.getByButtonIdAndGroupId(modelQuickCode?.id ?: -1, group)
        val dialog = CustomDialog(
            context,
            themeResId = R.style.ResponsiveDialogTheme,
            titleText = if (modelQuickCode == null) context.getString(R.string.quick_new_code) else
                context.getString(R.string.quick_code_title, modelQuickCode.code),
            mode = CustomDialog.DialogMode.NORMAL
        )

        // Declared var so the edit branch can replace each item before it is added to the form.
        var code: ItemEditText = ItemEditText(context.getString(R.string.code), "")
        var description: ItemEditText = ItemEditText(context.getString(R.string.description), "")
        var itemIcon: ItemIcon = ItemIcon(
            context.getString(R.string.icon),
            R.drawable.ic_point_0
        ) {
            // Fetches the icon item by index 2, which matches the add order below: code 0,
            // description 1, icon 2, colour 3. Changing that order breaks this lookup and the one
            // for colour.
            showIconDialog { position, tag ->
                val icon =
                    dialog.getItem(2) as ItemIcon?
                icon?.let {
                    icon.setIcon(getSelectedIcon(position))
                    icon.bindTag(tag)
                    dialog.adapter.notifyDataSetChanged()
                }
            }
        }
        // The tag holds the drawable name; on apply it is read back with tag as String and stored
        // as the code's style.
        itemIcon.bindTag("ic_point_0")
        var itemColor: ItemColor = ItemColor(
            context.getString(R.string.item_color),
            "#507da2"
        ) {
            // In the new-code form the picker always opens at #507da2, not at the colour picked
            // last.
            showColorDialog("#507da2") { color ->
                val itemColor =
                    dialog.getItem(3) as ItemColor?

                itemColor?.let {
                    itemColor.setColor(color)
                    itemColor.bindTag(color)
                    dialog.adapter.notifyDataSetChanged()
                }
            }
        }
        // The tag holds the colour string that is saved on apply.
        itemColor.bindTag("#507da2")
        var itemActive: ItemCheckBox = ItemCheckBox(
            context.getString(R.string.active),
            isChecked = true
        )
        var itemSize: ItemSeekbar = ItemSeekbar(context.getString(R.string.size), 20, 32)
        // When editing, every item is rebuilt from the stored values, so nothing from the defaults
        // remains.
        if (editModel != null) {
            code = ItemEditText(context.getString(R.string.code), editModel.code)
            description = ItemEditText(context.getString(R.string.description), editModel.description)
            itemIcon = ItemIcon(
                context.getString(R.string.icon),
                getIconResourceId(editModel.style)
            ) {
                showIconDialog { position, tag ->
                    val icon =
                        dialog.getItem(2) as ItemIcon?
                    icon?.let {
                        icon.setIcon(getSelectedIcon(position))
                        icon.bindTag(tag)
                        dialog.adapter.notifyDataSetChanged()
                    }
                }
            }
            itemIcon.bindTag(editModel.style)
            itemColor = ItemColor(
                context.getString(R.string.item_color),
                editModel.color
            ) {
                // Opens the picker at the stored colour each time.
                showColorDialog(editModel.color) { color ->
                    val item =
                        dialog.getItem(3) as ItemColor?

                    item?.let {
                        item.setColor(color)
                        item.bindTag(color)
                        dialog.adapter.notifyDataSetChanged()
                    }
                }
            }
            itemColor.bindTag(editModel.color)
            itemActive = ItemCheckBox(
                context.getString(R.string.active),
                isChecked = editModel.isActive
            )
            itemSize = ItemSeekbar(context.getString(R.string.size), editModel.size, 32)
        }
        val positiveBtn = context.getString(R.string.apply)
        val negativeBtn = context.getString(R.string.cancel)
        // An empty code shows an error and leaves the form open. The name is trimmed and its
        // spaces become underscores, so " pole top " is saved as "pole_top", and it is checked in
        // that form. The new model uses id 0 when adding, groupId 0 when adding (editCode replaces
        // it), and the seekbar progress as its size. onSuccess runs before the form closes.
        val click = View.OnClickListener {
            if (it.id == R.id.item_btn1) {
                if (code.text.isEmpty()) {
                    toastShort(mContext, R.string.please_fill_all_fields, Toasty.Type.ERROR)
                    return@OnClickListener
                } else {
                    if (checkCodeName(code.text.trim().replace(' ', '_'), editModel?.id ?: -1)) {
                        toastShort(mContext, R.string.invalid_name, Toasty.Type.ERROR)
                        return@OnClickListener
                    } else onSuccess(
                        ModelQuickCode(
                            editModel?.id ?: 0,
                            code.text.trim().replace(' ', '_'),
                            itemIcon.tag as String,
                            itemColor.tag as String,
                            description.text,
                            editModel?.groupId ?: 0,
                            itemActive.isChecked,
                            itemSize.progress
                        )
                    )
                    dialog.dismiss()
                }
            } else {
                dialog.dismiss()
            }
        }
        val itemBtn = ItemButtons(positiveBtn, negativeBtn, listener = click)
        dialog.addItem(code)
        dialog.addItem(description)
        dialog.addItem(itemIcon)
        dialog.addItem(itemColor)
        dialog.addItem(itemActive)
        dialog.addItem(itemSize)
        dialog.addItem(itemBtn)
        dialog.show()
    }

    /**
     * Passes the name, the selected group and codeId (-1 for a new code) to
     * checkQuickCodeNameExist; a true result blocks the save.
     */
    private fun checkCodeName(codeName: String, codeId: Long): Boolean {
        val project = storage.project
        val group = groups?.get(binding.spinnerGroup.selectedItemPosition)?.id ?: 1

        return project.checkQuickCodeNameExist(codeName, group, codeId)
    }

    /**
     * Turns an icon number into a drawable id by name, e.g. 5 becomes "ic_point_5".
     */
    fun getSelectedIcon(iconNumber: Int): Int {
        val selectedIconString = "ic_point_$iconNumber"
        return getIconResourceId(selectedIconString)
    }

    /**
     * A four-column grid of ic_point_71 down to ic_point_1, highest first; ic_point_0 is not
     * offered. A tap closes the grid, then reports the number and the drawable name.
     */
    private fun showIconDialog(selectedIcon: (position: Int, tag: String) -> Unit) {
        val dialog = CustomDialog(
            context, R.string.icons, isGrid = true, spanCount = 4,
            mode = CustomDialog.DialogMode.NORMAL
        )
        for (i in 71 downTo 1) {
            val iconResId = getIconResourceId("ic_point_$i")
            dialog.addItem(ItemIconSelection(iconResId) {
                dialog.dismiss()
                selectedIcon(i, "ic_point_$i")
            })
        }
        dialog.show()
    }

    /**
     * Reports the picked ARGB int as "#" plus lowercase, unpadded hex; for example, opaque red
     * 0xFFFF0000 gives "#ffff0000". Cancel does nothing.
     */
    private fun showColorDialog(color: String, selected: (String) -> Unit) {
        ColorPickerDialogBuilder
            .with(context)
            .setTitle(R.string.choose_color)
            .initialColor(Color.parseColor(color))
            .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
            .density(12)
            .setPositiveButton(R.string.ok) { dialog, selectedColor, allColors ->
                selected("#" + Integer.toHexString(selectedColor))
            }
            .setNegativeButton(R.string.cancel
            ) { dialog, which -> }
            .build()
            .show()
    }

    /**
     * Thin pass-throughs to the table adapter; their return values come straight from DataAdapter.
     */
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
        adapter.notifyDataSetChanged()
    }

    /**
     * Empties the table before closing; the listener set in init then hides the keyboard.
     */
    override fun dismiss() {
        adapter.clear()
        super.dismiss()
    }

    /**
     * The name is normalized like code names: trimmed, with spaces turned into underscores. An
     * empty name or a false result from addQuickCodegroup shows an error and keeps the form open.
     * Success rebuilds the spinner and closes the form, and cancel only closes it.
     */
    private fun showAddGroupDialog() {
        val dialog = CustomDialog(context, R.string.add, mode = CustomDialog.DialogMode.NORMAL)
        val groupName = ItemEditText(context.getString(R.string.group_name), "")
        val groupDesc = ItemEditText(context.getString(R.string.description), "")
        dialog.addItem(groupName)
        dialog.addItem(groupDesc)
        val positiveBtn = context.getString(R.string.add)
        val negativeBtn = context.getString(R.string.cancel)
        val click = View.OnClickListener {
            if (it.id == R.id.item_btn1) {
                if (groupName.text.isEmpty()) {
                    toastShort(mContext, R.string.please_insert_group_name, Toasty.Type.ERROR)
                    return@OnClickListener
                } else {
                    val result = storage.project.addQuickCodegroup(
                        groupName.text.trim().replace(' ', '_'),
                        groupDesc.text
                    )
                    if (!result) {
                        toastShort(mContext, R.string.can_not_add_this_name, Toasty.Type.ERROR)
                        return@OnClickListener
                    }
                    refreshDialog()
                }
            }
            dialog.dismiss()
        }
        val itemBtn = ItemButtons(positiveBtn, negativeBtn, listener = click)
        dialog.addItem(itemBtn)
        dialog.show()
    }

    /**
     * Only the group spinner is rebuilt; the header and the current rows stay as they are.
     */
    private fun refreshDialog() {
        setGroupSpinner()
    }

    /**
     * Looks up a drawable in the app's own package by name; getIdentifier returns 0 when there is
     * no such drawable.
     */
    private fun getIconResourceId(iconName: String): Int {
        return context.resources.getIdentifier(
            iconName,
            "drawable", context.packageName
        )
    }
}
