/*
 * Confirms a finished export in a bottom sheet, showing the file name, the path and an icon chosen
 * from format. When modifyResults has entries, it also shows easting, northing and csf values, a
 * title chosen from the first key, and the path of the matching result file. Share calls
 * onShareClickListener and then dismisses, OK only dismisses, and onDismiss forwards to
 * onDismissListener.
 */
package net.ralnetra.raysurvey.ui.dialogs.share

import android.view.View
import androidx.core.content.ContextCompat
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.FragmentShareBottomSheetDialogBinding
import net.ralnetra.raysurvey.ui.base.BaseBottomSheetFragment
import net.ralnetra.raysurvey.utils.round

class ShareDialogFragment constructor(
    val projectName: String = "",
    val format: String = "",
    val path: String = "",
    val modifyResults: ArrayList<Pair<String, Double>>? = null,
    val onShareClickListener: () -> Unit = {},
    val onDismissListener: () -> Unit = {},
) :
    BaseBottomSheetFragment<FragmentShareBottomSheetDialogBinding>(
        FragmentShareBottomSheetDialogBinding::inflate, false
    ) {
    override fun bindView() {
        binding.fileName.text = projectName
        binding.filePath.text = path
        binding.exportTitle.text = requireActivity().resources.getString(R.string.export_done)

        // Stays the generic project icon unless format exactly matches one of the five uppercase
        // names below, so "csv" or an empty format keeps this icon.
        var drawable = R.drawable.ic_project
        when (format) {
            "CSV" -> {
                drawable = R.drawable.ic_csv
            }

            "DXF" -> {
                drawable = R.drawable.ic_dxf
            }

            "KML" -> {
                drawable = R.drawable.ic_kml
            }

            "TXT" -> {
                drawable = R.drawable.ic_txt
            }

            "GEOJSON" -> {
                drawable = R.drawable.ic_geojson
            }
        }

        binding.btnShare.setOnClickListener {
            onShareClickListener()
            dismiss()
        }

        binding.btnOk.setOnClickListener {
            dismiss()
        }

        binding.ivFile.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                drawable
            )
        )
        // A null list and an empty list both hide the whole block.
        if (modifyResults.isNullOrEmpty()) {
            binding.layoutModify.visibility = View.GONE
        } else {
            // Only the first key is compared: if it equals the avg_x string the title is the
            // average one, and any other key gives the reference title.
            binding.modifyResultTitle.text =
                if (modifyResults[0].first == getString(R.string.avg_x))
                    getString(R.string.average_point_details)
                else
                    getString(R.string.reference_point_details)
            binding.key1.text = getString(R.string.easting)
            // Easting and northing are rounded to 6 decimals, and csf below is rounded to 12.
            binding.value1.text = modifyResults[0].second.round(6).toString()
            binding.key2.text = getString(R.string.northing)
            binding.value2.text = modifyResults[1].second.round(6).toString()
            binding.key3.text = getString(R.string.csf)
            // For path "/exports/site.csv" and format "CSV", the replace below yields
            // "/exports/site-result.txt"; every occurrence of the extension in the path is
            // replaced.
            binding.value3.text = modifyResults[2].second.round(12).toString()
            // The result file sits next to the export, named "<name>-result.txt"
            binding.modifyPath.text =
                path.replace(
                    ".${format.lowercase()}",
                    "-result.txt"
                )
        }
    }

    override fun onDismiss() {
        onDismissListener()
    }
}
