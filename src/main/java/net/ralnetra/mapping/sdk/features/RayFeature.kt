/*
 * Sealed base for map features: each subclass reports its kind through getType and shares an id,
 * attributes, label and graphic ID.
 */
package net.ralnetra.mapping.sdk.features

import java.util.Properties

sealed class RayFeature(
        private var id: Long = -1L
) {
    var attributes: Properties? = null
    private var label: String? = null
    private var graphicID:Int=-1

    fun getId() = id
    fun getLabel() = label
    fun setLabel(label: String?) { this.label = label }
    fun setGraphicID(graphicID: Int) { this.graphicID = graphicID }

    enum class FeatureType {
        POINT,POLYLINE,POLYGON
    }

    abstract fun getType(): FeatureType
}
