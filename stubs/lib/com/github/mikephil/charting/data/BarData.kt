// Stand-in for MPAndroidChart: not the real library; bar values, their data sets and the x labels they share.
package com.github.mikephil.charting.data

import android.graphics.Color

class BarEntry(val value: Float, val xIndex: Int)

class BarDataSet(val entries: List<BarEntry>, val label: String) {
    var color = Color.rgb(140, 234, 255)
        private set
    var isDrawValuesEnabled = true
        private set

    fun setColor(color: Int) {
        this.color = color
    }

    fun setDrawValues(enabled: Boolean) {
        isDrawValuesEnabled = enabled
    }
}

class BarData(val xVals: List<String>, val dataSets: List<BarDataSet>) {
    var groupSpace = 80f
        private set

    fun setGroupSpace(percent: Float) {
        groupSpace = percent
    }
}
