/*
 * Shows a bottom sheet with five fixed casters, each with its title, IP and port, and reports
 * which one the user taps. Each card's click handler passes its Caster to onCasterSelected and
 * then calls dismiss(). Both callbacks default to no-ops, so either can be left out.
 */
package net.ralnetra.raysurvey.ui.dialogs.caster

import java.util.Locale
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.CasterSelectionDialogBinding
import net.ralnetra.raysurvey.ui.base.BaseBottomSheetFragment

class CasterSelectionDialog(
    val onDismissListener: () -> Unit = {},
    val onCasterSelected: (Caster) -> Unit = {}
) :
    BaseBottomSheetFragment<CasterSelectionDialogBinding>(CasterSelectionDialogBinding::inflate, false) {

    companion object {
        /**
         * Each entry pairs an address and port with a string resource id for its display name;
         * every entry uses port 2101.
         */
        enum class Caster(val ip: String, val resTitle: Int, val port: Int) {
            SHAMIM("203.0.113.15", R.string.server_shamim, 2101),
            SHAMIM_PLUS("203.0.113.75", R.string.server_shamim_plus, 2101),
            SAMT("203.0.113.8", R.string.server_samt, 2101),
            SAHAB("203.0.113.12", R.string.server_sahab, 2101),
            MASHHAD("203.0.113.40", R.string.server_mashhad, 2101)
        }
    }

    // Rows are bound one by one, so a new enum entry also needs its own labels and click handler
    // here.
    override fun bindView() {
        binding.txtShamim.text = getString(Caster.SHAMIM.resTitle).uppercase(Locale.ENGLISH)
        binding.txtIpShamim.text = "IP: ${Caster.SHAMIM.ip}"
        binding.txtPortShamim.text = "Port: ${Caster.SHAMIM.port}"

        binding.txtShamimPlus.text = getString(Caster.SHAMIM_PLUS.resTitle).uppercase(Locale.ENGLISH)
        binding.txtIpShamimPlus.text = "IP: ${Caster.SHAMIM_PLUS.ip}"
        binding.txtPortShamimPlus.text = "Port: ${Caster.SHAMIM_PLUS.port}"

        binding.txtSamt.text = getString(Caster.SAMT.resTitle).uppercase(Locale.ENGLISH)
        binding.txtIpSamt.text = "IP: ${Caster.SAMT.ip}"
        binding.txtPortSamt.text = "Port: ${Caster.SAMT.port}"

        binding.txtSahab.text = getString(Caster.SAHAB.resTitle).uppercase(Locale.ENGLISH)
        binding.txtIpSahab.text = "IP: ${Caster.SAHAB.ip}"
        binding.txtPortSahab.text = "Port: ${Caster.SAHAB.port}"

        binding.txtMashhad.text = getString(Caster.MASHHAD.resTitle).uppercase(Locale.ENGLISH)
        binding.txtIpMashhad.text = "IP: ${Caster.MASHHAD.ip}"
        binding.txtPortMashhad.text = "Port: ${Caster.MASHHAD.port}"

        binding.cardViewShamim.setOnClickListener{
            // The selection callback runs before dismiss() is called.
            onCasterSelected.invoke(Caster.SHAMIM)
            dismiss()
        }

        binding.cardViewShamimPlus.setOnClickListener{
            onCasterSelected.invoke(Caster.SHAMIM_PLUS)
            dismiss()
        }

        binding.cardViewSamt.setOnClickListener{
            onCasterSelected.invoke(Caster.SAMT)
            dismiss()
        }

        binding.cardViewSahab.setOnClickListener{
            onCasterSelected.invoke(Caster.SAHAB)
            dismiss()
        }

        binding.cardViewMashhad.setOnClickListener{
            onCasterSelected.invoke(Caster.MASHHAD)
            dismiss()
        }
    }

    // The listener learns nothing about whether a Caster was chosen; callers rely on
    // onCasterSelected for that.
    override fun onDismiss() {
        onDismissListener.invoke()
    }
}
