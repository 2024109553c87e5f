/*
 * Checks the bytes a record becomes when written for the date axis type. Each test builds a
 * record, writes it through one helper into memory and compares the result with hand-built bytes,
 * read little-endian where a size takes more than one byte. One more test checks the 24-bit serial
 * encoding. Shared application state is cleared after every test.
 */
package app.chunk.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.axis.DateAxisType;
import app.chunk.Chunk;
import app.chunk.ChunkRegistry;
import app.chunk.records.AreaRecord;
import app.chunk.records.ByteArrayRecord;
import app.device.type.ScannerModel;

import org.junit.After;
import eu.alvavan.easyscan.AppReset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Date;

/** The .zbn record framing: a two-byte id, the content size, then the content. */
@RunWith(RobolectricTestRunner.class)
public class ChunkWriterTest {

    @After
    public void tearDown() {
        AppReset.clear();
    }

    /**
     * Writes one record with the writer the registry returns for DateAxisType and returns exactly
     * the bytes produced, with nothing around them.
     */
    private static byte[] write(Chunk<Date, Date> record) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ChunkRegistry.createReader(DateAxisType.INSTANCE).write(out, record);
        return out.toByteArray();
    }

    @Test
    public void shortRecordHasIdTwoByteSizeAndContent() throws Exception {
        AreaRecord<Date, Date> area = new AreaRecord<>();
        area.areaNo = 1;
        area.setArea("DEFAULT");
        // Size 9 is one byte for areaNo, plus one length byte, plus the seven name bytes. The name
        // goes out as 'Default' although 'DEFAULT' was set.
        byte[] expected = {'S', 'P', 9, 0, 1, 7, 'D', 'e', 'f', 'a', 'u', 'l', 't'};
        assertArrayEquals(expected, write(area));
    }

    @Test
    public void aNameWithALetterOutsideLatin1IsWrittenWithoutTrailingZeros() throws Exception {
        AreaRecord<Date, Date> area = new AreaRecord<>();
        area.areaNo = 1;
        area.setArea("Plze\u0148");
        // the encoder skips the letter that ISO-8859-1 lacks; only the encoded bytes follow the length
        byte[] expected = {'S', 'P', 6, 0, 1, 4, 'P', 'l', 'z', 'e'};
        assertArrayEquals(expected, write(area));
    }

    @Test
    public void contentAbove65535BytesGetsLowerCaseIdAndFourByteSize() throws Exception {
        ByteArrayRecord<Date, Date> image = new ByteArrayRecord<>();
        image.data = new byte[70000];
        Arrays.fill(image.data, (byte) 7);
        // 70000 does not fit a two-byte size, so the id starts lower-case and the size takes four
        // little-endian bytes. The last content byte shows that the whole fill was written.
        ByteBuffer bytes = ByteBuffer.wrap(write(image)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals('i', bytes.get());
        assertEquals('M', bytes.get());
        assertEquals(70000, bytes.getInt());
        assertEquals(70000, bytes.remaining());
        assertEquals(7, bytes.get(bytes.limit() - 1));
    }

    @Test
    public void serialsAreWrittenIn24BitsWithoutTheTypePrefix() {
        int nbiot = ScannerModel.NBIOT.getIndex();
        assertEquals(1234, Chunk.encodeSerial(nbiot, nbiot * 100000000 + 1234));
        assertEquals(0xFFFFFF, Chunk.encodeSerial(0, 0xFFFFFF));
        // fail throws an AssertionError, which is not a RuntimeException, so a serial that gets
        // accepted still ends the test as a failure.
        try {
            Chunk.encodeSerial(0, 0x1000000);
            fail("a serial above 24 bits must be refused");
        } catch (RuntimeException expected) {
            // refused
        }
    }
}
