package net.ralnetra.raysurvey

import net.ralnetra.raysurvey.utils.Prefs

/** Steps many jobs begin with: a start past the intro to the map, and the receiver connected. */
fun AppDriver.toMap(): AppDriver {
    Prefs.putInt("KEY_SPLASH_STEP", 7)
    return launch().settle(2500)
}

fun AppDriver.connect(standIns: StandIns): AppDriver {
    menu("action_receiver_connection").click("text=" + standIns.receiver.name).click("fab_connect")
    // The stand-in's licence is not active: the licence screen opens once; the user goes back.
    if (until { top.javaClass.simpleName == "LicenseActivity" }.top.javaClass.simpleName == "LicenseActivity") back()
    return settle(500)
}

/** A frame drawn [ms] later, as a phone draws: what moves only while drawn (a pager's smooth scroll) reaches its end. */
fun AppDriver.drawnAfter(ms: Long = 700): AppDriver {
    settle(ms)
    windows().forEach { it.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(it.width.coerceAtLeast(1), it.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888))) }
    return settle()
}
