/*
 * Shows the app's bundled HTML help in a WebView, opening a page chosen by the "SECTION_ID" intent
 * extra. onCreate applies the keep-screen-on preference and inflates the layout. It then picks the
 * page: with no section it loads index.html at once. Otherwise it waits until the activity is
 * started, delays 600 ms, and loads index.html or settings.html with the section as the URL
 * fragment. A WebChromeClient drives the progress bar. onDestroy destroys the WebView and sets the
 * Lingver locale again. The companion constants are the section values callers pass, and several
 * share the same value.
 */
package net.ralnetra.raysurvey.ui.help

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.yariksoffice.lingver.Lingver
import kotlinx.coroutines.delay
import net.ralnetra.raysurvey.databinding.ActivityHelpBinding
import net.ralnetra.raysurvey.utils.Prefs

class HelpActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any other use; onDestroy depends on it having been set.
     */
    lateinit var binding: ActivityHelpBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the preference has never been stored, the default of true keeps the screen on.
        if (Prefs.getBoolean("KEY_DISPLAY_ALWAYS_ON", true)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        binding = ActivityHelpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Null and "" are treated alike below and both open the index page.
        val section = intent.getStringExtra("SECTION_ID")
        binding.webView.clearCache(true)
        if (section.isNullOrEmpty()) {
            binding.webView.loadUrl("file:///android_asset/index.html")
        } else {
            // launchWhenStarted suspends the block until the lifecycle reaches STARTED, and
            // lifecycleScope cancels it if the activity is destroyed first.
            lifecycleScope.launchWhenStarted {
                delay(600)
                // "help" is tested first, so a value containing both words goes to index.html. A
                // value containing neither word loads nothing. For example, "help-tilt" gives
                // index.html#help-tilt and "setting-3" gives settings.html#setting-3.
                if (section.contains("help")) {
                    binding.webView.loadUrl("file:///android_asset/index.html#$section")
                } else if (section.contains("setting")) {
                    binding.webView.loadUrl("file:///android_asset/settings.html#$section")
                }
            }
        }

        // The delayed load runs after these settings are in place, so it always uses them.
        binding.webView.apply {
            settings.javaScriptEnabled = true
            settings.setAllowFileAccessFromFileURLs(true)
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    // The bar is shown again whenever a new load reports under 100 after an
                    // earlier one finished and hid it.
                    if (newProgress < 100 && binding.progressBar.visibility == View.GONE) {
                        binding.progressBar.visibility = View.VISIBLE
                    }

                    binding.progressBar.setProgress(newProgress)
                    // At exactly 100 the bar is hidden, after its value was set to 100.
                    if (newProgress == 100) {
                        binding.progressBar.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy() and before the locale call below.
        binding.webView.destroy()
        val lingver = Lingver.getInstance()
        // Sets the current Lingver locale again on this context, leaving the chosen language
        // unchanged.
        lingver.setLocale(this, lingver.getLocale())
        super.onDestroy()
    }

    companion object {
        const val BASE = "help-base"
        const val RTK_STATUS = "setting-1"
        const val SATELLITES = "setting-1"
        const val BLUETOOTH = "setting-1"
        const val LAYER_SETTINGS = "help-shape-raster"
        const val SATELLITE_SETTING = "setting-3"
        const val MEASURING_SETTING = "help-survey-rtk"
        const val SOUND_SETTING = "setting-3"
        const val MAP_SETTING = "setting-3"
        const val PROJECT = "setting-3"
        const val DEVICE_LICENSE = "setting-3"
        const val GSM_SETTINGS = "setting-3"
        const val RADIO_SETTING = "help-rover-radio"
        const val COORDINATE_CONVERTOR = "help-Coordinate_Convertor"
        const val ANGLE_CONVERTOR = "help-Angle-Convertor"
        const val COGO_COORDINATE_INVERSE = "help-COGO-Coordinate-Inverse"
        const val COGO_COORDINATE_POSITIVE = "help-Coordinate-Positive"
        const val COGO_ANGLE_TWO_LINES = "help-COGO-Angle"
        const val COGO_INTERSECTION_DISTANCE = "help-cogo-intersection-distance"
        const val COGO_INTERSECTION_ANGLE = "help-Intersection-Angle"
        const val COGO_INTERSECTION_POINTS = "help-cogo-intersection-points"
        const val COGO_OFFSET = "help-cogo-offset"
        const val COGO_EXTEND = "help-cogo-extend"
        const val CADASTRE = "help-cadastre"
        const val STAKEOUT = "help-stakeout"
        const val STAKEOUT_LINE = "help-stakeout-line"
        const val UPDATE_DEVICE = "help-update_firmware"
        const val ROVER = "help-rover-radio"
        const val STATIC = "help-static"
        const val PPK = "help-ppk"
        const val PHOTO = "help-photo"
        const val RTK = "help-survey-rtk"
        const val TILT = "help-tilt"
        const val QUICK_CODE = "help-quick-code"
        const val CUSTOM_CODE = "help-add-code"
        const val ATTRIBUTES = "help-add-code"
        const val MANUAL_POINT = "help-add-point"
        const val ADD_LINE = "help-add-line"
        const val ADD_POLYLINE = "help-add-polyline"
        const val ADD_AREA = "help-add-area"
        const val DXF_IMPORT = "help-import-dxf"
        const val KML_IMPORT = "help-import-kml"
        const val GEOJSON_IMPORT = "help-import-geojson"
        const val IMPORT_CSV = "help-import-csv"
        const val EXPORT = "help-export"
        const val LOCALIZATION = "help-localization"
        const val REBOOT_RESET = "setting-3"
        const val QUALITY_CONTROL = "help-quality-control"
        const val DRAW_TOOLS_CIRCLE = "help-Circle-center_radius"
        const val DRAW_TOOLS_RECTANGLE = "help-rectangles"
        const val DRAW_TOOLS_ARC = "help-Arc-center_radius"
        const val DRAW_TOOLS_CIRCLE3_POINTS = "help-Circle-3-points"
        const val DRAW_TOOLS_ARC3_POINTS = "help-Arc-3-points"

    }
}
