package net.ralnetra.raysurvey.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.ServiceStarter
import net.ralnetra.raysurvey.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseServiceTest {
    @Test
    fun aPushedMessageIsShownAsANotification() {
        val app = RuntimeEnvironment.getApplication()
        // The broadcast FCM sends, handed on as the SDK's own receiver does: queued, then the
        // app's messaging service is started (the driver starts it as the system would).
        val message = Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("from", "1234567890").putExtra("google.message_id", "0:1")
            .putExtra("gcm.n.e", "1").putExtra("gcm.notification.title", "RaySurvey").putExtra("gcm.notification.body", "A new receiver firmware is out")
        val starter = ServiceStarter::class.java.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null) as ServiceStarter
        starter.startMessagingService(app, message)
        val driver = AppDriver().settle(1000)

        assertEquals(listOf("[service] .firebase.FirebaseService started"), driver.log)
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(1)
        assertEquals("RaySurvey", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("A new receiver firmware is out", shown.extras.getString(Notification.EXTRA_TEXT))
    }
}
