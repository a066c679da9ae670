/*
 * Enumerates the selectable basemap kinds: none, Google, OSM, satellite.
 */
package net.ralnetra.mapping.sdk

enum class Basemap {
    NONE, GOOGLE, OSM, SATELLITE
}
