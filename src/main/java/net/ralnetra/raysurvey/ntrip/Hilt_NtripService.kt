/*
 * Base for NtripService that requests Hilt member injection in onCreate before the platform
 * Service setup runs. Injected fields are therefore ready once the subclass's onCreate continues
 * past its super call.
 */
package net.ralnetra.raysurvey.ntrip

import android.app.Service
import dagger.hilt.android.internal.managers.ServiceComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

abstract class Hilt_NtripService : Service(), GeneratedComponentManagerHolder {
    private val componentManager by lazy { ServiceComponentManager(this) }
    private var injected = false

    override fun onCreate() {
        // The flag limits injection to a single pass per instance. The cast requires this object
        // to be an NtripService.
        if (!injected) {
            injected = true
            (generatedComponent() as NtripService_GeneratedInjector).injectNtripService(this as NtripService)
        }
        super.onCreate()
    }

    override fun componentManager() = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()
}
