package net.ralnetra.raysurvey

import com.esri.android.map.GraphicsLayer
import com.esri.android.map.MapView
import com.esri.core.symbol.TextSymbol

/** Steps the tests of the tools and the map's features share: the surveyed site on the map, and what the map draws. */
fun AppDriver.openSite() = apply {
    SurveyedSite.store()
    launch(".ui.main.ActivityMap")
}

/** The texts the map draws (labels of points, lines and areas), in the order they were drawn. */
fun AppDriver.mapLabels(): List<String> = (find("mapView") as MapView).layers.filterIsInstance<GraphicsLayer>().filter { it.isVisible }.flatMap { layer ->
    @Suppress("UNCHECKED_CAST")
    val entries = (GraphicsLayer::class.java.getDeclaredField("graphics").apply { isAccessible = true }.get(layer) as Map<Int, Any>).values
    entries.filter { e -> e.javaClass.getDeclaredField("visible").apply { isAccessible = true }.getBoolean(e) }
        .mapNotNull { e -> (e.javaClass.getDeclaredField("graphic").apply { isAccessible = true }.get(e) as com.esri.core.map.Graphic).symbol as? TextSymbol }
        .map { it.text }.filter { it.isNotEmpty() }
}

/** A seek bar dragged to [progress]. */
fun AppDriver.drag(name: String, progress: Int) = apply {
    (find(name) as android.widget.SeekBar).progress = progress
    settle()
}
