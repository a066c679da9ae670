package net.ralnetra.raysurvey.utils

import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan
import org.jscience.mathematics.vector.Float64Matrix
import org.jscience.mathematics.vector.Float64Vector

object Transformation {

    data class Coordinate(val x: Double, val y: Double, val z: Double)
    data class TransformedData(val longitude: Double, val latitude: Double, val height: Double)

    // Ellipsoid constants
    private const val semiMajorAxis = 6378137.00  // a (WGS84 major axis in meters)
    private const val flatness = 0.0033528106718309896  // f (flattening of the ellipsoid)
    private const val semiMinorAxis = 6356752.3142  // b (WGS84 minor axis in meters)
    private const val eccentricityP2 = 0.006694380004260835  // e²  (square of eccentricity)

    // Transformation parameters (Helmert transformation from WGS84 to IRGD2010)
    private val DX = 67.01 * 10.0.pow(-2)     // meters
    private val DY = -48.13 * 10.0.pow(-2)    // meters
    private val DZ = -103.94 * 10.0.pow(-2)   // meters
    /**
     * 0.0213 ppm, so ss below is 1.0000000213.
     */
    private val S = 0.0213 * 10.0.pow(-6)     // Scale
    // Rotation angles in arcseconds, converted to radians
    private val RX = (-5.65 * 10.0.pow(-3) / 3600.0) * (Math.PI / 180.0)  // Radians
    private val RY = (-9.93 * 10.0.pow(-3) / 3600.0) * (Math.PI / 180.0)  // Radians
    private val RZ = (-2.01 * 10.0.pow(-3) / 3600.0) * (Math.PI / 180.0)  // Radians

    // Function to convert WGS84 (latitude, longitude, height) to IRGD2010
    fun toIRGD2010(lat: Double, lon: Double, height: Double) : TransformedData {
        // Inputs with either coordinate exactly 0 are returned as given, without any
        // transformation.
        if (lat == 0.toDouble() || lon == 0.toDouble()) {
            return TransformedData(lon, lat, height)
        }
        // Define the translation vector (DX, DY, DZ)
        val deltaM = listOf(
            Float64Vector.valueOf(DX),
            Float64Vector.valueOf(DY),
            Float64Vector.valueOf(DZ)
        )
        val ss = 1 + S // scale
        // Define the rotation matrix for small angles
        val matrixR = listOf(
            Float64Vector.valueOf(1 * ss, RZ * ss, -RY * ss),
            Float64Vector.valueOf(-RZ * ss, 1 * ss, RX * ss),
            Float64Vector.valueOf(RY * ss, -RX * ss, 1 * ss)
        )

        // Convert WGS84 (latitude, longitude, height) to ECEF coordinates
        val ecefCoordinates = wgs84ToECEF(Coordinate(lat, lon, height))

        // Apply the rotation and translation
        val coordinateMatrix = listOf(
            Float64Vector.valueOf(ecefCoordinates.x),
            Float64Vector.valueOf(ecefCoordinates.y),
            Float64Vector.valueOf(ecefCoordinates.z)
        )

        // The 3×1 result is T + (1+S)·R·X.
        val newCoordinates = Float64Matrix.valueOf(deltaM) +
                Float64Matrix.valueOf(matrixR) * Float64Matrix.valueOf(coordinateMatrix)

        // Convert the result back to WGS84 (latitude, longitude, height)
        val resultCoordinate = ecefToWgs84(
            Coordinate(
                newCoordinates.get(0, 0).toDouble(),
                newCoordinates.get(1, 0).toDouble(),
                newCoordinates.get(2, 0).toDouble()
            )
        )

        return resultCoordinate
    }

    // Convert WGS84 to ECEF coordinates (Earth-Centered, Earth-Fixed)
    private fun wgs84ToECEF(cLL: Coordinate): Coordinate {
        // The caller passes latitude in x and longitude in y. So the value named lon here holds
        // latitude and the one named lat holds longitude, which makes the formulas below the usual
        // ones.
        val lat = Math.toRadians(cLL.y)  // Convert to radians
        val lon = Math.toRadians(cLL.x)  // Convert to radians
        val alt = cLL.z

        val sinLat = sin(lat)
        val cosLat = cos(lat)
        val cosLon = cos(lon)
        val sinLon = sin(lon)

        // Calculate the prime vertical radius of curvature (N)
        val primeVerticalRadius = semiMajorAxis / sqrt(1 - eccentricityP2 * sinLon.pow(2))

        val x = (primeVerticalRadius + alt) * cosLon * cosLat
        val y = (primeVerticalRadius + alt) * cosLon * sinLat
        val z = ((1 - eccentricityP2) * primeVerticalRadius + alt) * sinLon

        return Coordinate(x, y, z)
    }

    // Convert ECEF coordinates back to WGS84 (latitude, longitude, height)
    fun ecefToWgs84(ecef: Coordinate): TransformedData {
        // p is the full distance from the centre, so p·sin(theta) equals z and p·cos(theta) equals
        // the horizontal distance.
        val p = sqrt(ecef.x.pow(2) + ecef.y.pow(2) + ecef.z.pow(2))
        val lon = atan2(ecef.y, ecef.x)

        // Geocentric angle and the derived parametric latitude
        val theta = atan(ecef.z / sqrt(ecef.x.pow(2) + ecef.y.pow(2)))
        // This is the parametric latitude from the geocentric angle, using tan(u) =
        // tan(θ)/√(1−e²).
        val phi = atan(tan(theta) / sqrt(1 - eccentricityP2))

        // A single closed-form step with no iteration. The numerator coefficient equals e′²·b.
        val lat = atan((p * sin(theta) + (eccentricityP2 * semiMajorAxis / sqrt(1 - eccentricityP2)) * sin(phi).pow(3)) /
                (p * cos(theta) - eccentricityP2 * semiMajorAxis * cos(phi).pow(3)))
        val n = semiMajorAxis / sqrt(1 - eccentricityP2 * sin(lat).pow(2))

        // Dividing by cos(lat) loses precision near the poles.
        val alt = (p * cos(theta) / cos(lat)) - n

        return TransformedData(
            longitude = Math.toDegrees(lon),
            latitude = Math.toDegrees(lat),
            height = alt
        )
    }

}
