/*
 * Supplies the map screen's view binding as a function object, inflating ActivityMapBinding from
 * the LayoutInflater it receives.
 */
package net.ralnetra.raysurvey.ui.main

import android.view.LayoutInflater

import net.ralnetra.raysurvey.databinding.ActivityMapBinding

internal object ActivityMapInflater : (LayoutInflater) -> ActivityMapBinding {
    override fun invoke(inflater: LayoutInflater): ActivityMapBinding {
        return ActivityMapBinding.inflate(inflater)
    }
}
