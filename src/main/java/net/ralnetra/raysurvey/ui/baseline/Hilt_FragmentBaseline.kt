/*
 * Base for FragmentBaseline that adds Hilt injection and a component-aware context on top of
 * BaseFragment. On attach it wraps the host context once, then injects members once per instance.
 * getContext and onGetLayoutInflater both hand out wrappers tied to this fragment, so code reading
 * the context or inflating views sees the fragment's component.
 */
package net.ralnetra.raysurvey.ui.baseline

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import net.ralnetra.raysurvey.ui.base.BaseFragment

abstract class Hilt_FragmentBaseline<VB : ViewBinding>(inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB) :
    BaseFragment<VB>(inflate), GeneratedComponentManagerHolder {
    private var componentContext: ContextWrapper? = null
    private var disableGetContextFix = false
    private var injected = false
    /**
     * Created lazily on the first generatedComponent call, which onAttach makes.
     */
    private val componentManager by lazy { FragmentComponentManager(this) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs after super.onAttach so super.getContext is already non-null when the wrapper is
        // built.
        initializeComponentContext()
        // The flag survives detach and reattach, so a fragment instance added again is not
        // injected a second time. The cast requires this to be a FragmentBaseline.
        if (!injected) {
            injected = true
            (generatedComponent() as FragmentBaseline_GeneratedInjector).injectFragmentBaseline(this as FragmentBaseline)
        }
    }

    private fun initializeComponentContext() {
        // The wrapper and the fix flag are computed together on first use and then kept. A later
        // attach to another host keeps the first wrapper.
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    override fun getContext(): Context? {
        // While detached this returns null like a plain Fragment, unless the fix is disabled; then
        // the cached wrapper is returned even after detach. Before the first attach the flag is
        // still false, so the result is null.
        if (super.getContext() == null && !disableGetContextFix) return null
        initializeComponentContext()
        return componentContext
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        // The inflater is cloned onto a wrapper around itself so layouts inflated for this
        // fragment carry its component.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    override fun componentManager() = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Default view model creation goes through Hilt's fragment factory, which wraps the superclass
     * factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)
}
