/*
 * Lists the raster layers of the main map view as checkboxes that switch each layer's visibility,
 * or shows an empty-state panel instead. onViewCreated attaches an empty adapter first. It stops
 * early if there is no map view, if raster loading is turned off in Prefs, or if the map view
 * reports no raster layers. Each of the last two checks fills the empty-state panel itself before
 * it returns false. A long press on a row makes that layer visible, zooms to it and finishes the
 * host activity.
 */
package net.ralnetra.raysurvey.ui.layers

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.items.ItemCheckBox
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.FragmentRasterBinding
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.ui.base.BaseFragment
import net.ralnetra.raysurvey.utils.Prefs

class RasterFragment :
    BaseFragment<FragmentRasterBinding>(FragmentRasterBinding::inflate) {

    /**
     * Read once, when the fragment is constructed. If MapManager has no instance or no map view at
     * that moment, this stays null and the list stays empty.
     */
    private val mapView = MapManager.instance?.mainMapView
    /**
     * existRasterFile replaces this list with the names that the map view reports.
     */
    private var rasters: ArrayList<String> = arrayListOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is attached before any early return, so the recycler always has one, even
        // when the empty-state panel is shown.
        val rasterAdapter = DataAdapter()
        binding.rasterRecycler.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = rasterAdapter
        }

        if (mapView == null) return
        if (!isLoadRasterFileEnable()) return
        if (!existRasterFile()) return

        // Each row starts checked according to the layer's current visibility. Toggling it writes
        // the new state back to the map view.
        for (raster in rasters) {
            val rasterCheckBox = ItemCheckBox(
                title = raster,
                isChecked = mapView.isRasterLayerVisible(raster)
            )
            rasterCheckBox.setListener { _, isChecked ->
                mapView.setRasterLayerVisible(raster, isChecked)
            }
            rasterCheckBox.setLongClickListener {
                mapView.setRasterLayerVisible(raster, true)
                mapView.zoomToRasterLayer(raster)

                // Closes the host activity after the zoom. The true that follows marks the long
                // press as consumed.
                requireActivity().finish()

                true
            }
            rasterCheckBox.caption = requireContext().getString(R.string.hold_to_zoom)
            rasterAdapter.addItem(rasterCheckBox)

        }
    }

    /**
     * When the LOAD_RASTER_FILES preference is false, the panel shows a close icon and two
     * captions about the disabled setting, and the false result stops onViewCreated.
     */
    private fun isLoadRasterFileEnable(): Boolean {
        val isEnable = Prefs.getBoolean("LOAD_RASTER_FILES")
        if (!isEnable) {
            binding.emptyDirectory.apply {
                root.visibility = View.VISIBLE
                icon.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_close
                    )
                )
                caption1.text = resources.getString(R.string.load_raster_files_disable)
                caption2.text = resources.getString(R.string.go_to_setting_and_activate_it)
            }
        }

        return isEnable
    }

    private fun existRasterFile(): Boolean {
        mapView?.let { rasters = it.getRasterLayerNames() }

        // With no layers, the panel shows the raster icon and puts the raster folder path in
        // caption2. caption1 is left as the layout sets it.
        if (rasters.size == 0) {
            binding.emptyDirectory.apply {
                root.visibility = View.VISIBLE
                icon.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_load_raster_file
                    )
                )
                caption2.text = FileUtil.getRasterLayersPath()
            }
        }

        return rasters.size != 0
    }
}
