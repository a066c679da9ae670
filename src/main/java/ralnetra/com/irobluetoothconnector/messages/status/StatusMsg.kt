/*
 * Serializable base class that holds the type code each subclass passes in.
 */
package ralnetra.com.irobluetoothconnector.messages.status

import java.io.Serializable

abstract class StatusMsg(type: Int): Serializable {
    val type: Int

    init {
        this.type = type
    }
}
