/*
 * Holds one cell reference read from a stream, a sheet index byte followed by a sprite index
 * short. Two static helpers serve the layer drawing code: one tells whether a sprite transform
 * swaps width and height, the other whether a rectangle overlaps the current clip.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MapCell {
	
    public byte sheetIndex;
    public short spriteIndex;
    
    public MapCell(DataInputStream stream) {
        try {
            this.sheetIndex = stream.readByte();
            this.spriteIndex = stream.readShort();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    static boolean isRotated(final int transform) {
        return transform == Sprite.TRANS_MIRROR_ROT270 || transform == Sprite.TRANS_MIRROR_ROT90 || transform == Sprite.TRANS_ROT270 || transform == Sprite.TRANS_ROT90;
    }

    static boolean isInClip(final Graphics graphics, final int x, final int y, final int width, final int height) {
        // The bounds are strict, so a rectangle that only touches the clip's edge counts as
        // outside.
        return x > graphics.getClipX() - width && x < graphics.getClipX() + graphics.getClipWidth() && y > graphics.getClipY() - height && y < graphics.getClipY() + graphics.getClipHeight();
    }
}
