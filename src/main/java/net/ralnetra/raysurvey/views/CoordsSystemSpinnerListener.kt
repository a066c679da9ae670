/*
 * Reacts to a coordinate-system spinner choice by changing the titles and action listeners of the
 * x, y and z items in an open dialog. When the choice switches between the lon/lat mode (0) and
 * the easting/northing mode (1), it also rewrites the typed x and y values in the new system. The
 * shared isUtm reference records which of these two modes was last applied, so values are
 * converted once per switch. Position 2 leaves that flag alone and clears the fields instead. Each
 * branch ends by notifying the dialog adapter so the changed items are redrawn.
 */
package net.ralnetra.raysurvey.views

import android.content.Context
import kotlin.jvm.internal.Ref
import net.obnevik.ui.CustomDialog
import net.obnevik.ui.items.ItemTrimmedEditText
import net.ralnetra.mapping.sdk.UTMZone
import net.ralnetra.mapping.sdk.arc10.MapUtils
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.storage.StorageManager
import net.ralnetra.raysurvey.utils.StringFormatUtils
import net.ralnetra.raysurvey.utils.toDoubleOrZero

internal class CoordsSystemSpinnerListener(
        private val mapUtil: MapUtils,
        private val xCoordsEditText: ItemTrimmedEditText,
        private val yCoordsEditText: ItemTrimmedEditText,
        private val storage: StorageManager,
        private val isUtm: Ref.BooleanRef,
        private val context: Context,
        private val zCoordsEditText: ItemTrimmedEditText,
        private val dialog: CustomDialog
) : Function2<Int, Long, Unit> {
    override fun invoke(position: Int, id: Long) {
        // Both projections are computed before the branch is chosen, so they run for every
        // position, including 2, where neither is used. This one targets the WGS84 wkid from
        // UTMZone.
        val converted4326 = mapUtil.project(xCoordsEditText.text.toDoubleOrZero(),
                yCoordsEditText.text.toDoubleOrZero(),
                storage.project.spatialReference, UTMZone.WGS84.wkid)
        val converted = mapUtil.project(xCoordsEditText.text.toDoubleOrZero(),
                yCoordsEditText.text.toDoubleOrZero(),
                storage.project.spatialReference)
        when (position) {
            0 -> { // Lon lat and DSM
                // Converts only when both fields hold text. Otherwise only the mode flag, the
                // titles and the action listeners change.
                if (!isUtm.element && xCoordsEditText.text.isNotEmpty() && yCoordsEditText.text.isNotEmpty()) {
                    xCoordsEditText.text = StringFormatUtils.getString(converted4326.x, 8)
                    yCoordsEditText.text = StringFormatUtils.getString(converted4326.y, 8)
                }
                // The flag is set after the conversion check, so choosing 0 again sees true and
                // leaves the values alone; a later choice of 1 converts them back.
                isUtm.element = true
                xCoordsEditText.title = context.getString(R.string.longitude)
                yCoordsEditText.title = context.getString(R.string.latitude)
                zCoordsEditText.title = context.getString(R.string.height)
                // Only lon/lat mode attaches the DSM action listener to x and y; positions 1 and 2
                // remove it.
                xCoordsEditText.actionListener = Utils.newDsmActionListener
                yCoordsEditText.actionListener = Utils.newDsmActionListener
                dialog.adapter.notifyDataSetChanged()
            }
            1 -> { // UTM coords
                // Converts only if mode 0 was the last one applied, using the three-argument
                // projection computed above.
                if (isUtm.element && xCoordsEditText.text.isNotEmpty() && yCoordsEditText.text.isNotEmpty()) {
                    xCoordsEditText.text = StringFormatUtils.getString(converted.x, 3)
                    yCoordsEditText.text = StringFormatUtils.getString(converted.y, 3)
                }
                isUtm.element = false
                xCoordsEditText.title = context.getString(R.string.easting)
                yCoordsEditText.title = context.getString(R.string.northing)
                zCoordsEditText.title = context.getString(R.string.height)
                xCoordsEditText.actionListener = null
                yCoordsEditText.actionListener = null
                dialog.adapter.notifyDataSetChanged()
            }
            2 -> { // xy coords
                xCoordsEditText.title = context.getString(R.string.x_coordinate)
                yCoordsEditText.title = context.getString(R.string.y_coordinate)
                zCoordsEditText.title = context.getString(R.string.z_coordinate)
                xCoordsEditText.actionListener = null
                yCoordsEditText.actionListener = null
                // The fields are cleared rather than converted, and isUtm is left unchanged. A
                // later choice of 0 or 1 then finds blank fields and skips the conversion.
                xCoordsEditText.text = ""
                yCoordsEditText.text = ""
                dialog.adapter.notifyDataSetChanged()
            }
        }
    }
}
