/*
 * Immutable 2D vector with operator arithmetic. Here * between two vectors is the dot product, *
 * or / with a Double scales the vector, and the companion's angle helpers return radians.
 */
package net.ralnetra.raysurvey.utils

data class Vector(val x: Double, val y: Double) {
    constructor(p1: Vector, p2: Vector) : this(p2.x - p1.x, p2.y - p1.y)

    companion object {
        // return: radian
        fun angle(a: Vector, b: Vector): Double {
            // Gives an unsigned angle in [0, pi]. A zero-length input divides by zero and yields
            // NaN.
            return Math.acos(a * b / (a.length * b.length))
        }

        // return: radian
        fun fullAngle(a: Vector, b: Vector): Double {
            // Gives the signed angle from a to b in (-pi, pi] as atan2 of the cross product and
            // the dot product. For example, a=(1,0) and b=(0,1) give pi/2, and swapping them gives
            // -pi/2.
            return Math.atan2(a.x * b.y - a.y * b.x, a * b)
        }
    }

    val length: Double get() = Math.sqrt(x * x + y * y)

    // plus
    operator fun plus(rhs: Vector): Vector {
        return Vector(x + rhs.x, y + rhs.y)
    }

    // minus
    operator fun minus(rhs: Vector): Vector {
        // The two-point constructor yields this minus rhs, so (3,4) - (1,1) is (2,3).
        return Vector(rhs, this)
    }

    // scalar div/
    operator fun div(rhs: Double): Vector {
        return Vector(x / rhs, y / rhs)
    }

    val normalized: Vector
        get() = this / length

    // scalar product
    operator fun times(rhs: Vector): Double {
        return x * rhs.x + y * rhs.y
    }

    // scalar times*
    operator fun times(rhs: Double): Vector {
        return Vector(x * rhs, y * rhs)
    }

    // unary minus-
    operator fun unaryMinus(): Vector {
        return this * -1.0
    }

    // rotated
    fun rotated(n: Double): Vector {
        val tmpx: Double = this.x * Math.cos(n) - this.y * Math.sin(n)
        val tmpy: Double = this.x * Math.sin(n) + this.y * Math.cos(n)
        return Vector(tmpx, tmpy)
    }
}
