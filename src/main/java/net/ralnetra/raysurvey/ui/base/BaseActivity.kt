/*
 * Gives subclasses a shared setup driven by a title resource and a view-binding inflater. onCreate
 * applies the keep-screen-on preference, inflates and shows the layout, and makes its toolbar the
 * action bar with a back arrow that calls onBackPressed. It then sets the title, hides the soft
 * keyboard and finally calls bindView. The binding is dropped in onDestroy.
 */
package net.ralnetra.raysurvey.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.utils.Prefs

abstract class BaseActivity<VB : ViewBinding>(private val titleResId: Int,
    private val inflate: (LayoutInflater) -> VB
): AppCompatActivity() {

    private var _binding: VB? = null
    /**
     * checkNotNull throws IllegalStateException if read before inflation in onCreate or after
     * onDestroy.
     */
    val binding: VB
        get() = checkNotNull(_binding)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Defaults to true, so the screen stays on until the preference is switched off.
        if (Prefs.getBoolean("KEY_DISPLAY_ALWAYS_ON", true))
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        _binding = inflate(layoutInflater)
        setContentView(binding.root)
        // Every layout must contain a MaterialToolbar with id toolbar_top, or the !! calls below
        // throw.
        setSupportActionBar(binding.root.findViewById(R.id.toolbar_top))
        binding.root.findViewById<MaterialToolbar>(R.id.toolbar_top)!!
            .setNavigationIcon(R.drawable.ic_round_arrow_back_24)
        binding.root.findViewById<MaterialToolbar>(R.id.toolbar_top)!!.setNavigationOnClickListener { onBackPressed() }
        setTitle(titleResId)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)


        // Runs last, so subclasses find the binding, toolbar and title ready.
        bindView()
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    abstract fun bindView()
}
