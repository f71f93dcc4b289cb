/*
 * Tests how RawImage unpacks the four accepted formats into one byte per pixel, that it rejects
 * any other format, and how darken clamps.
 */
package quareza.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The terrain's alpha maps: RAW images of width, height, format, length and 16 bit data. */
public class RawImageTest {

    /**
     * The header is four ints; the length counts 16 bit shorts, which follow one by one.
     */
    private static RawImage raw(int width, int height, int format, int... data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(format);
        out.writeInt(data.length);
        for (int d : data) {
            out.writeShort(d);
        }
        return new RawImage(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /**
     * The timeout fails a decode that does not stop at the image's end.
     */
    @Test(timeout = 5000)
    public void decodingStopsAtTheImagesEndInEveryFormat() throws Exception {
        // Format 8: a byte per pixel, high byte first; 0x78 lies past three pixels and is dropped.
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56}, raw(3, 1, 8, 0x1234, 0x5678).getPixels());
        // Format 4: each nibble becomes the high nibble of a pixel, so 1 gives 0x10.
        assertArrayEquals(new byte[] {0x10, 0x20, 0x30, 0x40, 0x50}, raw(5, 1, 4, 0x1234, 0x5678).getPixels());
        // Format 1: the bits of 0xA000 are 1, 0, 1; a set bit gives 0xFF (-1) and a clear bit 0.
        assertArrayEquals(new byte[] {-1, 0, -1}, raw(3, 1, 1, 0xA000).getPixels());
        // three 5 bit values a short: the data of 3 pixels for 4, the last stays clear
        assertArrayEquals(new byte[] {8, 16, 24, 0}, raw(2, 2, 5, 1 << 10 | 2 << 5 | 3).getPixels());
    }

    @Test(timeout = 5000)
    public void unknownFormatIsAnError() throws Exception {
        try {
            // Format 3 is not one of the accepted formats.
            raw(2, 1, 3, 0x1234);
            fail("format 3 decoded");
        } catch (IOException e) {
        }
    }

    @Test
    public void darkenStopsAtBlack() throws Exception {
        RawImage image = raw(4, 1, 8, 0x00C8, 0x0A1E);
        image.darken(20);
        // Each pixel drops by 20 and stops at 0: 0 stays 0, 200 becomes 180, 10 becomes 0, 30
        // becomes 10.
        assertArrayEquals(new byte[] {0, (byte) 180, 0, 10}, image.getPixels());
    }
}
