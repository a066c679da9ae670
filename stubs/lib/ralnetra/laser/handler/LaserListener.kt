// Stand-in for the laser rangefinder library: not the real library; the callbacks of the device.
package ralnetra.laser.handler

interface LaserListener {
    fun onDevicePowerChanged(b: Boolean)
    fun onLaserPowerChanged(b: Boolean)
    fun onStatusReceived(v: Double, v1: Double)
    fun onDistanceMeasured(v: Double)
    fun onErrorReceived(s: String)
}
