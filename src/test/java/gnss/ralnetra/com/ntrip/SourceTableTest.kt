/*
 * Checks that SourceTable keeps only the STR records of a caster's reply, in order, skipping the
 * header, the CAS line and anything after ENDSOURCETABLE.
 */
package gnss.ralnetra.com.ntrip

import org.junit.Assert.assertEquals
import org.junit.Test

class SourceTableTest {

    @Test
    fun casterReplyGivesItsMountPoints() {
        val reply = "SOURCETABLE 200 OK\r\nContent-Type: text/plain\r\n\r\n" +
                "CAS;caster.local;2101;Local;none;0;IRN;35.70;51.40\r\n" +
                "STR;TEHR;Tehran;RTCM 3.2;1004(1),1012(1);2;GPS+GLO;NET;IRN;35.70;51.40;1;0;sNTRIP;none;B;N;9600;\r\n" +
                "STR;MSHD;Mashhad;RTCM 3.0\r\n" +
                "ENDSOURCETABLE\r\n" +
                "STR;LATE;after the end;RTCM 3.2\r\n"

        val sources = SourceTable(reply).sourceList

        assertEquals(listOf("TEHR", "MSHD"), sources.map { it.name })
        assertEquals("RTCM 3.2", sources[0].format)
        assertEquals(35.70, sources[0].latitude, 0.0)
        assertEquals(51.40, sources[0].longitude, 0.0)
        // The MSHD record ends after its format field, so no latitude is given and zero is
        // expected.
        assertEquals(0.0, sources[1].latitude, 0.0)
    }
}
