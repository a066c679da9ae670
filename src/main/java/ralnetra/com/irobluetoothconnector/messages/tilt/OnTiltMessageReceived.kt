/*
 * Callback contract for decoded tilt messages, with one method per kind of report, plus
 * TiltStatHolder, a mutable holder for the same fields that onTiltStatusReceived passes.
 */
package ralnetra.com.irobluetoothconnector.messages.tilt

interface OnTiltMessageReceived {
    fun onTiltDataReceived(values: TiltValues)
    fun onTiltIsDisable()
    fun onTiltStatusReceived(isValid: Boolean, status: TiltStatus, calibrationStat: Int, height: Float, error: Int)
    fun onTiltCmdResponseReceived(isSuccess: Boolean)

    class TiltStatHolder(var isValid: Boolean, var status: TiltStatus, var calibrationStat: Int, var antH: Float, var error: Int)
}
