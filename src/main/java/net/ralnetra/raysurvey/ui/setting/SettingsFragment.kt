/*
 * Builds the app's settings screen from a preference XML backed by a shared preferences file named
 * "RaySurvey", and reacts to changes while the fragment is resumed. A listener registered in
 * onResume and removed in onPause maps each changed key to its effect. These effects are toggling
 * raster or shape layers on the main map, persisting and applying a new locale, refreshing the
 * sigma mode, keeping the screen on, and broadcasting new label or zoom levels locally under the
 * two companion action names. Several keys only show a warning toast.
 */
package net.ralnetra.raysurvey.ui.setting

import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.CheckBoxPreference
import com.yariksoffice.lingver.Lingver
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import net.obnevik.ui.Toasty
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.bluetooth.MyBluetoothService
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.network.NetworkManager
import net.ralnetra.raysurvey.utils.LocaleHelper
import net.ralnetra.raysurvey.utils.toastShort

@AndroidEntryPoint
class SettingsFragment : Hilt_SettingsFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    @Inject
    lateinit var networkManager: NetworkManager

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // This has to be set before setPreferencesFromResource, so the inflated preferences read
        // and write this named file instead of the default one.
        preferenceManager.sharedPreferencesName = "RaySurvey"
        setPreferencesFromResource(R.xml.root_preferences, rootKey)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The whole "MANUFACTURER:MODEL" string is compared at once, so both parts must match
        // exactly, including case, for the compass checkbox to be hidden; the safe call skips a
        // hierarchy that lacks this key.
        val compassPreference = preferenceManager.findPreference<CheckBoxPreference>("show_compass")
        compassPreference?.isVisible = Build.MANUFACTURER + ":" + Build.MODEL != "SENTER:PDA"
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.settings_background))
        return view
    }

    override fun onResume() {
        super.onResume()
        // Changes are handled only while the fragment is resumed, and onPause removes the listener
        // so it is not kept registered after the screen leaves the foreground.
        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {

            "show_compass" -> {
                toastShort(this, R.string.sigma_summary, Toasty.Type.WARNING)
            }

            "LOAD_RASTER_FILES" -> {
                toastShort(this, R.string.sigma_summary, Toasty.Type.WARNING)
                // If no map manager or main map view exists, the safe calls make this a no-op; the
                // value is still saved and the toast is still shown.
                MapManager.instance?.mainMapView?.setAllRasterLayerVisible(
                    sharedPreferences.getBoolean(
                        "LOAD_RASTER_FILES", false
                    )
                )
            }

            "LOAD_SHAPE_FILES" -> {
                toastShort(this, R.string.sigma_summary, Toasty.Type.WARNING)
                MapManager.instance?.mainMapView?.setAllShapeLayerVisible(
                    sharedPreferences.getBoolean(
                        "LOAD_SHAPE_FILES", false
                    )
                )

            }
            "KEY_IRO_ICON_SIZE" -> {
                toastShort(this, R.string.sigma_summary, Toasty.Type.WARNING)
            }
            "key_current_language" -> {

                // Falls back to English whether the key is missing or getString yields null. The
                // name is persisted before the lookup, so it is stored even when getLanguage
                // returns null, in which case no locale is applied and no toast appears.
                val name = sharedPreferences.getString(key, LocaleHelper.Languages.English.value)
                    ?: LocaleHelper.Languages.English.value
                LocaleHelper.persist(name)
                val language = LocaleHelper.getLanguage(
                    name
                )
                if (language != null) {
                    Lingver.getInstance()
                        .setLocale(requireContext(), language.value, language.country)

                    // show restart message
                    toastShort(this, R.string.for_change_language_restart_app, Toasty.Type.WARNING)
                }
            }
            "KEY_CURRENT_THEME" -> {
                toastShort(this, R.string.sigma_summary, Toasty.Type.WARNING)
            }
            "key_measure_sigma" -> {
                // No value is passed from here; only the changed key triggers the call.
                MyBluetoothService.updateSigmaMode()
            }
            "KEY_LABEL_ZOOM_TO_SCALE_T_LEVEL" -> {
                // Stored as text, so a missing or non-numeric value becomes 500, e.g. "abc" gives
                // 500, while "0" shows the warning and still broadcasts 0.
                val level =
                    sharedPreferences.getString("KEY_LABEL_ZOOM_TO_SCALE_T_LEVEL", "500")?.toIntOrNull() ?: 500
                if (level == 0) {
                    toastShort(this, R.string.sigma_summary, Toasty.Type.WARNING)
                }
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(
                    Intent(UPDATE_LABEL_VIEW).putExtra(
                        "label",
                        level
                    )
                )
            }
            "ZOOM_TO_SCALE_T_LEVEL" -> {
                // Parsed as a float with 200F as fallback, e.g. "150.5" sends 150.5f; the extra is
                // a Float, so receivers must read it as one.
                val level =
                    sharedPreferences.getString("ZOOM_TO_SCALE_T_LEVEL", "200")?.toFloatOrNull() ?: 200F
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(
                    Intent(UPDATE_ZOOM_SCALE).putExtra(
                        "zoomScale",
                        level
                    )
                )
            }
            "KEY_DISPLAY_ALWAYS_ON" -> {
                // Defaults to true, so a missing value keeps the screen on. The flag is set on the
                // hosting activity's window and stays after this fragment closes until it is
                // cleared.
                if (sharedPreferences.getBoolean(key, true))
                    requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                else
                    requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    companion object {
        /**
         * Receivers must register with these exact action strings, including the hyphen after
         * UPDATE.
         */
        const val UPDATE_LABEL_VIEW = "UPDATE-LABEL_VIEW"
        const val UPDATE_ZOOM_SCALE = "UPDATE-ZOOM_SCALE"
    }
}
