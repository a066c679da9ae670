/*
 * Callbacks a listener implements to receive a radio's power state, transmit status and
 * configuration.
 */
package ralnetra.com.irobluetoothconnector.messages.radio

interface OnRadioMessageReceived {

    fun onRadioPowerReceived(isPowerOn:Boolean)

    fun onRadioStatusReceived(transmitStatus:Int)

    fun onRadioConfigReceived(config:RadioConfig)

}
