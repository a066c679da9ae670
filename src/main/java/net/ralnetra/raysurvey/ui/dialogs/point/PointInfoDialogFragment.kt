/*
 * Lets the user set the name, and optionally the code and description, for the next measured
 * point, and keeps them in the shared MeasureState. bindView builds a list of edit rows. Each
 * field is prefilled from MeasureState when it holds a non-empty value. Otherwise the name gets a
 * suggested next name, and code and description get the last measurement's attributes. Apply
 * checks the name and writes the fields back to MeasureState, and Reset clears the staged values
 * and the last attributes. Both buttons dismiss the dialog, which runs the listener passed to the
 * constructor.
 */
package net.ralnetra.raysurvey.ui.dialogs.point

import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.Item2Columns
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemEditText
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.FragmentToolboxDialogListBinding
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.ui.main.MeasureState
import net.ralnetra.raysurvey.utils.Validator
import net.ralnetra.raysurvey.utils.toastLong
import net.ralnetra.raysurvey.utils.toastShort

@AndroidEntryPoint
class PointInfoDialogFragment(val onDismissListener: () -> Unit = {}) :
    RaysurveyDialogFragment<FragmentToolboxDialogListBinding>(
        FragmentToolboxDialogListBinding::inflate, false
    ) {

    private lateinit var adapter: DataAdapter
    private lateinit var name: ItemEditText
    // These stay null unless the project's custom fields include "code" or "description", and
    // Apply uses that null to skip writing them.
    private var code: ItemEditText? = null
    private var description: ItemEditText? = null

    private val viewModel: PointInfoViewModel by viewModels()

    override fun bindView() {
        adapter = DataAdapter()
        binding.listView.adapter = adapter
        binding.listView.layoutManager = LinearLayoutManager(requireContext())
        binding.tvMenu.text = getString(R.string.point_info)

        val lastMeasureAttrs = viewModel.getLastMeasureAttrs()
        name = ItemEditText(getString(R.string.point_name))
        val suggestedName = viewModel.getNextPointName(PointClass.MEASURE)
        // A staged name from an earlier Apply wins over the suggestion, so reopening shows what
        // the user set; a null or empty staged name falls back to the suggestion.
        if (MeasureState.newPointName.isNullOrEmpty()) {
            name.setText(suggestedName)
        } else {
            name.setText(MeasureState.newPointName ?: "")
        }
        val fields: List<String> = viewModel.customFields()
        adapter.addItem(name)
        if (fields.contains("code")) {
            code = ItemEditText(getString(R.string.code))
            if (MeasureState.newCode.isNullOrEmpty()) {
                // With no staged code, the last measurement's value is used; if that map has no
                // "code" key the field stays empty.
                lastMeasureAttrs["code"]?.let { code?.setText(it) }
            } else {
                code?.setText(MeasureState.newCode ?: "")
            }
            code?.let { adapter.addItem(it) }
        }
        if (fields.contains("description")) {
            description = ItemEditText(getString(R.string.description))
            if (MeasureState.newDescription.isNullOrEmpty()) {
                lastMeasureAttrs["description"]?.let { description?.setText(it) }
            } else {
                description?.setText(
                    MeasureState.newDescription ?: ""
                )
            }
            description?.let { adapter.addItem(it) }
        }
        adapter.addItem(
            Item2Columns(
                ItemButtons(getString(R.string.apply), listener = View.OnClickListener {
                    // The checks run in order, and the first failure shows a toast and leaves the
                    // dialog open: empty name, more than 30 characters, characters Validator
                    // rejects, then a name already in the project. For example, a 31-character
                    // name stops at the length check, whatever its characters.
                    if (name.text.isEmpty()) {
                        toastLong(
                            requireContext(), R.string.please_insert_point_name, Toasty.Type.ERROR
                        )
                        return@OnClickListener
                    }
                    if (name.text.length > 30) {
                        toastLong(
                            requireContext(), R.string.point_name_extra_char, Toasty.Type.ERROR
                        )
                        return@OnClickListener
                    } else if (!Validator.isValidName(name.text)) {
                        toastLong(requireContext(), R.string.invalid_chars, Toasty.Type.ERROR)
                        return@OnClickListener
                    } else if (viewModel.checkPointNameIsExist(name.text)) {
                        // A duplicate name gets a short info toast rather than an error toast, but
                        // it still blocks Apply.
                        toastShort(
                            requireContext(), R.string.point_name_exists_change_it, Toasty.Type.INFO
                        )
                        return@OnClickListener
                    }
                    MeasureState.newPointName = name.text
                    // Only fields shown in the dialog are written, so a hidden code leaves
                    // MeasureState.newCode as it was.
                    code?.let { MeasureState.newCode = it.text }
                    description?.let { MeasureState.newDescription = it.text }
                    dismiss()
                }), ItemButtons(getString(R.string.reset), listener = View.OnClickListener {
                    // Reset clears the staged values and the stored last-measurement attributes
                    // before the dialog closes.
                    MeasureState.reset()
                    viewModel.clearLastMeasureAttrs()
                    dismiss()
                })
            )
        )
    }

    // Runs the constructor callback after Apply or Reset closes the dialog.
    override fun onDismiss() {
        onDismissListener()
    }
}
