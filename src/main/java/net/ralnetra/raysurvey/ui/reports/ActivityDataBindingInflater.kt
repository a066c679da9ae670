/*
 * Supplies a reusable function object that inflates ActivityDataBinding from whatever
 * LayoutInflater it is given.
 */
package net.ralnetra.raysurvey.ui.reports

import android.view.LayoutInflater

import net.ralnetra.raysurvey.databinding.ActivityDataBinding

internal object ActivityDataBindingInflater : (LayoutInflater) -> ActivityDataBinding {
    override fun invoke(inflater: LayoutInflater): ActivityDataBinding {
        return ActivityDataBinding.inflate(inflater)
    }
}
