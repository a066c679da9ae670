// Stand-in for the co.brimevio.plus push core (HMS module): not the real SDK; wires the HMS module's objects by hand on the core component.
package co.brimevio.plus.hms.dagger

import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.hms.BrimevioHMS
import co.brimevio.plus.hms.HmsCourier
import co.brimevio.plus.hms.HmsHandler
import co.brimevio.plus.hms.HmsHandlerImpl
import co.brimevio.plus.hms.HmsManifest
import co.brimevio.plus.hms.HmsMessaging
import co.brimevio.plus.hms.HmsServiceManager
import co.brimevio.plus.hms.HmsTokenStore

class HmsComponent internal constructor(core: CoreComponent) {
    private val serviceManager = HmsServiceManager(core.context())
    private val manifest = HmsManifest(core.context())
    private val messaging = HmsMessaging(serviceManager)
    private val tokenStore = HmsTokenStore(core.context(), serviceManager, core.storage())
    private val courier by lazy { HmsCourier(serviceManager, messaging, tokenStore, manifest, core.moshi()) }
    private val handler = HmsHandlerImpl(messaging, tokenStore, core.courierLounge())

    fun handler(): HmsHandler = handler

    fun manifest() = manifest

    fun serviceManager() = serviceManager

    fun hmsCourier() = courier

    fun api() = BrimevioHMS(handler)

    fun debugCommands(): Map<String, () -> Unit> = mapOf("hms_revalidate" to { handler.onNewToken() })
}

object DaggerHmsComponent {
    fun builder() = Builder()

    class Builder {
        private var coreComponent: CoreComponent? = null

        fun coreComponent(coreComponent: CoreComponent) = apply { this.coreComponent = coreComponent }

        fun build() = HmsComponent(checkNotNull(coreComponent))
    }
}
