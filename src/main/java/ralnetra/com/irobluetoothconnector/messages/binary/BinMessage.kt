/*
 * Declares an abstract type with no members or constructor parameters.
 */
package ralnetra.com.irobluetoothconnector.messages.binary

abstract class BinMessage
