package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

/**
 * Test files written where the game's loaders find resources (the test classpath), and the
 * pixels of what was drawn.
 */
final class Data extends DataOutputStream {
    /**
     * The stream writes into a byte buffer, which is why save can cast out.
     */
    Data() {
        super(new ByteArrayOutputStream());
    }

    /** Writes what was put into this stream as the resource at path. */
    void save(String path) throws Exception {
        write(path, ((ByteArrayOutputStream) out).toByteArray());
    }

    static void write(String path, byte[] bytes) throws Exception {
        // Paths resolve under the classpath root, which has to be a directory and not a jar.
        File file = new File(new File(Data.class.getResource("/").toURI()), path);
        file.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(bytes);
        stream.close();
    }

    /**
     * An image sheet: cells of w by h in one row, cell i with its left half in left[i] and its
     * right half in right[i].
     */
    static void sheet(String dir, int id, int w, int h, int[] left, int[] right) throws Exception {
        // The size file holds w and h as two shorts at dir + id; the picture goes beside it as dir
        // + id + ".png".
        Data size = new Data();
        size.writeShort(w);
        size.writeShort(h);
        size.save(dir + id);
        BufferedImage image = new BufferedImage(w * left.length, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < h; y++) {
                // With w = 4, columns 0 and 1 of each cell take left[i] and columns 2 and 3 take
                // right[i], where i = x / w.
                image.setRGB(x, y, x % w < w / 2 ? left[x / w] : right[x / w]);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        write(dir + id + ".png", png.toByteArray());
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha is dropped, so comparisons use 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    /** A key frame: duration, silhouette flag, and cells as {cell, x, y, transform}. */
    void keyFrame(int duration, boolean silhouette, int[][] cells) throws IOException {
        writeShort(duration);
        writeBoolean(silhouette);
        // The fields between the flag and the cell count are always written as zero.
        writeInt(0);
        writeByte(0);
        writeByte(0);
        writeShort(0);
        writeShort(cells.length);
        // Each cell takes seven bytes: three shorts and one byte.
        for (int i = 0; i < cells.length; i++) {
            writeShort(cells[i][0]);
            writeShort(cells[i][1]);
            writeShort(cells[i][2]);
            writeByte(cells[i][3]);
        }
    }
}
