/*
 * Base activity for ActivityLogFiles that adds Hilt member injection over BaseActivity and passes
 * the title resource and binding inflater straight through. Injection is attached as a
 * context-available listener in init, so it fires inside ComponentActivity.onCreate. Injected
 * fields are available once the subclass has called super.onCreate.
 */
package net.ralnetra.raysurvey.ui.logfiles

import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import net.ralnetra.raysurvey.ui.base.BaseActivity

abstract class Hilt_ActivityLogFiles<VB : ViewBinding>(titleResId: Int, inflate: (LayoutInflater) -> VB) :
    BaseActivity<VB>(titleResId, inflate), GeneratedComponentManagerHolder {
    /**
     * Lazily created; the injection listener's first generatedComponent call builds it.
     */
    private val componentManager by lazy { ActivityComponentManager(this) }

    init {
        // Casts this to ActivityLogFiles, so only that subclass can be created without a
        // ClassCastException.
        addOnContextAvailableListener {
            (generatedComponent() as ActivityLogFiles_GeneratedInjector).injectActivityLogFiles(this as ActivityLogFiles)
        }
    }

    override fun componentManager() = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Default view model creation passes through Hilt's activity factory, with the superclass
     * factory as its delegate.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)
}
