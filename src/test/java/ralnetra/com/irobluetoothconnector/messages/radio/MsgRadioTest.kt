/*
 * Builds radio config replies from a 5-byte head (protocol at index 2, spacing at index 4) and two
 * 11-byte, NUL-padded frequency fields. It checks that protocol 5 with spacing 2 parses as CONFIG,
 * while spacing 3, or protocol 6 with spacing 1, gives INVALID. It then checks the byte layout of
 * a channel command.
 */
package ralnetra.com.irobluetoothconnector.messages.radio

import org.junit.Assert.assertEquals
import org.junit.Test

class MsgRadioTest {
    @Test
    fun aConfigReplyWithAnUnknownSpacingOrProtocolIsNotAConfig() {
        fun reply(protocol: Int, spacing: Int) = byteArrayOf(1, 1, protocol.toByte(), 0, spacing.toByte()) +
                "435.125".toByteArray().copyOf(11) + "435.125".toByteArray().copyOf(11)
        assertEquals(RadioMessageType.CONFIG, MsgRadio(reply(5, 2)).type)
        assertEquals("435.125", MsgRadio(reply(5, 2)).channelFreqTx)
        assertEquals(RadioMessageType.INVALID, MsgRadio(reply(5, 3)).type)
        assertEquals(RadioMessageType.INVALID, MsgRadio(reply(6, 1)).type)
        // A channel goes out as spacing, then each frequency as NUL-ended text.
        assertEquals(listOf(0x17, 1) + "436.25".map { it.code } + 0 + "436.25".map { it.code } + 0,
            MsgRadio.createChannelCMD(1, "436.25", "436.25").map { it.toInt() })
    }
}
