package net.ralnetra.raysurvey.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import net.ralnetra.raysurvey.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseServiceTest {
    @Test
    fun aPushedMessageIsShownAsANotification() {
        val driver = AppDriver()
        // The broadcast FCM sends, handed on as the SDK's own receiver does: queued, then the
        // app's messaging service is started (the driver starts it as the system would).
        driver.push("fcm", mapOf("from" to "1234567890", "google.message_id" to "0:1",
            "gcm.n.e" to "1", "gcm.notification.title" to "RaySurvey", "gcm.notification.body" to "A new receiver firmware is out"))

        assertEquals(listOf("[service] .firebase.FirebaseService started", "[notification] RaySurvey: A new receiver firmware is out"), driver.log)
        val shown = shadowOf(driver.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(1)
        assertEquals("RaySurvey", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("A new receiver firmware is out", shown.extras.getString(Notification.EXTRA_TEXT))
    }
}
