/*
 * Parses a tilt values frame into attitude angles, a position triple, a computed position triple
 * and optional accuracy figures, and stamps the object with its parse time. isValid needs both the
 * frame's own flag and an age under 500 ms, so the same object turns invalid on its own after half
 * a second. The horizontal error figure is derived once, in the constructor, from the accuracy
 * values.
 */
package ralnetra.com.irobluetoothconnector.messages.tilt

import android.os.SystemClock
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.pow
import kotlin.math.sqrt
import timber.log.Timber

class TiltValues(bytes: ByteArray) {
    var head: Float = 0.toFloat()
        private set
    var roll: Float = 0.toFloat()
        private set
    var pitch: Float = 0.toFloat()
        private set

    val lat: Double
    val lon: Double
    val height: Double

    val computedLat: Double
    val computedLon: Double
    val computedHeight: Double

    private val valid: Boolean
    private val time: Long
    private var positionAccuracyEast: Int = 0
    private var positionAccuracyNorth: Int = 0
    private var positionAccuracyUp: Int = 0
    var imuHErrorValue: Float = 0f
        private set

    val isValid: Boolean
        get() = valid && SystemClock.elapsedRealtime() - time < 500

    init {
        val bf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        bf.get() //ignoring protocol
        valid = bf.get() == 0.toByte()
        // Two padding bytes, so roll starts at offset 4; the three floats end at offset 16 and the
        // six doubles at offset 64.
        bf.short // dummy 2
        roll = bf.float
        pitch = bf.float
        head = bf.float
        lat = bf.double
        lon = bf.double
        height = bf.double
        computedLat = bf.double
        computedLon = bf.double
        computedHeight = bf.double

        // The three accuracy ints at offsets 64 to 75 may be absent; a short frame throws on the
        // read, and all three are then zeroed, even any already read.
        try {
            positionAccuracyEast = bf.int
            positionAccuracyNorth = bf.int
            positionAccuracyUp = bf.int
        } catch (e: Exception) {
            positionAccuracyEast = 0
            positionAccuracyNorth = 0
            positionAccuracyUp = 0
        }

        // Horizontal error from north and east only, divided by 1000: east 3000 and north 4000
        // give 5.0.
        imuHErrorValue = (sqrt(positionAccuracyNorth.toDouble().pow(2.0) + positionAccuracyEast.toDouble().pow(2.0)) / 1000).toFloat()

        time = SystemClock.elapsedRealtime()
    }

    override fun toString(): String {
        val s = ("TiltValues{" +
                "head=" + head +
                ", roll=" + roll +
                ", pitch=" + pitch +
                ", lat=" + lat +
                ", lon=" + lon +
                ", height=" + height +
                ", computedLat=" + computedLat +
                ", computedLon=" + computedLon +
                ", computedHeight=" + computedHeight +
                ", valid=" + valid +
                ", time=" + time +
                '}'.toString())

        // Every toString call also writes the text to the debug log.
        Timber.d(s)
        return s
    }
}
