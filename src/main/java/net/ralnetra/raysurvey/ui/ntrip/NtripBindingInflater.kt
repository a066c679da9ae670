/*
 * Inflates ActivityNtripBinding from a LayoutInflater, wrapped as a function object usable
 * wherever an inflater lambda is expected.
 */
package net.ralnetra.raysurvey.ui.ntrip

import android.view.LayoutInflater

import net.ralnetra.raysurvey.databinding.ActivityNtripBinding

internal object NtripBindingInflater :
    (LayoutInflater) -> ActivityNtripBinding {
    override fun invoke(inflater: LayoutInflater): ActivityNtripBinding =
        ActivityNtripBinding.inflate(inflater)
}
