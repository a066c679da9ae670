/*
 * Runs a network diagnostic for the survey app and shows each step's outcome as a colored status
 * card. Tapping the start button resets all five cards to gray, then one coroutine checks, in
 * order: permission, mobile data or Wi-Fi, reachability of a stored host, the NTRIP caster server,
 * and finally how many NTRIP messages arrived. A passed step turns its card green, and a failed
 * step turns it red and stops the sequence. The job field holds that coroutine so a restart, view
 * destruction or detach can cancel it, always together with viewModel.stop(). Tapping any card
 * opens a dialog that explains or helps fix that step.
 */
package net.ralnetra.raysurvey.ui.network

import android.Manifest.permission.INTERNET
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.Toasty
import net.obnevik.ui.items.ItemButtons
import net.obnevik.ui.items.ItemEditText
import net.obnevik.ui.items.ItemTextView
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.NetworkFragmentBinding
import net.ralnetra.raysurvey.ui.ntrip.ActivityNtrip
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.showToast
import net.ralnetra.raysurvey.utils.toastShort

/**
 * Hosts the five-step check and the per-card help dialogs; binding comes from the Hilt base class
 * and is inflated from NetworkFragmentBinding.
 */
@AndroidEntryPoint
class NetworkFragment : Hilt_NetworkFragment<NetworkFragmentBinding>(NetworkFragmentBinding::inflate) {

    companion object {
        /**
         * These are getters, so each access parses the hex string again and returns a fresh Int.
         */
        val COLOR_GRAY: Int
            get() = Color.parseColor("#666666")
        val COLOR_GREEN: Int
            get() = Color.parseColor("#388E3C")
        val COLOR_ORANGE: Int
            get() = Color.parseColor("#ff9800")
    }

    /**
     * Holds the running check sequence, or null before the first run; it is replaced on each start
     * tap.
     */
    private var job: Job? = null
    internal val viewModel: NetworkViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stops any earlier run before resetting, so two sequences never color the same cards at
        // once.
        binding.fabStart.setOnClickListener {
            viewModel.stop()
            job?.cancel()
            binding.stateOne.setCardBackgroundColor(COLOR_GRAY)
            binding.stateTwo.setCardBackgroundColor(COLOR_GRAY)
            binding.stateThree.setCardBackgroundColor(COLOR_GRAY)
            binding.stateFour.setCardBackgroundColor(COLOR_GRAY)
            binding.stateFive.setCardBackgroundColor(COLOR_GRAY)
            binding.lblTestNrtip.text = getString(R.string.data_receive_test)
            // Tied to the view lifecycle, so the sequence is cancelled with the view and only runs
            // while the view is at least STARTED.
            job = viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                binding.progressBar.isVisible = true
                delay(500)
                if (!viewModel.checkPermission()) {
                    binding.progressBar.isGone = true
                    binding.stateOne.setCardBackgroundColor(Color.RED)
                    // cancel() only marks the coroutine cancelled; the lines after it still run,
                    // and the sequence ends at the next suspending call, here the following delay.
                    cancel()
                } else {
                    binding.stateOne.setCardBackgroundColor(COLOR_GREEN)
                }
                delay(500)
                if (!viewModel.checkDataAndWifiConnections()) {
                    binding.stateTwo.setCardBackgroundColor(Color.RED)
                    binding.progressBar.isGone = true
                    cancel()
                } else {
                    binding.stateTwo.setCardBackgroundColor(COLOR_GREEN)
                }
                delay(500)
                // The host check runs on the IO dispatcher, and each card update switches back to
                // Main because views must be changed on the main thread.
                withContext(Dispatchers.IO) {
                    // Uses the host saved from the third card's dialog, or the built-in default
                    // when none is stored.
                    val host = Prefs.getString("key_default_host", "www.time.ir")
                    if (viewModel.checkInternet(host)) {
                        withContext(Dispatchers.Main) {
                            binding.stateThree.setCardBackgroundColor(COLOR_GREEN)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            binding.progressBar.isGone = true
                            binding.stateThree.setCardBackgroundColor(Color.RED)
                        }
                        // This cancels from inside the IO block, so the caster and message checks
                        // that follow never run.
                        cancel()
                    }
                }
                delay(500)
                if (!viewModel.ntripCasterServer()) {
                    binding.stateFour.setCardBackgroundColor(Color.RED)
                    binding.progressBar.isGone = true
                    cancel()
                } else {
                    binding.stateFour.setCardBackgroundColor(COLOR_GREEN)
                }
                // Waits five seconds after the caster check before asking for the received-message
                // result.
                delay(5000)
                viewModel.checkNtripStatus { result, numberOfReceivedMessage ->
                    if (!this@NetworkFragment.isVisible) return@checkNtripStatus

                    // A false result marks the card red whatever the count; the isAdded checks
                    // keep getString from running without a host.
                    if (!result && this@NetworkFragment.isAdded) {
                        binding.stateFive.setCardBackgroundColor(Color.RED)
                        binding.lblTestNrtip.text =
                            getString(R.string.ntrip_test_result, numberOfReceivedMessage)
                        binding.progressBar.isGone = true
                    } else if (this@NetworkFragment.isAdded) {
                        // Fewer than 5 messages fails, fewer than 30 is weak
                        binding.stateFive.setCardBackgroundColor(
                            when {
                                // For example, 12 received messages picks orange, 4 picks red and
                                // 30 picks green.
                                numberOfReceivedMessage < 5 -> Color.RED
                                numberOfReceivedMessage < 30 -> COLOR_ORANGE
                                else -> COLOR_GREEN
                            }
                        )
                        binding.lblTestNrtip.text =
                            getString(R.string.ntrip_test_result, numberOfReceivedMessage)

                    }
                    // Runs for both outcomes, so the progress bar hides even if neither isAdded
                    // branch matched.
                    binding.progressBar.isGone = true
                }

            }

        }
        binding.stateOne.setOnClickListener {
            val dg = CustomDialog(
                requireContext(),
                R.string.check_permission,
                dialogMode = CustomDialog.DialogMode.WARNING
            )
            dg.addItem(
                ItemTextView(
                    getString(R.string.please_check_application_permisson_internet)
                )
            )
            dg.addItem(
                ItemButtons(
                    getString(R.string.ok), listener = View.OnClickListener {
                        val permission = arrayOf(INTERNET)
                        // Only asks the system when hasPermissions reports the permission missing;
                        // the dialog closes in both cases.
                        if (!hasPermissions(INTERNET)) {
                            ActivityCompat.requestPermissions(
                                requireActivity(),
                                permission,
                                0
                            )
                        }
                        dg.dismiss()
                    }
                )
            )
            dg.show()
        }
        binding.stateTwo.setOnClickListener {
            val dg = CustomDialog(
                requireContext(),
                R.string.turn_on_data_wifi,
                dialogMode = CustomDialog.DialogMode.WARNING
            )
            dg.addItem(
                ItemTextView(
                    getString(R.string.for_connecting_to_internet_trun_on)
                )
            )
            dg.addItem(
                ItemButtons(
                    getString(R.string.mobile_settings), listener = View.OnClickListener {
                        try {
                            // If no activity handles the settings intent, the exception is
                            // swallowed and the dialog still closes.
                            startActivity(Intent(Settings.ACTION_SETTINGS))
                        } catch (ignore: Exception) {

                        }
                        dg.dismiss()
                    }
                )
            )
            dg.show()
        }
        binding.stateThree.setOnClickListener {
            val dg = CustomDialog(
                requireContext(),
                R.string.connect_to_internet,
                dialogMode = CustomDialog.DialogMode.WARNING
            )
            // Pre-filled with the same preference key that the third check reads, so an edit here
            // changes the next run.
            val et = ItemEditText(
                getString(R.string.host),
                Prefs.getString(
                    "key_default_host",
                    "www.time.ir"
                )
            )
            dg.addItem(
                ItemTextView(
                    getString(R.string.internet_host_address)
                )
            )
            dg.addItem(
                et
            )
            dg.addItem(
                ItemButtons(
                    getString(R.string.change),
                    getString(R.string.cancel),
                    listener = View.OnClickListener { v ->
                        if (v.id == R.id.item_btn1) {
                            // An empty host shows a warning and returns before dismiss, so the
                            // dialog stays open for another try.
                            if (et.text.isEmpty()) {
                                showToast(
                                    R.string.please_insert_valid_value,
                                    Toasty.Type.WARNING
                                )
                                return@OnClickListener
                            }
                            // Only the first button (change) saves; the cancel button skips to
                            // dismiss without saving.
                            Prefs.putString("key_default_host", et.text)
                            showToast(
                                R.string.item_saved_successfully,
                                Toasty.Type.SUCCESS
                            )
                        }
                        dg.dismiss()
                    }
                )
            )
            dg.show()
        }
        binding.stateFour.setOnClickListener {
            val dg = CustomDialog(
                requireContext(),
                R.string.ntrip_server,
                dialogMode = CustomDialog.DialogMode.WARNING
            )

            // Shows the server and port currently known to the ViewModel; the port is turned into
            // a string for the format.
            dg.addItem(
                ItemTextView(
                    getString(
                        R.string.ntrip_server_address,
                        viewModel.getCurrentNtripServer(),
                        viewModel.getCurrentNtripServerPort().toString()
                    )
                )
            )
            dg.addItem(
                ItemButtons(
                    getString(R.string.ntrip),
                    getString(R.string.ok),
                    listener = View.OnClickListener { v ->
                        if (v.id == R.id.item_btn1) {
                            // The NTRIP settings screen opens only when a device is connected;
                            // otherwise a short error toast appears and the dialog still closes.
                            if (viewModel.deviceConnected()) {
                                startActivity(Intent(requireContext(), ActivityNtrip::class.java))
                            } else {
                                toastShort(
                                    R.string.first_connect_to_device,
                                    Toasty.Type.ERROR
                                )
                            }
                        }
                        dg.dismiss()
                    }
                )
            )
            dg.show()
        }
        binding.stateFive.setOnClickListener {
            val dg = CustomDialog(
                requireContext(),
                R.string.data_receive_test,
                dialogMode = CustomDialog.DialogMode.WARNING
            )
            dg.addItem(
                ItemTextView(
                    getString(R.string.show_total_data_received)
                )
            )
            dg.addItem(
                ItemButtons(
                    getString(R.string.ok), listener = View.OnClickListener {
                        dg.dismiss()
                    }
                )
            )
            dg.show()
        }
    }

    /**
     * Returns false as soon as any listed permission is not granted. Below API 23, or with no
     * context, it returns true without checking, and an empty list also returns true.
     */
    private fun hasPermissions(vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                        requireContext(),
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }


    /**
     * Cancels the check sequence and stops the ViewModel before the view is torn down, so no
     * further steps run after the view is gone.
     */
    override fun onDestroyView() {
        job?.cancel()
        viewModel.stop()
        super.onDestroyView()
    }

    /**
     * Repeats the same cancel and stop when the fragment leaves its activity.
     */
    override fun onDetach() {
        job?.cancel()
        viewModel.stop()
        super.onDetach()
    }
}
