/*
 * Exposes the binding property of one ActivityMap instance as a readable and writable property
 * reference, with get and set forwarding to that map.
 */
package net.ralnetra.raysurvey.activities

import kotlin.jvm.internal.MutablePropertyReference0Impl
import net.ralnetra.raysurvey.databinding.ActivityMapBinding

internal class ActivityMapBindingReference(map: ActivityMap) :
    MutablePropertyReference0Impl(map, ActivityMap::class.java, "binding", "getBinding()Lnet/ralnetra/raysurvey/databinding/ActivityMapBinding;", 0) {
    override fun get(): Any {
        return (receiver as ActivityMap).binding
    }

    /**
     * The cast fails for anything that is not an ActivityMapBinding, including null.
     */
    override fun set(value: Any?) {
        (receiver as ActivityMap).binding = value as ActivityMapBinding
    }
}
