/*
 * Builds an A6A6 text message with DataParser.createData, carrying one argument packed by
 * SSPProtocol in the "(is)" form, and pads it with zeros to 512 bytes. The parser must return the
 * logic ID and the argument values. A second parse on the same parser, of a message with no
 * arguments, must leave an empty data array rather than the previous argument.
 */
package com.neusoft.parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.neusoft.ssp.protocol.SSPProtocol;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "A6A6" head-unit text messages and their typed arguments. */
@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

    @Test
    public void messageIsBuiltAndReadBackWithItsValues() throws Exception {
        SSPProtocol ssp = SSPProtocol.getInstance();
        // "(is)" packs an int and a string; here 1 and the MAC address come back as {1,
        // "00:11:22:33:44:55"}.
        String arg = ssp.getStr_x64(ssp.sspDataNewBaseType_x64("(is)", 1, "00:11:22:33:44:55"));
        String text = DataParser.createData(0, "QDRIVE_ASSISTANT", "BT_AUTO_CONNECTED", new String[] {arg});
        // the car pads the payload with zeros to whole blocks
        byte[] padded = new byte[512];
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, padded, 0, bytes.length);

        DataParser parser = new DataParser();
        // The trailing zeros must not end up in the last field or the argument.
        parser.parse(padded);
        assertEquals("BT_AUTO_CONNECTED", parser.getLogicID());
        assertArrayEquals(new Object[] {1, "00:11:22:33:44:55"}, ssp.sspDataGetBaseType_x64(parser.getData()[0], "(is)"));

        parser.parse(DataParser.createData(0, "QDRIVE_ASSISTANT", "COMPARE_OK").getBytes(StandardCharsets.UTF_8));
        assertEquals("COMPARE_OK", parser.getLogicID());
        assertEquals(0, parser.getData().length);
    }
}
