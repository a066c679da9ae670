/*
 * Builds a closed five-point rectangle outline from two corners, A and B, and a third point, C,
 * that sets the width. The two missing corners are solved as 2x2 linear systems in the input x/y
 * plane. Each one is where the line through C parallel to AB meets the line perpendicular to AB at
 * B (P3) or at A (P4). Every point, given or solved, is then projected with projectSRID onto a new
 * RECTANGLE ModelPoint and appended in the order A, B, P3, P4, A.
 */
package net.ralnetra.raysurvey.spatialite

import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import org.jscience.mathematics.number.Float64
import org.jscience.mathematics.vector.Float64Matrix
import org.jscience.mathematics.vector.Float64Vector
import org.jscience.mathematics.vector.Matrix

object RectangleUtil {
    // Solves the linear system for the corner opposite to pointB (fourth corner)
    private fun calculateUnknownPoint1(
        pointA: GeoPoint,
        pointB: GeoPoint,
        pointC: GeoPoint
    ): GeoPoint {
        val a1 = ArrayList<Float64Vector>()
        val b1 = ArrayList<Float64Vector>()
        // With d = B - A, row one reads (dy, -dx)·P = (dy, -dx)·C, which puts the result on the
        // line through C parallel to AB.
        val v1 = Float64Vector.valueOf(pointB.y - pointA.y, pointA.x - pointB.x)
        a1.add(v1)
        // Row two reads -d·P = -d·A, which puts the result on the line through A perpendicular to
        // AB. The determinant is -(dx² + dy²), so A and B must differ.
        val v2 = Float64Vector.valueOf(pointA.x - pointB.x, pointA.y - pointB.y)
        a1.add(v2)
        val b1r1 = Float64Vector.valueOf(pointC.x * (pointB.y - pointA.y) + pointC.y * (pointA.x - pointB.x))
        b1.add(b1r1)
        val b1r2 = Float64Vector.valueOf(pointA.x * (pointA.x - pointB.x) + pointA.y * (pointA.y - pointB.y))
        b1.add(b1r2)
        val m1 = Float64Matrix.valueOf(a1)
        val m2 = Float64Matrix.valueOf(b1)
        // pow(-1) inverts the 2x2 coefficient matrix, and multiplying by the 2x1 right-hand column
        // leaves x in row 0 and y in row 1. For example, A=(0,0), B=(4,0) and C=(1,3) give (0,3).
        val x: Matrix<Float64> =
            m1.pow(-1).times(m2)
        val a = x[0, 0]
        val b = x[1, 0]
        return GeoPoint(a.toDouble(), b.toDouble())
    }

    // Solves the linear system for the corner opposite to pointA (third corner)
    private fun calculateUnknownPoint2(
        pointA: GeoPoint,
        pointB: GeoPoint,
        pointC: GeoPoint
    ): GeoPoint {
        val a1 = ArrayList<Float64Vector>()
        val b1 = ArrayList<Float64Vector>()
        val v1 = Float64Vector.valueOf(pointB.y - pointA.y, pointA.x - pointB.x)
        a1.add(v1)
        val v2 = Float64Vector.valueOf(pointA.x - pointB.x, pointA.y - pointB.y)
        a1.add(v2)
        val b1r1 = Float64Vector.valueOf(pointC.x * (pointB.y - pointA.y) + pointC.y * (pointA.x - pointB.x))
        b1.add(b1r1)
        // Only this row differs from calculateUnknownPoint1: using B instead of A moves the
        // perpendicular line to B, so A=(0,0), B=(4,0) and C=(1,3) give (4,3).
        val b1r2 = Float64Vector.valueOf(pointB.x * (pointA.x - pointB.x) + pointB.y * (pointA.y - pointB.y))
        b1.add(b1r2)
        val m1 = Float64Matrix.valueOf(a1)
        val m2 = Float64Matrix.valueOf(b1)
        val x: Matrix<Float64> =
            m1.pow(-1).times(m2)
        val a =  x.get(0,0)
        val b = x.get(1,0)
        return GeoPoint(a.toDouble(), b.toDouble())
    }


    /**
     * Builds the same five-point list as getRectangleData and passes it to onSuccess once,
     * synchronously, along with the P3 and P4 models, which are the same objects as the list's
     * third and fourth entries.
     */
    fun getRectangleDataWithThreePoints(
        rectangleName: String,
        pointA: GeoPoint, pointB: GeoPoint, pointC: GeoPoint,
        projectSRID: Int,
        onSuccess: (geoPointList: List<ModelPoint>, unknownPoint2: ModelPoint, unknownPoint1: ModelPoint) -> Unit
    ) {

        val rectanglePointList = ArrayList<ModelPoint>()
        // The with block sets the name on the newly projected point and returns that point as its
        // last expression.
        val modelPoint1 =
            with(getProjectedPoint(pointA, projectSRID)) {
                name = pointA.name
                this
            }
        rectanglePointList.add(modelPoint1)
        val modelPoint2 =
            with(getProjectedPoint(pointB, projectSRID)) {
                name = pointB.name
                this
            }
        rectanglePointList.add(modelPoint2)
        // P3 lies beside B and P4 beside A, so the order A, B, P3, P4 walks the outline without
        // crossing itself. If C lies on line AB, P3 and P4 collapse onto B and A.
        val unknownPoint2 = calculateUnknownPoint2(pointA, pointB, pointC)
        val unknownPoint2Model =
            with(getProjectedPoint(unknownPoint2, projectSRID)) {
                name = rectangleName + "-P3"
                this
            }

        rectanglePointList.add(unknownPoint2Model)
        val unknownPoint1 = calculateUnknownPoint1(pointA, pointB, pointC)
        val unknownPoint1Model =
            with(getProjectedPoint(unknownPoint1, projectSRID)) {
                name = rectangleName + "-P4"
                this
            }

        rectanglePointList.add(unknownPoint1Model)
        // pointA is projected again into a separate ModelPoint to close the ring, so the first and
        // last entries have equal coordinates and name but are distinct objects.
        val modelPoint5 =
            with(getProjectedPoint(pointA, projectSRID)) {
                name = pointA.name
                this
            }
        rectanglePointList.add(modelPoint5)
        onSuccess(rectanglePointList, unknownPoint2Model, unknownPoint1Model)
    }

    /**
     * Same construction as getRectangleDataWithThreePoints, but the list is returned rather than
     * passed to a callback.
     */
    fun getRectangleData(
        rectangleName: String,
        pointA: GeoPoint, pointB: GeoPoint, pointC: GeoPoint,
        projectSRID: Int
    ): List<ModelPoint> {
        val rectanglePointList = ArrayList<ModelPoint>()
        val modelPoint1 =
            with(getProjectedPoint(pointA, projectSRID)) {
                name = pointA.name
                this
            }
        rectanglePointList.add(modelPoint1)
        val modelPoint2 =
            with(getProjectedPoint(pointB, projectSRID)) {
                name = pointB.name
                this
            }
        rectanglePointList.add(modelPoint2)
        val unknownPoint2 = calculateUnknownPoint2(pointA, pointB, pointC)
        val unknownPoint2Model =
            with(getProjectedPoint(unknownPoint2, projectSRID)) {
                name = rectangleName + "-P3"
                this
            }

        rectanglePointList.add(unknownPoint2Model)
        val unknownPoint1 = calculateUnknownPoint1(pointA, pointB, pointC)
        val unknownPoint1Model =
            with(getProjectedPoint(unknownPoint1, projectSRID)) {
                name = rectangleName + "-P4"
                this
            }

        rectanglePointList.add(unknownPoint1Model)
        val modelPoint5 =
            with(getProjectedPoint(pointA, projectSRID)) {
                name = pointA.name
                this
            }
        rectanglePointList.add(modelPoint5)
        return rectanglePointList
    }

    /**
     * Each call creates a new MapUtils and passes it projectSRID and the WGS84 wkid. The projected
     * y is stored as lat and x as lon, and the caller sets the name afterwards.
     */
    private fun getProjectedPoint(
        point1: GeoPoint,
        projectSRID: Int
    ): ModelPoint {
        val pointClass = PointClass.RECTANGLE
        val modelPoint = ModelPoint(pointClass)
        val projectedPoint = MapUtils().project(point1.x, point1.y, projectSRID, UTMZone.WGS84.wkid)
        modelPoint.lat = projectedPoint.y
        modelPoint.lon = projectedPoint.x
        return modelPoint
    }


}
