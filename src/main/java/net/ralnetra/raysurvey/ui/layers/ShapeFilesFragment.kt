/*
 * Lists the shape layers of the main map view as checkboxes that switch each layer's visibility,
 * or shows an empty-state panel. onViewCreated attaches an empty adapter and then returns early if
 * there is no map view, if shape loading is turned off in Prefs, or if there are no shape layers.
 * The two helper checks fill the panel before they return false. A long press shows the layer,
 * zooms to it and finishes the host activity. Unlike the raster tab, a disabled setting also hides
 * every shape layer on the map.
 */
package net.ralnetra.raysurvey.ui.layers

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import net.obnevik.ui.DataAdapter
import net.obnevik.ui.items.ItemCheckBox
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.FragmentShapeFilesBinding
import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.manager.MapManager
import net.ralnetra.raysurvey.ui.base.BaseFragment
import net.ralnetra.raysurvey.utils.Prefs

class ShapeFilesFragment :
    BaseFragment<FragmentShapeFilesBinding>(FragmentShapeFilesBinding::inflate) {

    /**
     * Read once, at construction. A missing MapManager instance or map view leaves this null, so
     * onViewCreated returns with an empty list.
     */
    private val mapView = MapManager.instance?.mainMapView
    /**
     * existShapeFile appends names to this list without clearing it first.
     */
    private var shapes: ArrayList<String> = arrayListOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val shapeAdapter = DataAdapter()
        binding.shapeFileRecycler.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = shapeAdapter
        }

        if (mapView == null) return
        if (!isLoadShapeFileEnable()) return
        if (!existShapeFile()) return

        for (shape in shapes) {
            val shapeCheckBox = ItemCheckBox(
                title = shape
            )
            // The initial checked state is set before the listener is attached, so it cannot
            // trigger setShapeLayerVisible.
            shapeCheckBox.apply {
                setChecked(mapView.isShapeLayerVisible(shape))
                caption = (requireContext().getString(R.string.hold_to_zoom))
                setLongClickListener {
                    mapView.setShapeLayerVisible(shape, true)
                    mapView.zoomToShapeLayer(shape)

                    // Closes the host activity once the layer is shown and zoomed. The true that
                    // follows consumes the long press.
                    requireActivity().finish()
                    true
                }
                setListener { _, isChecked ->
                    mapView.setShapeLayerVisible(shape, isChecked)
                }
            }
            shapeAdapter.addItem(shapeCheckBox)
        }
    }

    private fun isLoadShapeFileEnable(): Boolean {
        val isEnable = Prefs.getBoolean("LOAD_SHAPE_FILES")
        if (!isEnable) {
            // Hides every shape layer on the map view each time this check runs with the setting
            // off. The raster tab does not do this.
            mapView?.setAllShapeLayerVisible(false)
            binding.emptyDirectory.apply {
                root.visibility = View.VISIBLE
                icon.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_close
                    )
                )
                caption1.text = resources.getString(R.string.load_shape_files_disable)
                caption2.text = resources.getString(R.string.go_to_setting_and_activate_it)
            }
        }

        return isEnable
    }

    private fun existShapeFile(): Boolean {
        // Copies each name from getAllShapeLayers into shapes. A null map view or a null result
        // adds nothing.
        mapView?.getAllShapeLayers()?.forEach {
            shapes.add(it)
        }

        // With no names, the panel shows the shape-file icon and puts the shape folder path in
        // caption2. caption1 keeps the value from the layout.
        if (shapes.size == 0) {
            binding.emptyDirectory.apply {
                root.visibility = View.VISIBLE
                icon.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_load_shape_file
                    )
                )
                caption2.text = FileUtil.getShapeLayersPath()
            }
        }

        return shapes.size != 0
    }
}
