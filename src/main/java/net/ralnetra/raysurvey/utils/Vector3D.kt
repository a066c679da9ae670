/*
 * Immutable 3D vector using the same operator conventions as the 2D one. * between vectors is the
 * dot product, * or / with a Double scales, and the two-point constructor gives the offset from p1
 * to p2.
 */
package net.ralnetra.raysurvey.utils

data class Vector3D(val x: Double, val y: Double, val z: Double) {
    constructor(p1: Vector3D, p2: Vector3D) : this(p2.x - p1.x, p2.y - p1.y, p2.z - p1.z)

    val length: Double get() = Math.sqrt(x * x + y * y + z * z)

    // plus
    operator fun plus(rhs: Vector3D): Vector3D {
        return Vector3D(x + rhs.x, y + rhs.y, z + rhs.z)
    }

    // minus
    operator fun minus(rhs: Vector3D): Vector3D {
        // Built as Vector3D(rhs, this), which gives this minus rhs component by component.
        return Vector3D(rhs, this)
    }

    // scalar div/
    operator fun div(rhs: Double): Vector3D {
        return Vector3D(x / rhs, y / rhs, z / rhs)
    }

    /**
     * A zero-length vector gives 0/0, so every component comes out NaN.
     */
    val normalized: Vector3D
        get() = this / length

    // scalar product
    operator fun times(rhs: Vector3D): Double {
        return x * rhs.x + y * rhs.y + z * rhs.z
    }

    // scalar times*
    operator fun times(rhs: Double): Vector3D {
        return Vector3D(x * rhs, y * rhs, z * rhs)
    }

    // unary minus-
    operator fun unaryMinus(): Vector3D {
        return this * -1.0
    }

}
