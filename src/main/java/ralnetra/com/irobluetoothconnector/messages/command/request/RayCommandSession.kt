/*
 * Builds session command text for a request type fixed at construction. ADD requires init first,
 * GET needs no setup, DEL needs a name from init or setName, and any other type throws. The
 * setters validate their input and return this for chaining. rawCommand is always empty, so the
 * command text comes only from getCommandStr.
 */
package ralnetra.com.irobluetoothconnector.messages.command.request

import ralnetra.com.irobluetoothconnector.messages.command.RayCommandType
import ralnetra.com.irobluetoothconnector.messages.command.RayRequestType

class RayCommandSession(private val operatorType: RayRequestType): RayCommand(RayCommandType.SESSION) {

    private var name: String? = null
    private var split = 0
    private var interval = 0
    private var isInit = false

    fun init(splitTime: Int, interval: Int, uniqueName: String?) : RayCommandSession {
        // All checks run before any assignment, so a failure such as splitTime 25 throws
        // IllegalArgumentException and leaves earlier values unchanged.
        require(splitTime in 1..24)
        { "invalid split time" }
        require(interval in 1..60)
        { "invalid interval time" }
        // A name must be 2 to 10 characters long and contain no "..".
        require(uniqueName != null && uniqueName.length <= 10 && !uniqueName.contains("..") && uniqueName.length >= 2)
        { "invalid name" }
        this.name = uniqueName
        this.split = splitTime
        this.interval = interval
        this.isInit = true
        return this
    }

    fun setName(uniqueName: String?): RayCommandSession {
        require(uniqueName != null && uniqueName.length <= 10 && !uniqueName.contains("..") && uniqueName.length >= 2)
        { "invalid name" }
        this.name = uniqueName
        return this
    }

    /**
     * For example, ADD after init(2, 5, "abc") produces "add session 2 5 abc 1 1 1".
     */
    fun getCommandStr(): String{
        return when(operatorType){
            RayRequestType.ADD -> {
                require(isInit){ "please call init at first" }
                "add session $split $interval $name 1 1 1"
            }
            RayRequestType.GET -> {
                "get session"
            }
            RayRequestType.DEL -> {
                // name is non-null only after init or setName has succeeded.
                require(name !=null){ "invalid type found: '$operatorType'" }
                "del session $name"

            }
            else -> {
                throw IllegalArgumentException("invalid type found: '$operatorType'")
            }
        }
    }

    override val rawCommand: ByteArray
        get() = ByteArray(0)

}
