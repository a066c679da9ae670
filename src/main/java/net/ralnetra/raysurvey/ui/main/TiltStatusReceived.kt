/*
 * Pairs a received TiltStatus with an isValid flag in one immutable value.
 */
package net.ralnetra.raysurvey.ui.main

import ralnetra.com.irobluetoothconnector.messages.tilt.TiltStatus

data class TiltStatusReceived(
    val isValid: Boolean,
    val status: TiltStatus
)
