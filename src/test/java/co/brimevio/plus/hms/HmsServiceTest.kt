package co.brimevio.plus.hms

import android.content.Intent
import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.hms.dagger.HmsComponent
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.messaging.RegistrationState
import com.huawei.hms.push.HmsMessageService
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Push events handed to HmsService as the system delivers them (an intent to the service). */
@RunWith(RobolectricTestRunner::class)
class HmsServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var core: CoreComponent

    @Before
    fun initialize() {
        // What the push core does at start: its own component, then each module's initializer.
        core = CoreComponent(app)
        BrimevioInternals.registerComponent("core", CoreComponent::class.java, core)
        HmsInitializer().preInitialize(app)
    }

    private fun deliver(intent: Intent) =
        Robolectric.buildService(HmsService::class.java, intent.setAction(HmsMessageService.ACTION)).create().startCommand(0, 1)

    @Test
    fun aCourierMessageIsHandedOnAndOthersAreNot() {
        val received = core.courierLounge().messages.take(1).timeout(5, TimeUnit.SECONDS).test()
        deliver(Intent().putExtra("message_id", "m1").putExtra("courier", "news").putExtra("t", "skipped"))
        deliver(Intent().putExtra("message_id", "m2").putExtra("courier", "Brimevio").putExtra("t", "taken"))
        received.awaitTerminalEvent()
        received.assertValue(mapOf("courier" to "Brimevio", "t" to "taken"))
    }

    @Test
    fun aNewTokenIsStoredAsANewRegistration() {
        deliver(Intent().putExtra("message_type", "new_token").putExtra("token", "T-1"))
        val courier = BrimevioInternals.getComponent(HmsComponent::class.java)!!.hmsCourier()
        courier.observeRegistrationState().filter { it == RegistrationState.NEW_REGISTRATION }.timeout(5, TimeUnit.SECONDS).blockingFirst()
        assertEquals("T-1", courier.getParcelData().blockingGet()["token"])
    }
}
