/*
 * Offers three project import and export actions in a bottom sheet and reports the tapped one to
 * the caller as a Type value. Each row's click handler passes its fixed Type to onClick and then
 * calls dismiss(), so picking an action also closes the sheet. The caller's onDismissListener is
 * invoked from the onDismiss override.
 */
package net.ralnetra.raysurvey.ui.dialogs.project

import net.obnevik.ui.DataAdapter
import net.obnevik.ui.items.ItemMenu
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.FragmentProjectsDialogBinding
import net.ralnetra.raysurvey.ui.base.BaseBottomSheetFragment

class ProjectsDialogFragment(
    private val onDismissListener: () -> Unit = {},
    private val onClick: (type: Type) -> Unit = {},
) : BaseBottomSheetFragment<FragmentProjectsDialogBinding>(
    FragmentProjectsDialogBinding::inflate,
    false
) {
    private lateinit var adapter: DataAdapter

    // Each value is bound to exactly one ItemMenu in bindView and is passed to onClick when that
    // row is tapped.
    enum class Type { EXPORT_PROJECT, EXPORT_ALL_PROJECT, IMPORT_PROJECT }

    override fun bindView() {
        adapter = DataAdapter()

        binding.tvMenu.text = getString(R.string.import_export)
        with(binding) {
            listView.itemAnimator = null
        }

        val exportProject = ItemMenu(
            getString(R.string.export_project),
            R.drawable.ic_export_project,
            {
                // The choice is handed to onClick before dismiss() is called.
                onClick(Type.EXPORT_PROJECT)
                dismiss()
            }
        )
        val exportAllProject = ItemMenu(
            getString(R.string.export_project_all),
            R.drawable.ic_export_all_project,
            {
                onClick(Type.EXPORT_ALL_PROJECT)
                dismiss()
            }
        )
        val importProject = ItemMenu(
            getString(R.string.import_project),
            R.drawable.ic_import_project,
            {
                onClick(Type.IMPORT_PROJECT)
                dismiss()
            }
        )

        // The add order differs from the declaration order: import is added second, between the
        // two export actions.
        adapter.apply {
            addItem(exportProject)
            addItem(importProject)
            addItem(exportAllProject)
        }

        binding.listView.adapter = adapter
    }

    override fun onDismiss() {
        onDismissListener()
    }
}
