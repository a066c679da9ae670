/*
 * Wires the HMS module into the core during pre-initialization. It builds an HmsComponent from the
 * registered CoreComponent, then gives one HmsCourier to the core's courier lounge as both the
 * inbound and the outbound courier. The courier is registered only when the manifest app id is
 * non-blank and the push service is available. Once the core lookup succeeds, the component,
 * public API and debug commands are registered in every case. postInitialize only logs.
 */
package co.brimevio.plus.hms

import android.content.Context

import co.brimevio.plus.dagger.CoreComponent
import co.brimevio.plus.hms.dagger.DaggerHmsComponent
import co.brimevio.plus.hms.dagger.HmsComponent
import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.internal.BrimevioComponentInitializer
import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.utils.log.Plog

import io.reactivex.Completable

class HmsInitializer: BrimevioComponentInitializer() {
    private lateinit var hmsComponent: HmsComponent

    override fun preInitialize(context: Context) {
        Plog.trace("HMS", "Initialization", "Initializing Brimevio hms component")
        // Without a registered core component this throws ComponentNotAvailableException, and
        // nothing from HMS is registered.
        val coreComp = BrimevioInternals.getComponent(CoreComponent::class.java)
                ?: throw ComponentNotAvailableException("core")

        hmsComponent = DaggerHmsComponent.builder()
                .coreComponent(coreComp)
                .build()

        if (hmsComponent.manifest().appId.isBlank()) {
            Plog.error("HMS", "Hms app_id could not be fetched correctly. HMS will not be registered to Core")
        } else {
            if (hmsComponent.serviceManager().isAvailable()) {
                val hmsCourier = hmsComponent.hmsCourier()
                coreComp.courierLounge().registerInboundCourier(hmsCourier)
                coreComp.courierLounge().registerOutboundCourier(hmsCourier)
            } else {
                Plog.error("HMS", "HMS service is not available. Will not register to Core")
            }
        }

        // Registered even when the courier was skipped, so HmsService can still find the
        // component.
        BrimevioInternals.registerComponent("hms", HmsComponent::class.java, hmsComponent)
        BrimevioInternals.registerApi("hms",
                BrimevioHMS::class.java,
                hmsComponent.api())

        BrimevioInternals.registerDebugCommands(hmsComponent.debugCommands())
    }

    override fun postInitialize(context: Context): Completable {
        Plog.trace("HMS", "Post initializing hms component")
        return Completable.complete()
    }
}
