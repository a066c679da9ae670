package net.ralnetra.raysurvey.ui.status

import android.view.View
import android.widget.TextView
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.toMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp-mdpi")
class StatusBarManagerTest {
    private val standIns = StandIns.start()
    private val driver = AppDriver()

    @After
    fun tearDown() = standIns.stop()

    @Test
    fun theStatusBarShowsTheChosenRowsAndSlots() {
        driver.toMap().click("status_bar").click("fab_status")
        driver.select("item_spinner", 1) // two rows
        driver.select("item_spinner", 1, 1) // slot 1: latitude
        driver.click("fab_save")
        val slot = { id: Int -> driver.top.findViewById<TextView>(id)!! }
        assertEquals(View.VISIBLE, slot(R.id.text_view_slot4).visibility)
        assertEquals(View.GONE, slot(R.id.text_view_slot5).visibility)
        assertTrue(slot(R.id.text_view_slot1).text.startsWith(driver.app.getString(R.string.status_latitude_short)))
    }
}
