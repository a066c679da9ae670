/*
 * Callback interface that receives an android.location.Location whenever onLocationChanged is
 * invoked.
 */
package net.ralnetra.mapping.sdk

import android.location.Location

interface DeviceLocation {

    fun onLocationChanged(location: Location)

}
