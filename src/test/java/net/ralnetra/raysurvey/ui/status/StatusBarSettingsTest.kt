/*
 * Opens the status bar's settings dialog from the map, picks one row and a slot content, saves and
 * goes back, then checks the slots and the stored row count.
 */
package net.ralnetra.raysurvey.ui.status

import android.view.View
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.text
import net.ralnetra.raysurvey.toMap
import net.ralnetra.raysurvey.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The status bar's rows and slots, chosen in its settings dialog on the map. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class StatusBarSettingsTest {
    private val standIns = StandIns.start()

    @After
    fun stop() = standIns.stop()

    @Test
    fun theChosenRowCountAndSlotShowOnTheStatusBar() {
        // Per the checks below, these spinner picks give one row and "Point: " in slot 1.
        val d = AppDriver().toMap().click("status_bar").click("fab_status")
            .select("item_spinner", 1).select("item_spinner", 0, 1).click("fab_save").back()

        assertEquals("Point: ", d.text("text_view_slot1"))
        assertEquals(View.VISIBLE, d.find("text_view_slot4").visibility)
        assertEquals(View.GONE, d.top.findViewById<View>(R.id.text_view_slot5)!!.visibility)
        // 3 is the value read when the key is absent, so reading 1 shows the save took effect.
        assertEquals(1, Prefs.getInt("status_row_count", 3))
    }
}
