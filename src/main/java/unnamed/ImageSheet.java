package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A picture cut into a uniform grid of cells, numbered row by row from the top left; animation
 * cells and map tiles are drawn from it.
 */
public final class ImageSheet {
    private Image image;
    public int tileWidth;
    public int tileHeight;

    private ImageSheet(Image image, int tileWidth, int tileHeight) {
        this.image = image;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    /**
     * Reads the cell size (two shorts) from dir + name and the picture from dir + name + ".png";
     * a missing or short file throws and is reported by the caller's catch.
     */
    public static ImageSheet load(String name, String dir) throws IOException {
        InputStream in = ImageSheet.class.getResourceAsStream(dir + name);
        DataInputStream data = new DataInputStream(in);
        // The cell size is two big-endian signed shorts at the start of the file.
        int width = data.readShort();
        int height = data.readShort();
        // The size stream is closed before the picture is read, which goes through
        // Image.createImage rather than this stream.
        data.close();
        return new ImageSheet(Image.createImage(dir + name + ".png"), width, height);
    }

    /** The whole picture as one cell. */
    public static ImageSheet loadWhole(String name, String dir) throws IOException {
        Image image = Image.createImage(dir + name + ".png");
        // As a single cell, index 0 gives cellX and cellY of 0.
        return new ImageSheet(image, image.getWidth(), image.getHeight());
    }

    public Image getImage() {
        return image;
    }

    public int cellX(int index) {
        // Cells per row is the picture width over the cell width, rounded down; e.g. a 100-wide
        // picture with 30-wide cells has 3 per row, so cell 4 is at x 30.
        return index % (image.getWidth() / tileWidth) * tileWidth;
    }

    public int cellY(int index) {
        // In the same sheet with 20-high cells, cell 4 lies on row 1, at y 20.
        return index / (image.getWidth() / tileWidth) * tileHeight;
    }

    /**
     * All cells share the sheet's one size, whatever the index.
     */
    public int cellWidth(int index) {
        return tileWidth;
    }

    public int cellHeight(int index) {
        return tileHeight;
    }
}
