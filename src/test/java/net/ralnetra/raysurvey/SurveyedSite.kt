package net.ralnetra.raysurvey

import net.ralnetra.raysurvey.manager.measuring.PointClass
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.storage.database.models.ModelMultipoint
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import org.robolectric.RuntimeEnvironment

/**
 * A small site already surveyed in the default project, as a user's earlier work leaves it: three
 * points in Tehran (UTM 39N), a line TP1-TP2 and an area TP1-TP2-TP3. Stored before the map opens.
 */
object SurveyedSite {
    val TP1 = doubleArrayOf(51.389, 35.6892, 1200.0)
    val TP2 = doubleArrayOf(51.390, 35.6900, 1201.0)
    val TP3 = doubleArrayOf(51.391, 35.6892, 1202.0)

    private fun point(name: String, at: DoubleArray) = ModelPoint(PointClass.MANUAL).apply {
        this.name = name; lon = at[0]; lat = at[1]; height = at[2]
    }

    fun store(): StorageManager = StorageManager(RuntimeEnvironment.getApplication()).also { storage ->
        val project = storage.project
        project.storePoint(point("TP1", TP1))
        project.storePoint(point("TP2", TP2))
        project.storePoint(point("TP3", TP3))
        multipoint(storage, "L1", ModelMultipoint.polyline, "TP1" to TP1, "TP2" to TP2)
        multipoint(storage, "A1", ModelMultipoint.polygon, "TP1" to TP1, "TP2" to TP2, "TP3" to TP3)
    }

    private fun multipoint(storage: StorageManager, name: String, type: Int, vararg points: Pair<String, DoubleArray>) {
        val mp = ModelMultipoint().also { it.name = name; it.type = type }
        mp.id = storage.project.storeMultipoint(mp)!!
        for ((n, at) in points) point(n, at).also { storage.project.storeMultipointPoint(it); mp.pointIDs.add(it.id) }
        storage.project.updateMultipoint(mp)
    }
}
