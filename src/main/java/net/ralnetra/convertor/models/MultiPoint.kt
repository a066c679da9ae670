/*
 * Holds an ordered list of points under an optional, nullable name that defaults to empty.
 */
package net.ralnetra.convertor.models

data class MultiPoint(var points: List<Point>, var name: String? = "")
