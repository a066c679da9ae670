/*
 * Shows a dialog where the user picks one of four basemaps, switches the point, line and area
 * layers on or off, and chooses which attribute labels points and which labels lines and areas.
 * onCreate reads the current values from Prefs, builds the spinners and paints the cards to match.
 * Card taps then change only the dialog's own fields and colours, and nothing is stored until
 * Apply. Apply writes every value back to Prefs, hands them to onApply and closes the dialog,
 * while Cancel closes it without writing anything.
 */
package net.ralnetra.raysurvey.views

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import net.ralnetra.mapping.sdk.Basemap
import net.ralnetra.raysurvey.R
import net.ralnetra.raysurvey.databinding.MapSettingsMenuBinding
import net.ralnetra.raysurvey.utils.Prefs

/**
 * onApply is a var, so the callback can be swapped after construction. It fires only from the
 * Apply button, after the values are stored in Prefs, and receives the basemap as a Basemap enum
 * name, the three layer flags, and the two label strings.
 */
class MapSettingsDialog(
    private val mContext: Context,
    themeResId: Int = R.style.DialogTheme,
    var onApply: (
        basemapName: String,
        showPoints: Boolean,
        showLines: Boolean,
        showAreas: Boolean,
        pointLabel: String,
        lineAreaLabel: String,
    ) -> Unit
) : CoreDialog(mContext, themeResId), View.OnClickListener {
    /**
     * Inflated in onCreate, so the set*Card helpers and onClick must not run before onCreate has
     * run.
     */
    private lateinit var binding: MapSettingsMenuBinding

    /**
     * Holds the basemap chosen in the dialog as a Basemap enum name, and it is stored only when
     * Apply is pressed. It is lateinit and first assigned in onCreate.
     */
    private lateinit var basemapName: String
    /**
     * The true initial values are replaced in onCreate by the stored flags, which also default to
     * true.
     */
    private var drawPoint = true
    private var drawLine = true
    private var drawArea = true
    /**
     * The spinners show these arrays directly, and Apply stores the entry at the spinner's
     * position, so each stored label must be one of these strings.
     */
    private val pointLabels = arrayOf("name", "code", "height", "description", "quick code", "none")
    private val lineAreaLabels = arrayOf("name", "none")

    /**
     * These getters read Prefs on every access instead of caching a value. In onCreate they give
     * the stored label, and at Apply they are read after the new labels have been written.
     */
    private val pointLabel: String get() = Prefs.getString("LABEL_KEY", "name")
    private val lineAreaLabel: String
        get() = Prefs.getString(
            "LABEL_LINE_AREA_KEY",
            "name"
        )

    /**
     * The steps run in a fixed order: the binding is inflated and set as content, the state is
     * read from Prefs, the spinners get adapters and selections, the cards are painted, and only
     * then are the click listeners attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MapSettingsMenuBinding.inflate(layoutInflater)
        this.window?.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(binding.root)
        // Each missing key falls back to a default: the GOOGLE basemap and all three layers
        // switched on.
        basemapName = Prefs.getString("BASEMAP_KEY", Basemap.GOOGLE.name)
        drawPoint = Prefs.getBoolean("KEY_POINT_LAYER", true)
        drawLine = Prefs.getBoolean("KEY_LINE_LAYER", true)
        drawArea = Prefs.getBoolean("KEY_AREA_LAYER", true)

        // The adapters take the label arrays in their own order, so a spinner position and an
        // array index point to the same label.
        val pointLabelAdapter =
            ArrayAdapter(mContext, R.layout.support_simple_spinner_dropdown_item, pointLabels)
        val lineAreaLabelAdapter = ArrayAdapter(
            mContext, R.layout.support_simple_spinner_dropdown_item, lineAreaLabels
        )
        binding.spinnerPointLabel.adapter = pointLabelAdapter
        binding.spinnerLineAreaLabel.adapter = lineAreaLabelAdapter

        // indexOf gives the position of the stored label in its array, for example "height" is 2.
        // It gives -1 when the stored string is not one of the entries.
        binding.spinnerPointLabel.setSelection(pointLabels.indexOf(pointLabel))
        binding.spinnerLineAreaLabel.setSelection(lineAreaLabels.indexOf(lineAreaLabel))

        // This paints the cards for the stored state. A basemap name that matches no Basemap entry
        // leaves every basemap card in its existing colour.
        setBaseMapCard(basemapName)
        setPointCard(drawPoint)
        setLineCard(drawLine)
        setAreaCard(drawArea)

        // The dialog is the single listener for all nine views, and onClick tells them apart by
        // comparing references against the binding.
        binding.googleCard.setOnClickListener(this)
        binding.osmCard.setOnClickListener(this)
        binding.satelliteCard.setOnClickListener(this)
        binding.noneCard.setOnClickListener(this)

        binding.pointCard.setOnClickListener(this)
        binding.lineCard.setOnClickListener(this)
        binding.areaCard.setOnClickListener(this)

        binding.btnApply.setOnClickListener(this)
        binding.btnCancel.setOnClickListener(this)
    }

    /**
     * Selected uses the selected_card background with a white icon, and unselected uses
     * unselected_card with unslected_layer_color. setLineCard and setAreaCard below use the same
     * two colour pairs for their own card and icon.
     */
    private fun setPointCard(selected: Boolean) {
        if (selected) {
            binding.pointCard.setCardBackgroundColor(
                ContextCompat.getColor(
                    (mContext),
                    R.color.selected_card
                )
            )
            binding.ivPoint.setColorFilter(
                ContextCompat.getColor(
                    context, R.color.white
                ), PorterDuff.Mode.SRC_IN
            )
        } else {
            binding.pointCard.setCardBackgroundColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.unselected_card
                )
            )
            binding.ivPoint.setColorFilter(
                ContextCompat.getColor(
                    context, R.color.unslected_layer_color
                ), PorterDuff.Mode.SRC_IN
            )
        }
    }

    private fun setLineCard(selected: Boolean) {
        if (selected) {
            binding.lineCard.setCardBackgroundColor(
                ContextCompat.getColor(
                    (mContext),
                    R.color.selected_card
                )
            )
            binding.ivLine.setColorFilter(
                ContextCompat.getColor(
                    context, R.color.white
                ), PorterDuff.Mode.SRC_IN
            )
        } else {
            binding.lineCard.setCardBackgroundColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.unselected_card
                )
            )
            binding.ivLine.setColorFilter(
                ContextCompat.getColor(
                    context, R.color.unslected_layer_color
                ), PorterDuff.Mode.SRC_IN
            )
        }
    }

    private fun setAreaCard(selected: Boolean) {
        if (selected) {
            binding.areaCard.setCardBackgroundColor(
                ContextCompat.getColor(
                    (mContext),
                    R.color.selected_card
                )
            )
            binding.ivArea.setColorFilter(
                ContextCompat.getColor(
                    context, R.color.white
                ), PorterDuff.Mode.SRC_IN
            )
        } else {
            binding.areaCard.setCardBackgroundColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.unselected_card
                )
            )
            binding.ivArea.setColorFilter(
                ContextCompat.getColor(
                    context, R.color.unslected_layer_color
                ), PorterDuff.Mode.SRC_IN
            )
        }
    }

    /**
     * The parameter shadows the field, so this.basemapName is needed to write the field. Only the
     * four Basemap names are matched, and any other string changes neither the field nor any card.
     */
    private fun setBaseMapCard(basemapName: String) {
        if (basemapName == Basemap.GOOGLE.name) {
            this.basemapName = Basemap.GOOGLE.name
            setGoogleCard()
        } else if (basemapName == Basemap.OSM.name) {
            this.basemapName = Basemap.OSM.name
            setOsmCard()
        } else if (basemapName == Basemap.SATELLITE.name) {
            this.basemapName = Basemap.SATELLITE.name
            setSatelliteCard()
        } else if (basemapName == Basemap.NONE.name) {
            this.basemapName = Basemap.NONE.name
            setNoneCard()
        }
    }

    /**
     * Each of the four card painters sets all four basemap cards, giving the chosen one
     * selected_card and the rest unselected_card, so exactly one card looks selected after any
     * call.
     */
    private fun setGoogleCard() {
        binding.googleCard.setCardBackgroundColor(
            ContextCompat.getColor(
                (mContext), R.color.selected_card
            )
        )
        binding.osmCard.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext, R.color.unselected_card
            )
        )
        binding.satelliteCard.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext, R.color.unselected_card
            )
        )
        binding.noneCard.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext, R.color.unselected_card
            )
        )
    }

    private fun setOsmCard() {
        binding.googleCard.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext, R.color.unselected_card
            )
        )
        binding.osmCard.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext, R.color.selected_card
            )
        )
        binding.satelliteCard.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext, R.color.unselected_card
            )
        )
        binding.noneCard.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext, R.color.unselected_card
            )
        )
    }

    private fun setSatelliteCard() {
        binding.googleCard.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext, R.color.unselected_card
            )
        )
        binding.osmCard.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext, R.color.unselected_card
            )
        )
        binding.satelliteCard.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext, R.color.selected_card
            )
        )
        binding.noneCard.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext, R.color.unselected_card
            )
        )
    }

    private fun setNoneCard() {
        binding.googleCard.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext, R.color.unselected_card
            )
        )
        binding.osmCard.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext, R.color.unselected_card
            )
        )
        binding.satelliteCard.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext, R.color.unselected_card
            )
        )
        binding.noneCard.setCardBackgroundColor(
            ContextCompat.getColor(
                mContext, R.color.selected_card
            )
        )
    }

    /**
     * Basemap cards act as a single choice among four, layer cards toggle on and off, and only
     * Apply stores anything. Because a basemap or layer tap changes only fields and colours,
     * Cancel throws those changes away.
     */
    override fun onClick(v: View) {
        if (v == binding.googleCard) {
            basemapName = Basemap.GOOGLE.name
            setGoogleCard()
        } else if (v == binding.osmCard) {
            basemapName = Basemap.OSM.name
            setOsmCard()
        } else if (v == binding.satelliteCard) {
            basemapName = Basemap.SATELLITE.name
            setSatelliteCard()
        } else if (v == binding.noneCard) {
            basemapName = Basemap.NONE.name
            setNoneCard()
        } else if (v == binding.pointCard) {
            // The flag is flipped first, so the painting below shows the new state. For example,
            // true becomes false, and the card turns unselected_card with an unslected_layer_color
            // icon. setPointCard then repaints both the card and the icon from that flag.
            drawPoint = !drawPoint
            if (drawPoint) {
                binding.ivPoint.setColorFilter(
                    ContextCompat.getColor(
                        context, R.color.white
                    ), PorterDuff.Mode.SRC_IN
                )
            } else {
                binding.ivPoint.setColorFilter(
                    ContextCompat.getColor(
                        context, R.color.unslected_layer_color
                    ), PorterDuff.Mode.SRC_IN
                )
            }
            setPointCard(drawPoint)
        } else if (v == binding.lineCard) {
            // Works the same way as the point toggle, for the line layer and its card.
            drawLine = !drawLine
            if (drawLine) {
                binding.ivLine.setColorFilter(
                    ContextCompat.getColor(
                        context, R.color.white
                    ), PorterDuff.Mode.SRC_IN
                )
            } else {
                binding.ivLine.setColorFilter(
                    ContextCompat.getColor(
                        context, R.color.unslected_layer_color
                    ), PorterDuff.Mode.SRC_IN
                )
            }
            setLineCard(drawLine)
        } else if (v == binding.areaCard) {
            // Works the same way as the point toggle, for the area layer and its card.
            drawArea = !drawArea
            if (drawArea) {
                binding.ivArea.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    ), PorterDuff.Mode.SRC_IN
                )
            } else {
                binding.ivArea.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.unslected_layer_color
                    ), PorterDuff.Mode.SRC_IN
                )
            }
            setAreaCard(drawArea)
        } else if (v == binding.btnApply) {
            // The basemap is written as the enum name, the same form that onCreate compares
            // against Basemap.*.name when it reads the key back.
            Prefs.putString("BASEMAP_KEY", basemapName)
            // The spinner's selection is used as an index into the label array, so the spinner's
            // items must stay in the array's order.
            Prefs.putString("LABEL_KEY", pointLabels[binding.spinnerPointLabel.selection])
            Prefs.putString(
                "LABEL_LINE_AREA_KEY",
                lineAreaLabels[binding.spinnerLineAreaLabel.selection]
            )
            Prefs.putBoolean("KEY_POINT_LAYER", drawPoint)
            Prefs.putBoolean("KEY_LINE_LAYER", drawLine)
            Prefs.putBoolean("KEY_AREA_LAYER", drawArea)
            // pointLabel and lineAreaLabel are read again from Prefs here, after the putString
            // calls above, so the callback gets the values held under those keys.
            onApply(
                basemapName,
                drawPoint,
                drawLine,
                drawArea,
                pointLabel,
                lineAreaLabel
            )
            // The dialog is dismissed only after the prefs are written and the callback has
            // returned.
            dismiss()
        } else if (v == binding.btnCancel) {
            // Cancel only dismisses, so any card toggles or spinner changes are dropped, and Prefs
            // keeps its earlier values.
            dismiss()
        }
    }
}
