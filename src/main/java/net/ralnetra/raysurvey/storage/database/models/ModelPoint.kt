/*
 * Holds one surveyed point as a mutable record: projected easting and northing, antenna and base
 * positions, precision figures, satellite counts, tilt angles, correction-source details and a map
 * of free attributes. Points are built empty, from a class alone, or through the full constructor,
 * and copy() rebuilds one through that constructor. Hash-based collections see only id, so id
 * should be set before a point enters a set or map.
 */
package net.ralnetra.raysurvey.storage.database.models

import net.ralnetra.raysurvey.manager.measuring.PointClass

/**
 * Equality rests on class and id alone, and the hash rests on id alone, so easting,
 * northing and customFields do not affect either.
 */
class ModelPoint {
    var easting = 0.0
    var northing = 0.0
    var quickCode: ModelQuickCode? = null
    /**
     * Not a constructor parameter, so copy() sets it by hand after building the new point.
     */
    var second = 0
    /**
     * Keyed by attribute name; addAttribute writes here, and a repeated name replaces the earlier
     * value.
     */
    var customFields = HashMap<String, String>()
    var quickCodeGroup = ""

    var name = ""
    /**
     * Defaults to -1, so two points whose id was never set compare equal and share one hash; a
     * HashSet given two fresh points keeps only one.
     */
    var id: Long = -1

    //2D or 3D antenna position, not Local datum
    var date = ""
    var lat = 0.0
    var lon = 0.0
    var height = 0.0
    var antHeight = 0f

    //Differential base station Position, not Local datum
    var baseLat = 0.0
    var baseLon = 0.0
    var baseHeight = 0.0
    var hdop = 0f
    var vdop = 0f
    var pdop = 0f
    var hrms = 0f
    var vrms = 0f
    var head = 0f
    var roll = 0f
    var pitch = 0f
    var numSatUsed = 0
    var numSatTracked = 0
    var age = 0
    var navMode = 0
    fun addAttribute(att: String, string: String) {
        customFields[att] = string
    }

    /**
     * The no-argument constructor leaves this UNKNOWN; the other two constructors set it.
     */
    var classType = PointClass.UNKNOWN
    var casterIP = ""
    var casterUsername = ""
    var mountPoint = ""
    var sigmaMode = SigmaMode.TwoSigma

    var isTiltCorrected = 0

    /* File reference to picture data */
    var pictureURI: String? = null

    constructor() {}
    constructor(
        id: Long,
        name: String,
        date: String,
        lat: Double,
        lon: Double,
        height: Double,
        antHeight: Float,
        baseLat: Double,
        baseLon: Double,
        baseHeight: Double,
        hdop: Float,
        vdop: Float,
        pdop: Float,
        hrms: Float,
        vrms: Float,
        numSatUsed: Int,
        numSatTracked: Int,
        age: Int,
        navMode: Int,
        pitch: Float,
        roll: Float,
        head: Float,
        classType: PointClass,
        casterIP: String,
        mountPoint: String,
        isTiltCorrected: Int,
        pictureURI: String?,
        casterUsername: String,
        sigmaMode: SigmaMode
    ) {
        this.id = id
        this.name = name
        this.date = date
        this.lat = lat
        this.lon = lon
        this.height = height
        this.antHeight = antHeight
        this.baseLat = baseLat
        this.baseLon = baseLon
        this.baseHeight = baseHeight
        this.hdop = hdop
        this.vdop = vdop
        this.pdop = pdop
        this.hrms = hrms
        this.vrms = vrms
        this.head = head
        this.roll = roll
        this.pitch = pitch
        this.numSatUsed = numSatUsed
        this.numSatTracked = numSatTracked
        this.age = age
        this.navMode = navMode
        this.classType = classType
        this.casterIP = casterIP
        this.mountPoint = mountPoint
        this.isTiltCorrected = isTiltCorrected
        this.pictureURI = pictureURI
        this.casterUsername = casterUsername
        this.sigmaMode = sigmaMode
    }

    constructor(classType: PointClass) {
        this.classType = classType
    }

    /**
     * Carries every value the full constructor takes, plus second. Easting, northing, quickCode,
     * customFields and quickCodeGroup are not passed, so the copy holds their defaults. Because id
     * is kept, the copy equals the original.
     */
    fun copy(): ModelPoint {
        val point = ModelPoint(
            id,
            name,
            date,
            lat,
            lon,
            height,
            antHeight,
            baseLat,
            baseLon,
            baseHeight,
            hdop,
            vdop,
            pdop,
            hrms,
            vrms,
            numSatUsed,
            numSatTracked,
            age,
            navMode,
            pitch,
            roll,
            head,
            classType,
            casterIP,
            mountPoint,
            isTiltCorrected,
            pictureURI,
            casterUsername,
            sigmaMode
        )
        point.second = second
        return point
    }

    override fun equals(other: Any?): Boolean {
        // A null or a different runtime class falls to the identity check, which is false in both
        // cases.
        return if (other == null || javaClass != other.javaClass) {
            this === other
        } else {
            id == (other as ModelPoint).id
        }
    }

    /**
     * Returns the hash of id alone, consistent with equals. Changing id after the point is
     * stored as a hash key or set element moves it to another bucket.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * The title is the label text held for each mode; new points default to TwoSigma.
     */
    enum class SigmaMode(val title: String) {
        TwoSigma("2RMS"),
        OneSigma("1RMS")
    }
}
