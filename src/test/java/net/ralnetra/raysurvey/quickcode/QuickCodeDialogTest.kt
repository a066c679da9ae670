/*
 * Drives the quick-code dialog from the map's main menu and checks what it writes to the project
 * database. codes reads every tblQuickCode row as strings in a fixed column order, so one
 * assertion can compare a whole row. The group's id is read back after the group is made, and the
 * new code's GroupId is expected to match it.
 */
package net.ralnetra.raysurvey.quickcode

import com.flask.colorpicker.ColorPickerView
import net.ralnetra.raysurvey.AppDriver
import net.ralnetra.raysurvey.StandIns
import net.ralnetra.raysurvey.drag
import net.ralnetra.raysurvey.mainMenu
import net.ralnetra.raysurvey.rows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Main menu → Tools → Quick code: the library of groups and codes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-mdpi")
class QuickCodeDialogTest {
    private val standIns = StandIns.start()

    @After
    fun stop() = standIns.stop()

    private fun AppDriver.codes() = rows("default", "select Code, Style, Color, Description, IsActive, Size, GroupId from tblQuickCode")

    @Test
    fun aGroupAndACodeWithIconColourSizeAndActiveFlagAreAddedAndEdited() {
        val d = AppDriver().launch(".ui.main.ActivityMap").mainMenu(5).click("text=Quick code")
        d.click("groups").click("item_btn1").type("item_edit", "fence lines").click("item_btn1")
        // The typed title "fence lines" is stored as fence_lines, and the code name "corner post"
        // is stored the same way below.
        val group = d.rows("default", "select Id from tblQuickCodeGroup where Title = 'fence_lines'").single().single()

        // The spinner position is the group's place in the table's row order, found by its stored
        // title.
        d.select("spinner_group", d.rows("default", "select Title from tblQuickCodeGroup").map { it[0] }.indexOf("fence_lines"))
        d.click("add").type("item_edit", "corner post", 0).type("item_edit", "steel", 1)
        d.click("item_image").click("item_image", 1)
        d.click("item_color")
        val picker = d.find("class=ColorPickerView") as ColorPickerView
        // The tap lands at 80% of the width and mid-height. The colour is read back from the
        // picker rather than fixed, so the expected value is whatever that point gives.
        d.tap("class=ColorPickerView", picker.width * 0.8f, picker.height * 0.5f)
        // Integer.toHexString gives the ARGB bits, so an opaque red of -65536 would be expected as
        // #ffff0000.
        val colour = "#" + Integer.toHexString(picker.selectedColor)
        // After the checkbox tap a new code is stored with IsActive 0, as the first expected row
        // shows. The seek bar drag gives a size of 28.
        d.click("text=OK").click("item_checkbox").drag("item_seekbar", 28).click("item_btn1")
        assertEquals(listOf(listOf("corner_post", "ic_point_70", colour, "steel", "0", "28", group)), d.codes())

        // A long press opens the same editor. The second field is retyped and the checkbox flips
        // IsActive to 1, while the icon, colour, size and group stay as they were.
        d.longClick("text=corner_post").type("item_edit", "oak", 1).click("item_checkbox").click("item_btn1")
        assertEquals(listOf(listOf("corner_post", "ic_point_70", colour, "oak", "1", "28", group)), d.codes())
    }
}
