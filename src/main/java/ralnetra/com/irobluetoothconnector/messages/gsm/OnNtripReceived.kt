/*
 * Callbacks that receive each parsed NTRIP data, SIM status, event and source table message.
 */
package ralnetra.com.irobluetoothconnector.messages.gsm

interface OnNtripReceived {
    fun onNtripData(ntripData: MsgNtripData)
    fun onSimStatus(simStatus: MsgSIMStatus)
    fun onNtripEvent(ntripEvent: MsgNtripEvent)
    fun onSourceTable(sourceTable: MsgNtripSourceTable)
}
