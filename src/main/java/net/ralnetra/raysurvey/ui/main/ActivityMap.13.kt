package net.ralnetra.raysurvey.ui.main

import android.hardware.SensorEventListener
import android.view.MenuItem
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import net.obnevik.ui.items.ItemToggle
import net.ralnetra.mapping.sdk.DeviceLocation
import net.ralnetra.mapping.sdk.features.OnFeatureSelected
import net.ralnetra.raysurvey.cogo.Cogo
import net.ralnetra.raysurvey.databinding.ActivityMapBinding
import net.ralnetra.raysurvey.manager.CorrectionIconManager
import net.ralnetra.raysurvey.manager.measuring.MeasureManager
import net.ralnetra.raysurvey.manager.measuring.MeasuringConfigs
import net.ralnetra.raysurvey.views.StartMenu

/**
 * Hilt needs this annotation to inject into the activity, and it goes with extending
 * Hilt_ActivityMap; dropping either one without the other breaks the build.
 */
@AndroidEntryPoint
class ActivityMap :
    Hilt_ActivityMap<ActivityMapBinding>(),
    OnFeatureSelected,
    Cogo.OnCogoPointCreated,
    SensorEventListener,
    DeviceLocation, MeasureManager.TiltState,
    NavigationView.OnNavigationItemSelectedListener,
    StartMenu.ClickListener {

    /**
     * Private to this activity, so adding or reordering modes affects no other class.
     */
    private enum class ViewMode {
        MAP,
        DATA,
        AR,
        SETTINGS,
        NETWORK
    }

}
