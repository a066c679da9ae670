/*
 * Drives a menu-bar antenna icon from cellular SIM status messages. Each manager registers itself
 * as a listener when built. Each SIM status chooses an icon from the reported technology and RSSI
 * and restarts an 8-second timer that switches to the no-signal icon if no further status arrives.
 * setView must be called before any icon shows, and stop() ends both the listening and the timer.
 */
package net.ralnetra.raysurvey.manager

import android.view.MenuItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.ralnetra.raysurvey.R
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripData
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripEvent
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgNtripSourceTable
import ralnetra.com.irobluetoothconnector.messages.gsm.MsgSIMStatus
import ralnetra.com.irobluetoothconnector.messages.gsm.OnNtripReceived

class CellularSignalManager(
    private val registerManager: ActivityRegisterManager
) : OnNtripReceived {
    /**
     * Stays null until setView is called; every icon update before then is silently skipped
     * through the safe calls.
     */
    private var menuItem: MenuItem? = null
    /**
     * The pending fallback timer; at most one is live, since each status cancels the previous one.
     */
    private var job: Job? = null

    init {
        // Registration happens during construction, so statuses can arrive before setView and are
        // then dropped.
        registerManager.register(this)
    }

    fun setView(item: MenuItem) {
        menuItem = item
    }

    /**
     * Only SIM status changes the icon; this and the other two NTRIP callbacks do nothing.
     */
    override fun onSourceTable(sourceTable: MsgNtripSourceTable) {
    }

    override fun onNtripData(ntripData: MsgNtripData) {
    }

    override fun onNtripEvent(ntripEvent: MsgNtripEvent) {
    }

    override fun onSimStatus(simStatus: MsgSIMStatus) {
        // A missing SIM shows the no-SIM icon whatever RSSI or technology is reported.
        if(!simStatus.status.inserted){
            menuItem?.setIcon(R.drawable.ic_antenna_no_sim)
        }else {
            menuItem?.setIcon(
                getSignalIcon(
                    simStatus.status.rssi,
                    simStatus.status.technology
                )
            )
        }
        // Cancelling first keeps an older timer from overwriting a fresh icon with the no-signal
        // one.
        job?.cancel()
        // Fall back to the no-signal icon if no new status arrives within 8 seconds
        job = CoroutineScope(Dispatchers.Main).launch{
            delay(8000)
            menuItem?.setIcon(R.drawable.ic_antenna_no)
        }
    }

    /**
     * Unregistering first stops new statuses from starting another timer after this cancel.
     */
    fun stop() {
        registerManager.unregister(this)
        job?.cancel()
    }

    companion object{
        /**
         * Case-insensitive substring tests checked in order, first match wins: "WCDMA" contains
         * neither "tdma" nor "gsm", so it reaches 3; "LTE FDD" gives 4; an unmatched string such
         * as "LTE" gives 0.
         */
        private fun  getOperatorID(technology:String): Int{
            when{
                technology.contains("amps", true) -> return 1
                technology.contains("tdma", true)
                        ||technology.contains("gsm", true)
                        ||technology.contains("edge", true)
                        ||technology.contains("gprs", true)
                        ||technology.contains("pdc", true)-> return 2
                technology.contains("wcdma", true)
                        ||technology.contains("hsdpa", true)
                        ||technology.contains("hsupa", true)
                        ||technology.contains("hspa+", true) -> return 3
                technology.contains("tdscdma", true)
                        ||technology.contains("fdd", true)
                        ||technology.contains("tdd", true) -> return 4
                else -> return 0
            }
        }

        /**
         * For example, rssi 15 with "GSM" gives 2, then the 14 to 19 band of icon2G, so
         * ic_antenna_2g_03; technology 0 always shows the no-signal icon.
         */
        fun getSignalIcon(rssi:Double, technology:String): Int {
            val op = getOperatorID(technology)
            return when(op){
                1 -> icon1G(rssi)
                2 -> icon2G(rssi)
                3 -> icon3G(rssi)
                4 -> icon4G(rssi)
                else -> R.drawable.ic_antenna_no
            }
        }

        /**
         * All four band functions share these thresholds; negative RSSI maps to no signal, and the
         * else branch is reached only by NaN, where every comparison is false.
         */
        private fun icon1G(rssi: Double): Int {
            return when {
                rssi < 0 -> R.drawable.ic_antenna_no
                rssi >= 0 && rssi < 9 -> R.drawable.ic_antenna_01
                rssi >= 9 && rssi < 14 -> R.drawable.ic_antenna_02
                rssi >= 14 && rssi < 19 -> R.drawable.ic_antenna_03
                rssi >= 19 && rssi < 23 -> R.drawable.ic_antenna_04
                rssi >= 23 -> R.drawable.ic_antenna_05
                else -> R.drawable.ic_antenna_no
            }
        }

        private fun icon2G(rssi: Double): Int {
            return when {
                rssi < 0 -> R.drawable.ic_antenna_no
                rssi >= 0 && rssi < 9 -> R.drawable.ic_antenna_2g_01
                rssi >= 9 && rssi < 14 -> R.drawable.ic_antenna_2g_02
                rssi >= 14 && rssi < 19 -> R.drawable.ic_antenna_2g_03
                rssi >= 19 && rssi < 23 -> R.drawable.ic_antenna_2g_04
                rssi >= 23 -> R.drawable.ic_antenna_2g_05
                else -> R.drawable.ic_antenna_no
            }
        }
        private fun icon3G(rssi: Double): Int {
            return when {
                rssi < 0 -> R.drawable.ic_antenna_no
                rssi >= 0 && rssi < 9 -> R.drawable.ic_antenna_3g_01
                rssi >= 9 && rssi < 14 -> R.drawable.ic_antenna_3g_02
                rssi >= 14 && rssi < 19 -> R.drawable.ic_antenna_3g_03
                rssi >= 19 && rssi < 23 -> R.drawable.ic_antenna_3g_04
                rssi >= 23 -> R.drawable.ic_antenna_3g_05
                else -> R.drawable.ic_antenna_no
            }
        }

        private fun icon4G(rssi: Double): Int {
            return when {
                rssi < 0 -> R.drawable.ic_antenna_no
                rssi >= 0 && rssi < 9 -> R.drawable.ic_antenna_4g_01
                rssi >= 9 && rssi < 14 -> R.drawable.ic_antenna_4g_02
                rssi >= 14 && rssi < 19 -> R.drawable.ic_antenna_4g_03
                rssi >= 19 && rssi < 23 -> R.drawable.ic_antenna_4g_04
                rssi >= 23 -> R.drawable.ic_antenna_4g_05
                else -> R.drawable.ic_antenna_no
            }
        }
    }
}
