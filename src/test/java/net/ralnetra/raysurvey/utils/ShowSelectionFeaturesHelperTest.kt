/*
 * Checks how features are found and picked on an opened site that holds points TP1 to TP3, line L1
 * and area A1. The tests cover a searched point's details, a rename refused for a duplicate name
 * and then accepted, a line's deletion, and an area opening its report. captions() and titles()
 * read the driver's view-tree dump: each line naming item_caption2 or item_title2 gives the text
 * between its first pair of quotes. Their lists therefore follow the order of the rows on screen.
 */
package net.ralnetra.raysurvey.utils

import android.widget.TextView
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.mapLabels
import net.ralnetra.raysurvey.openSite
import net.ralnetra.raysurvey.project
import net.ralnetra.raysurvey.ui.main.ActivityMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Features of the map found by name, or tapped: their details, edited and deleted, and a line's report. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class ShowSelectionFeaturesHelperTest {
    private val standIns = StandIns.start()

    @After
    fun stop() = standIns.stop()

    private val d = AppDriver()

    private fun captions() = d.tree().lines().filter { "#item_caption2 \"" in it }.map { it.substringAfter('"').substringBefore('"') }
    private fun titles() = d.tree().lines().filter { "#item_title2 \"" in it }.map { it.substringAfter('"').substringBefore('"') }

    @Test
    fun aPointFoundByNameOpensItsDetails() {
        d.openSite()
        // The map's button menu opens, then its first button: search.
        d.click("mapCustomViews>3>0").click("mapCustomViews>3>0").type("item_edit", "TP2").click("item_btn1")
        // The results begin with the "Points" group title, followed by the match.
        assertEquals(listOf("Points", "TP2"), titles())

        d.click("text=TP2")
        // The first four captions are the point's name, its two coordinates and its height, each
        // to three places.
        assertEquals(listOf("TP2", "535286.910", "3949635.875", "1201.000"), captions().take(4))
    }

    @Test
    fun aTappedPointIsRenamedAndALineDeleted() {
        d.openSite().until { "TP2" in d.mapLabels() }
        // At the site's extent a tap on TP2 reaches every feature: the picker lists them.
        d.tapLabel("mapView", "TP2")
        // Groups come as Points, Lines and Areas, each title followed by its features' names. The
        // points are listed as TP3, TP2, TP1.
        assertEquals(listOf("Points", "TP3", "TP2", "TP1", "Lines", "L1", "Areas", "A1"), titles())
        // The name is set to TP1, which another point already has.
        d.click("text=TP2").click("text=TP2").type("item_edit", "TP1").click("item_btn1")
        // Another point's name is refused, and nothing is stored.
        assertTrue(d.takeLog().contains("[toast] " + d.app.getString(R.string.point_name_exists_change_it)))
        val map = d.top as ActivityMap
        // The names are sorted, so only the set of names is checked, not the order the project
        // returns them in.
        assertEquals(listOf("TP1", "TP2", "TP3"), map.project.allPointNames().values.sorted())
        d.type("item_edit", "TP9").click("item_btn1")
        d.until { "TP9" in d.mapLabels() }
        // After the rename to TP9 the project holds TP1, TP3 and TP9, and the wait above has
        // already seen TP9 among the map labels.
        assertEquals(listOf("TP1", "TP3", "TP9"), map.project.allPointNames().values.sorted())
        assertTrue("TP2" !in d.mapLabels())

        // back() leaves the details. A new tap on TP9 opens the picker again, where L1 is chosen,
        // Delete is pressed and then item_btn1.
        d.back().tapLabel("mapView", "TP9").click("text=L1").click("text=Delete").click("item_btn1")
        // Once L1 is deleted, only A1 is left among the view model's multi-point features.
        assertEquals(listOf("A1"), map.viewModel.allMultiPoints.map { it.name })
        d.until { "L1" !in d.mapLabels() }
        assertTrue("L1" !in d.mapLabels())
    }

    @Test
    fun anAreasPointsOpenItsReport() {
        d.openSite().until { "TP2" in d.mapLabels() }
        d.tapLabel("mapView", "TP2").click("text=A1").click("text=Points")
        // Passes only if the driver's log records the report activity as started.
        assertTrue(d.takeLog().contains("[started] .ui.reports.ActivityReport"))
    }
}
