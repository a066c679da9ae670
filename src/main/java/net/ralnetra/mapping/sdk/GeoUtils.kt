/*
 * Declares measurement and coordinate-conversion operations over GeoPoint lists and single points.
 * Most methods take an Int ref or outRef that selects the coordinate reference. slopeLength and
 * dmsToLatLon take none.
 */
package net.ralnetra.mapping.sdk

import java.util.ArrayList

import net.ralnetra.mapping.sdk.features.GeoPoint

interface GeoUtils {

    fun area(points : ArrayList<GeoPoint>, ref : Int) : Double

    fun perimeter(points : ArrayList<GeoPoint>, ref : Int) : Double

    fun length(points : ArrayList<GeoPoint>, ref : Int) : Double

    fun slopeLength(points: ArrayList<GeoPoint>) : Double

    fun gridLength(points: ArrayList<GeoPoint>, ref: Int) : Double

    fun dmsToLatLon(dms : String) : GeoPoint

    fun latLonToDms(latLon: GeoPoint) : String

    fun getUtmZoneNumberById(utmWKID : Int) : Int

    fun getRefIdByName(coordinate : String) : Int

    /**
     * The first overload takes an explicit input reference. The second takes only lon/lat plus the
     * output reference.
     */
    fun project(x : Double ,y : Double, inRef : Int, outRef : Int) : GeoPoint

    fun project(lon : Double ,lat : Double, outRef: Int) : GeoPoint
}
