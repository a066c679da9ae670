/*
 * Lists antenna models, each with a display title and a key that is matched against serial text.
 */
package ralnetra.com.irobluetoothconnector.messages.devstat

enum class AntennaTypes(
        val title: String,
        val key: String
) {

    IRO_G3B("IRO", ""),

    RAYMAX_R1("RayMax-B", "R1"),

    RAYMAX_R3("RayMax-P", "R3"),

    RAYMAX_R4("RayMax-Plus", "R4"),

    RAYMAX_R5("RayMax-U", "R5")
}
