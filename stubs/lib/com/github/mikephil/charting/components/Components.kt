// Stand-in for MPAndroidChart: not the real library; the axis and legend settings a chart draws with.
package com.github.mikephil.charting.components

import android.graphics.Color

open class ComponentBase {
    var isEnabled = true
    var textColor = Color.BLACK
    var textSize = 10f
}

class YAxis : ComponentBase()

class XAxis : ComponentBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var position = XAxisPosition.TOP
    var spaceBetweenLabels = 4
        private set

    fun setSpaceBetweenLabels(characters: Int) {
        spaceBetweenLabels = characters
    }
}

class Legend : ComponentBase() {
    enum class LegendPosition { RIGHT_OF_CHART_INSIDE, BELOW_CHART_LEFT }

    var position = LegendPosition.BELOW_CHART_LEFT
}
