/*
 * Checks Crc32 and PngLoader's palette replacement on PNGs written by ImageIO. The palette test
 * finds the PLTE chunk by searching the bytes as Latin-1 text and hands the loader the offset just
 * past the chunk type, along with one replacement colour. It then checks a decoded pixel and that
 * the CRC stored after the chunk matches the chunk's type and data as they stand after loading.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.fenvinix.title.Game;

public class PngLoaderTest {
    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    @Test
    public void crc32IsTheStandardOne() {
        // 0xCBF43926 is the standard CRC-32 check value of the ASCII digits 1 to 9, read here as 9
        // bytes from offset 1.
        assertEquals(0xCBF43926, Crc32.crc32("0123456789".getBytes(), 1, 9));
    }

    @Test
    public void aPatchedPaletteDecodesInItsNewColoursUnderARecomputedCrc() throws Exception {
        Game.start();
        // Index 0 is red and index 1 is blue. A new indexed image is all index 0, so its pixel can
        // read green only through the replacement.
        IndexColorModel palette = new IndexColorModel(8, 2, new byte[]{(byte) 255, 0}, new byte[]{0, 0}, new byte[]{0, (byte) 255});
        byte[] buffer = png(new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_INDEXED, palette));
        int plte = new String(buffer, "ISO-8859-1").indexOf("PLTE");
        int length = buffer[plte - 1] & 0xFF;
        PngLoader loader = new PngLoader();
        loader.load(buffer, plte + 4, new byte[]{0, (byte) 255, 0});
        assertEquals(0x00FF00, Data.pixel(loader.toImage(), 1, 1));
        CRC32 crc = new CRC32();
        crc.update(buffer, plte, 4 + length);
        int stored = (buffer[plte + 4 + length] & 0xFF) << 24 | (buffer[plte + 5 + length] & 0xFF) << 16
                | (buffer[plte + 6 + length] & 0xFF) << 8 | buffer[plte + 7 + length] & 0xFF;
        assertEquals((int) crc.getValue(), stored);
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void aPngWithoutAPaletteRunsPastItsEnd() throws Exception {
        new PngLoader().load(png(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB)), 0, new byte[0]);
    }
}
