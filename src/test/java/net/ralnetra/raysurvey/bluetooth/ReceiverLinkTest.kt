package net.ralnetra.raysurvey.bluetooth

import android.Manifest
import android.os.Looper
import java.util.Properties
import net.ralnetra.raysurvey.manager.ActivityRegisterManager
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.standin.receiver.ReceiverStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline

@RunWith(RobolectricTestRunner::class)
class ReceiverLinkTest {

    @After
    fun stopReceiver() = ReceiverStandIn.stop()

    /**
     * Polls for up to 10 seconds, running the main looper's queued work each round so callbacks
     * posted there reach the listener; on timeout it returns quietly and the assertions report the
     * failure.
     */
    private fun until(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun positionArrivesOverTheLink() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val receiver = ReceiverStandIn.install(app, Properties())
        val hub = ActivityRegisterManager()
        var position: DoubleArray? = null
        var navMode = -1
        hub.register(object : OnIroPositionDataReceived {
            override fun onPositionReceived(lat: Double, lon: Double, height: Double) { position = doubleArrayOf(lat, lon, height) }
            override fun onSatelliteStateReceived(numSatsUsed: Int, numSatsTracked: Int, ageOfDiff: Int, navMode: Int, gpsWeek: Int, gpsTimeOfWeek: Double) {}
            override fun onDopInfoReceived(hdop: Float, vdop: Float, pdop: Float, tdop: Float) {}
            override fun onSmartAntennaEpochChanged(epochNumber: Int) {}
            override fun onSigmaDataReceived(hrms: Float, vrms: Float) {}
            override fun onBaseInfoReceived(lat: Double, lon: Double, height: Double) {}
            override fun onBaselineInfoReceived(baseline: MsgBaseline) {}
            override fun onRtkStatReceived(rtk: MsgRTK) { navMode = rtk.getNavModeID() }
        })
        val service = MyBluetoothService(hub, StorageManager(app))

        // The lambda runs only when Bluetooth is off, and throwing there fails the test.
        service.connect(receiver.address, app) { throw AssertionError("Bluetooth is off") }
        until { position != null && navMode >= 0 }

        assertTrue(service.isConnected())
        // Compared within 1e-6 rather than exactly.
        assertEquals(receiver.lat, position!![0], 1e-6)
        assertEquals(receiver.lon, position!![1], 1e-6)
        assertEquals(receiver.height, position!![2], 1e-6)
        assertEquals(1, navMode)

        service.disconnect(true)
        until { !receiver.connected }
        assertFalse(receiver.connected)
    }
}
