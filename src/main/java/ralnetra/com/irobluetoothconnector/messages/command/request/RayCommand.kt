/*
 * Pairs a fixed command category with raw bytes that each subclass provides.
 */
package ralnetra.com.irobluetoothconnector.messages.command.request

import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType

/**
 * Base class for ray commands.
 */
abstract class RayCommand(val commandType:RayCommandType){
    abstract val rawCommand: ByteArray
}
