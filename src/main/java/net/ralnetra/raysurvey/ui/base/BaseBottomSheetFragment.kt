package net.ralnetra.raysurvey.ui.base

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import net.ralnetra.raysurvey.R

abstract class BaseBottomSheetFragment<VB : ViewBinding> : BottomSheetDialogFragment{
    private var _binding: VB? = null
    val binding: VB
        get() = checkNotNull(_binding)

    private var inflate: ((LayoutInflater, ViewGroup?, Boolean) -> VB)? = null
    private var fullPage: Boolean? = null

    // Without an inflater the sheet dismisses itself. Subclasses give every constructor parameter
    // a default, so the system can recreate them (they then dismiss in onCreate).
    constructor()
    constructor(inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB, fullPage: Boolean) : this() {
        this.inflate = inflate
        this.fullPage = fullPage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no inflater the sheet cannot build its view, and a restored sheet has lost its
        // callbacks, so either closes at once.
        if (inflate == null || savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning null means onViewCreated, and so bindView, is never called for this instance.
        val inflate = this.inflate ?: run {
            dismiss()
            return null
        }

        _binding = inflate(inflater, container, false)

        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // The callback can fire after the fragment is detached, when requireContext
                    // throws; the background change is then skipped.
                    try {
                        ViewCompat.setBackground(bottomSheet, AppCompatResources.getDrawable(
                            requireContext(), R.drawable.bottom_sheet_round))
                    } catch (ignored: Exception) {
                    }
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        // Every show opens fully expanded. fullPage is null without an inflater and counts as false.
        dialog.setOnShowListener { di ->
            (di as BottomSheetDialog).let { sheet ->
                sheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
                if (fullPage == true) {
                    val bottomSheet = sheet.findViewById<View>(R.id.design_bottom_sheet)
                    if (bottomSheet != null) setupFullHeight(bottomSheet)
                }
            }
        }
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Catches a sheet resumed without a view, for example one built with no inflater.
        if (_binding == null) dismiss()
    }

    private fun setupFullHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindView()
    }

    abstract fun bindView()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including the self-dismissals above, so subclass code here
        // should not assume binding is set.
        onDismiss()
    }

    abstract fun onDismiss()

}
