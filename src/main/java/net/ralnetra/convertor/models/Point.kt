/*
 * Stores one point's x, y and height with optional name, attributes and grouping; only quickCode
 * and groupName can be reassigned.
 */
package net.ralnetra.convertor.models

data class Point(
    val x: Double,
    val y: Double,
    val height: Double,
    val name: String? = "",
    val customAttributes: HashMap<String, String>? = null,
    var quickCode: String? = null,
    var groupName: String? = null,
)
