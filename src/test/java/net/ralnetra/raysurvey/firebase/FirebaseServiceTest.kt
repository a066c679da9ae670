package net.ralnetra.raysurvey.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import net.ralnetra.raysurvey.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseServiceTest {
    @Test
    fun aPushedMessageIsShownAsANotification() {
        val app = RuntimeEnvironment.getApplication()
        // As the system hands a message from FCM to the app's messaging service.
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, FirebaseService::class.java)
            .putExtra("from", "1234567890").putExtra("google.message_id", "0:1")
            .putExtra("gcm.notification.title", "RaySurvey").putExtra("gcm.notification.body", "A new receiver firmware is out")
        Robolectric.buildService(FirebaseService::class.java, intent).create().startCommand(0, 1)
        AppDriver().settle(1000)

        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("RaySurvey", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("A new receiver firmware is out", shown.extras.getString(Notification.EXTRA_TEXT))
    }
}
