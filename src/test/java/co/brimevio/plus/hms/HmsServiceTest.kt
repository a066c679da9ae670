package co.brimevio.plus.hms

import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.hms.dagger.HmsComponent
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.messaging.RegistrationState
import java.util.concurrent.TimeUnit
import net.ralnetra.raysurvey.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Push events handed to HmsService as the system delivers them (an intent to the service), in the app as it starts. */
@RunWith(RobolectricTestRunner::class)
class HmsServiceTest {
    private val driver = AppDriver()
    // The push core the app started with (its start-up provider ran the HMS module's initializer).
    private val core = BrimevioInternals.getComponent(CoreComponent::class.java)!!

    @Test
    fun aCourierMessageIsHandedOnAndOthersAreNot() {
        val received = core.courierLounge().messages.take(1).timeout(5, TimeUnit.SECONDS).test()
        driver.push("hms", mapOf("message_id" to "m1", "courier" to "news", "t" to "skipped"))
        driver.push("hms", mapOf("message_id" to "m2", "courier" to "Brimevio", "t" to "taken"))
        received.awaitTerminalEvent()
        received.assertValue(mapOf("courier" to "Brimevio", "t" to "taken"))
    }

    @Test
    fun aNewTokenIsStoredAsANewRegistration() {
        driver.push("hms", mapOf("message_type" to "new_token", "token" to "T-1"))
        val courier = BrimevioInternals.getComponent(HmsComponent::class.java)!!.hmsCourier()
        courier.observeRegistrationState().filter { it == RegistrationState.NEW_REGISTRATION }.timeout(5, TimeUnit.SECONDS).blockingFirst()
        assertEquals("T-1", courier.getParcelData().blockingGet()["token"])
        assertEquals(listOf(courier), core.courierLounge().inboundCouriers)
    }
}
