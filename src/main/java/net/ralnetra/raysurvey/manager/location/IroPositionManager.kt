/*
 * Keeps the latest receiver position from the Bluetooth callbacks and tells registered listeners
 * on the main thread when it changes or goes stale. Only onPositionReceived feeds updatePosition;
 * every other callback is ignored. A zero latitude or longitude clears the fix time instead of
 * storing the point. A check posted 5.5 s after each fix sends one more notification once that fix
 * is older than oldAge.
 */
package net.ralnetra.raysurvey.manager.location

import android.os.Handler
import android.os.Looper
import kotlin.math.abs
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived
import net.ralnetra.raysurvey.manager.AntHeightManager
import net.ralnetra.raysurvey.utils.Vector
import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline

class IroPositionManager : OnIroPositionDataReceived {
    private var alt = 0.0
    private var lat = 0.0
    private var lon = 0.0
    private var lastUpdateTime: Long = 0
    private val oldAge = 5000L
    private val updateListeners = ArrayList<OnIroPositionUpdated>()

    /**
     * Built fresh on each read from the stored fields, which keep the last good fix even after a
     * zero fix resets the time.
     */
    val latLon: GeoPoint get() {
        return GeoPoint(lon, lat, alt)
    }

    /**
     * Projects the stored longitude and latitude with the given spatial code and keeps only x and
     * y, dropping height.
     */
    fun utm(spatial: Int): Vector {
        val res = MapUtils().project(lon, lat, spatial)
        return Vector(res.x, res.y)
    }

    /**
     * True once more than 5000 ms have passed, and always after a reset to 0; abs keeps a clock
     * set back from reading as fresh.
     */
    fun isPositionOld(): Boolean {
        return abs(System.currentTimeMillis() - lastUpdateTime) > oldAge
    }

    private fun updatePosition(lat: Double, lon: Double, alt: Double) {
        // A 0.0 coordinate is taken as no fix: the old point stays, but isPositionOld turns true
        // and listeners are told.
        if (lat == 0.0 || lon == 0.0) {
            lastUpdateTime = 0
            notifyUpdateListeners()
            return
        }

        this.lat = lat
        this.lon = lon

        // The stored height is the reported height passed through AntHeightManager.toGroundHeight.
        this.alt = AntHeightManager.toGroundHeight(alt)

        lastUpdateTime = System.currentTimeMillis()
        notifyUpdateListeners()
        // This fires 5.5 s later, so listeners hear that the fix went stale even if no new fix
        // arrives. The check is posted to the main looper, so no thread is made per fix.
        Handler(Looper.getMainLooper()).postDelayed({
            if (isPositionOld())
                notifyUpdateListeners()
        }, oldAge + 500)
    }

    fun addUpdateListener(listener: OnIroPositionUpdated) {
        synchronized(updateListeners) {
            updateListeners.add(listener)
            // Called at once on the caller's thread, inside the lock, so a new listener reads the
            // current state without waiting for the next fix.
            listener.onIroPositionUpdated()
        }
    }

    fun removeUpdateListener(listener: OnIroPositionUpdated) {
        synchronized(updateListeners) {
            updateListeners.remove(listener)
        }
    }

    private fun notifyUpdateListeners() {
        // Every notification is posted to the main looper, so listeners run on the main thread
        // whatever thread delivered the fix.
        Handler(Looper.getMainLooper()).post {
            // Over a copy: a listener may remove itself while it is told (stakeout stops on a stale fix).
            for (listener in updateListeners.toList())
                listener.onIroPositionUpdated()
        }
    }

    override fun onBaseInfoReceived(lat: Double, lon: Double, height: Double) {
    }

    override fun onSmartAntennaEpochChanged(epochNumber: Int) {
    }

    override fun onRtkStatReceived(rtk: MsgRTK) {
    }

    override fun onBaselineInfoReceived(baseline: MsgBaseline) {
    }

    override fun onDopInfoReceived(hdop: Float, vdop: Float, pdop: Float, tdop: Float) {
    }

    override fun onSatelliteStateReceived(
        numSatsUsed: Int,
        numSatsTracked: Int,
        ageOfDiff: Int,
        navMode: Int,
        gpsWeek: Int,
        gpsTimeOfWeek: Double
    ) {
    }

    override fun onSigmaDataReceived(hrms: Float, vrms: Float) {
    }

    override fun onPositionReceived(lat: Double, lon: Double, height: Double) {
        updatePosition(lat, lon, height)
    }
}
