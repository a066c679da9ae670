/*
 * Shows a dialog with a map that marks the iro and base station positions and the baseline between
 * them, with zoom buttons and a legend over the map. bindView builds the map from the stored
 * basemap, adds the overlays through prepareMap, then observes the view model. Iro updates are
 * only stored. Base updates fill the coordinate and height fields and redraw both markers, the
 * distance text and the line once both points are known. Dismissal is forwarded to the callback
 * passed to the constructor.
 */
package net.ralnetra.raysurvey.ui.dialogs.basestation

import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import net.ralnetra.mapping.MapFabButton
import net.ralnetra.mapping.MapFabMenu
import net.ralnetra.mapping.sdk.Basemap
import net.ralnetra.mapping.sdk.arc10.SimpleMapView
import net.ralnetra.mapping.sdk.features.GeoPoint
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.DialogBaseStationFragmentBinding
import net.ralnetra.raysurvey.utils.Prefs
import net.ralnetra.raysurvey.utils.StringFormatUtils

@AndroidEntryPoint
class BaseStationDialogFragment(private val onDismissListener: () -> Unit = {}) :
    BaseDialogFragment<DialogBaseStationFragmentBinding>(
        DialogBaseStationFragmentBinding::inflate, true
    ) {

    private lateinit var simpleMapView: SimpleMapView
    private val viewModel: BaseStationViewModel by viewModels()
    // Read once when the fragment is created, defaulting to the name of Basemap.GOOGLE.
    // Basemap.valueOf in bindView throws if the stored string is not an exact constant name.
    private val baseMap = Prefs.getString("BASEMAP_KEY", Basemap.GOOGLE.name)

    // Scale handed to both zoom-to-position buttons.
    private var zoomToScale: Double = 200.0
    private var iroPosition = GeoPoint(0.0, 0.0)
    private var basePosition = GeoPoint(0.0, 0.0)
    // Last base position drawn on the map. The origin GeoPoint(0.0, 0.0) doubles as the "not yet
    // known" value for all three positions.
    private var oldBasePosition = GeoPoint(0.0, 0.0)
    private var distance = ""

    override fun bindView() {
        simpleMapView = SimpleMapView(
            requireContext(),
            binding.simpleMap, Basemap.valueOf(baseMap)
        )
        prepareMap()

        val baseIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_base_station_02, null)
        val iroIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_location_01, null)

        // Only stores the point. The map shows a new iro position at the next base emission that
        // passes the redraw checks.
        viewModel.iroPosition.observe(viewLifecycleOwner) { iroPos ->
            iroPosition = iroPos
        }

        viewModel.basePosition.observe(viewLifecycleOwner) { basePos ->
            basePosition = basePos
            // The result is indexed with latitude at 0 and longitude at 1, as the two assignments
            // below read it.
            val latLonHeight = StringFormatUtils.formatAsDms(
                GeoPoint(
                    basePosition.x,
                    basePosition.y
                )
            )
            binding.txtLongitude.text = latLonHeight[1]
            binding.txtLatitude.text = latLonHeight[0]
            // Locale.ENGLISH keeps a dot as the decimal separator, so a height of 12.34567 shows
            // as "12.346m".
            binding.txtHeight.text = "${String.format(Locale.ENGLISH, "%.3f", basePosition.height)}m"
            // Redraw only once both positions are known and the base has moved
            if (iroPosition != GeoPoint(0.0, 0.0) && basePosition != GeoPoint(0.0, 0.0)) {
                // Skips the redraw when the base emits the same position again. This depends on
                // GeoPoint's equality check.
                if (oldBasePosition != basePosition) {
                    oldBasePosition = basePosition
                    // The marker, distance and line steps all read the fields set just above.
                    // addDistanceLine takes iroPosition, basePosition and distance from the
                    // fields, not from parameters.
                    setBase(basePosition, baseIcon)
                    setIro(iroPosition, iroIcon)
                    distance = viewModel.getBaselineDistance(iroPosition, basePosition)
                    binding.txtDistance.text = distance
                    addDistanceLine()
                }
            }
        }

    }

    private fun setBase(basePosition: GeoPoint, baseIcon: Drawable?) {
        // A null drawable skips the marker without an error.
        baseIcon?.let { simpleMapView.setBaseLocation(it, basePosition) }
    }

    private fun setIro(iroPosition: GeoPoint, iroIcon: Drawable?) {
        iroIcon?.let {
            simpleMapView.setIroLocation(it, iroPosition)
        }
    }


    // Must run after iroPosition, basePosition and distance are set, or the line uses stale
    // values.
    private fun addDistanceLine() {
        simpleMapView.addDistanceLine(iroPosition, basePosition, distance)
    }

    private fun prepareMap() {
        val zoomInButton = MapFabButton(requireContext())
        val zoomOutButton = MapFabButton(requireContext())
        val zoomToIroButton = MapFabButton(requireContext())
        val zoomToBaseButton = MapFabButton(requireContext())
        // Collects the four buttons below into one floating menu, which is then drawn as a custom
        // view over the map.
        val mapFabMenu = MapFabMenu(requireContext())

        zoomInButton.setImageResource(R.drawable.ic_zoom_in)
        zoomOutButton.setImageResource(R.drawable.ic_zoom_out)
        zoomToIroButton.setImageResource(R.drawable.ic_my_location)
        zoomToBaseButton.setImageResource(R.drawable.ic_base_station_01)

        zoomInButton.setColorResId(R.color.fab_color)
        zoomOutButton.setColorResId(R.color.fab_color)
        zoomToIroButton.setColorResId(R.color.fab_color)
        zoomToBaseButton.setColorResId(R.color.fab_color)
        mapFabMenu.setColorResId(R.color.fab_color)

        zoomInButton.setOnClickListener {
            simpleMapView.zoomIn()
        }
        zoomOutButton.setOnClickListener {
            simpleMapView.zoomOut()
        }
        zoomToIroButton.setOnClickListener {
            simpleMapView.zoomToIroLocation(zoomToScale)
        }
        zoomToBaseButton.setOnClickListener {
            simpleMapView.zoomToBaseLocation(zoomToScale)
        }

        mapFabMenu.addFab(zoomInButton)
        mapFabMenu.addFab(zoomOutButton)
        mapFabMenu.addFab(zoomToIroButton)
        mapFabMenu.addFab(zoomToBaseButton)

        simpleMapView.addCustomView(mapFabMenu.view)

        addMapDescription()

    }

    // Builds a vertical legend that pairs each map icon with a label. The icon used for iro
    // markers is labelled as the rover.
    private fun addMapDescription() {
        val descriptionContainer = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
        }
        val roverTypeFace = TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            text = getString(R.string.rover)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_01, 0, 0, 0)
            gravity = Gravity.CENTER
        }
        val baseStationTypeFace = TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            text = getString(R.string.base_station)
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_base_station_02, 0, 0, 0)
            gravity = Gravity.CENTER
        }

        descriptionContainer.addView(roverTypeFace)
        descriptionContainer.addView(baseStationTypeFace)

        simpleMapView.addCustomView(descriptionContainer)


    }

    // Calls the listener given to the constructor, which does nothing by default.
    override fun onDismiss() {
        onDismissListener()
    }


}
