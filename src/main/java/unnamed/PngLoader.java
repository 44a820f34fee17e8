/*
 * Writes a patch of bytes into a PNG file image, finds its PLTE chunk by walking the chunk
 * headers, then recomputes that chunk's CRC and decodes the bytes into an Image. load must run
 * before toImage, because toImage relies on the offsets that load records and then drops the
 * buffer.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PngLoader
{
    private byte[] data;
    private int paletteStart;
    private int crcOffset;
    private int paletteSize;

    public final void load(byte[] buffer, int offset, byte[] patch)
    {
        int i;
        for(i = 0; i < patch.length; i++)
        {
            buffer[offset + i] = patch[i];
        }
        this.load(buffer);
    }

    private void load(byte[] png)
    {
        // The walk starts at 8 to skip the signature and steps by each chunk's length plus 12, for
        // the length, type and CRC fields.
        int idx;
        this.data = png;

        // find first palette
        for(idx = 8; data[idx + 4] != 'P' || data[idx + 5] != 'L' || data[idx + 6] != 'T' || data[idx + 7] != 'E'; idx = idx + readInt(idx) + 8 + 4){}
        int len = readInt(idx);
        this.paletteSize = len / 3;
        this.paletteStart = idx + 8;
        this.crcOffset = idx + 8 + len;
    }

    public final Image toImage()
    {
        // The CRC covers the four type bytes plus the palette data, and it is stored big-endian.
        int crc = Crc32.crc32(this.data, this.paletteStart - 4, this.paletteSize * 3 + 4);
        this.data[this.crcOffset] = (byte) (crc >>> 24);
        this.data[this.crcOffset + 1] = (byte) (crc >> 16);
        this.data[this.crcOffset + 2] = (byte) (crc >> 8);
        this.data[this.crcOffset + 3] = (byte) crc;
        Image image = Image.createImage(this.data, 0, this.data.length);
        this.data = null;
        return image;
    }

    private int readInt(int index)
    {
        return (this.data[index] & 255) << 24 | (this.data[index + 1] & 255) << 16 | (this.data[index + 2] & 255) << 8 | this.data[index + 3] & 255;
    }
}
