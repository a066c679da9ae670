// Stand-in for the laser rangefinder library: not the real library; a device whose measured
// distance (m) comes from the system property "raysurvey.laser.distance". Without that property
// there is no device. Callbacks arrive on the main thread; the offset is added to each reading.
package ralnetra.laser.handler

import android.os.Handler
import android.os.Looper

class LaserManager private constructor(private val offset: Double, private val listener: LaserListener) {
    private val handler = Handler(Looper.getMainLooper())
    private var laserOn = false

    companion object {
        const val DISTANCE_PROPERTY = "raysurvey.laser.distance"

        @JvmStatic
        fun getService(offset: Double, listener: LaserListener): LaserManager? =
            if (System.getProperty(DISTANCE_PROPERTY) == null) null
            else LaserManager(offset, listener).also { m -> m.handler.post { listener.onDevicePowerChanged(true) } }
    }

    fun reqStartLaser() = setLaser(true)

    fun reqStopLaser() = setLaser(false)

    fun reqMeasure() {
        handler.post {
            val distance = System.getProperty(DISTANCE_PROPERTY)?.toDoubleOrNull()
            when {
                !laserOn -> listener.onErrorReceived("laser is off")
                distance == null -> listener.onErrorReceived("no distance")
                else -> listener.onDistanceMeasured(distance + offset)
            }
        }
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
        laserOn = false
    }

    private fun setLaser(on: Boolean) {
        handler.post {
            laserOn = on
            listener.onLaserPowerChanged(on)
        }
    }
}
