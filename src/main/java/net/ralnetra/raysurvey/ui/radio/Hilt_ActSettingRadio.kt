/*
 * Base activity for ActSettingRadio that adds dependency injection to BaseActivity and exposes a
 * typed ViewModel. The context-available callback injects the concrete ActSettingRadio through the
 * lazily created manager's component, and the ViewModel is resolved through the injection-aware
 * factory.
 */
package net.ralnetra.raysurvey.ui.radio

import android.view.LayoutInflater
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import net.ralnetra.raysurvey.ui.base.BaseActivity

abstract class Hilt_ActSettingRadio<VB : ViewBinding, VM : ViewModel>(
    titleResId: Int, inflate: (LayoutInflater) -> VB, viewModelClass: Class<VM>
) :
    BaseActivity<VB>(titleResId, inflate), GeneratedComponentManagerHolder {
    private val componentManager by lazy { ActivityComponentManager(this) }
    /**
     * Must first be read after the activity is attached; ViewModelProvider(this) takes its factory
     * from defaultViewModelProviderFactory below and returns the same VM instance from the
     * activity's ViewModelStore.
     */
    protected val viewModel: VM by lazy { ViewModelProvider(this)[viewModelClass] }

    init {
        addOnContextAvailableListener {
            (generatedComponent() as ActSettingRadio_GeneratedInjector).injectActSettingRadio(this as ActSettingRadio)
        }
    }

    override fun componentManager() = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)
}
