/*
 * Holds a radio's editable configuration and turns a channel-spacing code into a display label.
 * Equality and hashing both use all six fields, so two configs match only when every setting and
 * both frequency strings are equal.
 */
package ralnetra.com.irobluetoothconnector.messages.radio

import java.util.Objects
import ralnetra.com.irobluetoothconnector.messages.radio.RadioConstValues.Companion.SPACING_12

data class RadioConfig(
        var fecEnable: Boolean,
        var radioProtocol: Int,
        var repeatEnable: Boolean,
        var channelSpacing: Int,
        var channelFreqTx: String,
        var channelFreqRx: String
){
    companion object {
        fun getChannelSpacingAsString(channelSpacing: Int): String {
            // Only SPACING_12 gives "12.5kHz"; any other code, whether SPACING_25 or an invalid
            // one, gives "25kHz". So 1 → "12.5kHz", while 2 or 7 → "25kHz".
            return if (channelSpacing == SPACING_12) "12.5kHz" else "25kHz"
        }
    }


    fun getChannelSpacingAsString(): String{
        return getChannelSpacingAsString(channelSpacing)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as RadioConfig

        if (repeatEnable != other.repeatEnable) return false
        if (fecEnable != other.fecEnable) return false
        if (radioProtocol != other.radioProtocol) return false
        if (channelSpacing != other.channelSpacing) return false
        if (channelFreqTx != other.channelFreqTx) return false
        if (channelFreqRx != other.channelFreqRx) return false

        return true
    }

    /**
     * Uses the same six fields as equals, so equal configs hash alike. Because the fields are var,
     * changing one while the config is a hash key changes its hash.
     */
    override fun hashCode(): Int {
        return Objects.hash(radioProtocol, repeatEnable, fecEnable, channelSpacing, channelFreqTx, channelFreqRx)
    }
}
