/*
 * Reads one layer of a sprite from a binary stream and paints it under any of the eight MIDP
 * sprite transforms. load reads, in a fixed order, a duration, a visibility flag, a list of header
 * entries and a list of placed cells. Each placed cell names a MapCell in the sprite's shared
 * anchors table, which in turn names an image sheet and a region in it, and it carries its own
 * offset and transform. draw repositions each cell inside the sprite box for the layer transform
 * and combines both transforms through a lookup table. It then skips cells outside the clip and
 * paints the rest with drawRegion.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MapLayer {
	/**
	 * Header records read between the flags and the cells; nothing in this class reads them after
	 * loading.
	 */
	private HeaderReader[] entries;
	/**
	 * Parallel arrays with one slot per placed cell: an index into the sprite's anchors table, the
	 * cell's offset inside the sprite box, and its transform value from 0 to 7.
	 */
	private short[] cellIndices;
	private short[] xOffsets;
	private short[] yOffsets;
	private byte[] transforms;
	
	/**
	 * Read from the stream and left for callers; draw uses neither duration nor visible.
	 */
	public short duration;
    public boolean visible;

    public MapLayer(DataInputStream stream) {
        this.load(stream);
    }

    /**
     * A read error is printed, and every field not reached keeps its earlier value.
     */
    private void load(DataInputStream stream) {
        try {
            this.duration = stream.readShort();
            this.visible = stream.readBoolean();
            stream.readInt();
            stream.readByte();
            stream.readByte();
            final short count;
            // Headers are read only when the count is positive; otherwise entries stays null and
            // the stream moves straight on to the cell count.
            if ((count = stream.readShort()) > 0) {
                this.entries = new HeaderReader[count];
                for (int i = 0; i < this.entries.length; ++i) {
                	this.entries[i] = new HeaderReader(stream);
                }
            }
            
            // The cell count sizes all four arrays, so a count of zero gives empty arrays and draw
            // paints nothing.
            this.cellIndices = new short[stream.readShort()];
            this.yOffsets = new short[this.cellIndices.length];
            this.xOffsets = new short[this.cellIndices.length];
            this.transforms = new byte[this.cellIndices.length];
            // Each cell takes seven bytes in the stream: a short index, a short x, a short y and a
            // byte transform, read in that order.
            for (int i = 0; i < this.cellIndices.length; ++i) {
                this.cellIndices[i] = stream.readShort();
                this.xOffsets[i] = stream.readShort();
                this.yOffsets[i] = stream.readShort();
                this.transforms[i] = stream.readByte();
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * anchor is a MIDP Sprite transform value applied to the whole sprite box, sprite.width() by
     * sprite.height(), placed with its top-left at (x, y).
     */
    final void draw(final Graphics graphics, final SpriteAnim sprite, final int x, final int y, final int anchor) {
    	
    	// Cells are painted from last to first, so the cell at index 0 ends up on top of the
    	// others.
    	for (int i = cellIndices.length-1; i >= 0; --i)
        {
    		
            // Two-step lookup: the layer's index picks a MapCell from sprite.anchors; its
            // sheetIndex picks the ImageSheet and its spriteIndex picks the source rectangle in
            // that sheet.
            final MapCell cell = sprite.anchors[this.cellIndices[i]];
            final short offsetX = this.xOffsets[i];
            final short offsetY = this.yOffsets[i];
            final byte cellTransform = this.transforms[i];

            final ImageSheet sheet = sprite.images[cell.sheetIndex];
            // These give the source rectangle in sheet space, so cellWidth and cellHeight are the
            // unrotated size of the cell.
            final int cellX = sheet.cellX(cell.spriteIndex);
            final int cellY = sheet.cellY(cell.spriteIndex);
            final int cellWidth = sheet.cellWidth(cell.spriteIndex);
            final int cellHeight = sheet.cellHeight(cell.spriteIndex);
            
            // A per-cell copy of the layer transform; nothing in the loop changes it.
            int frameAnchor = anchor;
            // localX and localY start as the untransformed offsets; the branches below reposition
            // the cell inside the frame so the whole frame flips or turns about its own box. For
            // example, with frame width 40, offsetX 5 and cell width 10, anchor 2 gives localX 40
            // - 5 - 10 = 25.
            int localX = offsetX;
            int localY = offsetY;
            
        	// Each branch recomputes the cell's top-left for one transform. 2 flips x, 1 flips y,
        	// 3 flips both, and 4 to 7 swap the roles of the x and y offsets. Which cell dimension
        	// is subtracted depends on whether the cell itself is rotated. For example, with
        	// transform 5, width 40, offsetX 5, offsetY 8 and an unrotated cell of height 12,
        	// localX is 40 - 8 - 12 = 20 and localY is 5.
        	if (frameAnchor == 2)
                if (MapCell.isRotated(cellTransform))
                    localX = sprite.width() - offsetX - cellHeight;
                else
                    localX = sprite.width() - offsetX - cellWidth;
        	else if (frameAnchor == 5)
                if (MapCell.isRotated(cellTransform)) {
                    localX = sprite.width() - offsetY - cellWidth;
                    localY = offsetX;
                }
                else {
                    localX = sprite.width() - offsetY - cellHeight;
                    localY = offsetX;
                }
        	else if (frameAnchor == 3)
                if (MapCell.isRotated(cellTransform)) {
                    localX = sprite.width() - offsetX - cellHeight;
                    localY = sprite.height() - offsetY - cellWidth;
                }
                else {
                    localX = sprite.width() - offsetX - cellWidth;
                    localY = sprite.height() - offsetY - cellHeight;
                }
        	else if (frameAnchor == 6)
                if (MapCell.isRotated(cellTransform)) {
                    localX = offsetY;
                    localY = sprite.height() - cellHeight - offsetX;
                }
                else {
                    localX = offsetY;
                    localY = sprite.height() - cellWidth - offsetX;
                }
        	else if (frameAnchor == 7)
                if (MapCell.isRotated(cellTransform)) {
                    localX = sprite.width() - offsetY - cellWidth;
                    localY = sprite.height() - offsetX - cellHeight;
                }
                else {
                    localX = sprite.width() - offsetY - cellHeight;
                    localY = sprite.height() - offsetX - cellWidth;
                }
        	else if (frameAnchor == 1)
                if (MapCell.isRotated(cellTransform)) {
                    localX = offsetX;
                    localY = sprite.height() - offsetY - cellWidth;
                }
                else {
                    localX = offsetX;
                    localY = sprite.height() - offsetY - cellHeight;
                }
        	else if (frameAnchor == 4)
            {
                localX = offsetY;
                localY = offsetX;
            }
            
            // Combine the frame's transform with the cell's own transform
            int newAnchor;
            // The nested switches form an 8-by-8 table. A 0 on either side passes the other value
            // through, and cell values outside 0 to 7 give 0. A value combined with itself gives 0
            // for 1, 2, 3, 4 and 7, and 3 for 5 and 6. For example, cell 1 under layer 2 gives 3.
            switch (cellTransform) {
                default:
                    newAnchor = 0;
                    break;
                case 0:
                    newAnchor = frameAnchor;
                    break;
                case 1:
                    switch (frameAnchor) {
                        default:
                            newAnchor = 0;
                            break;
                        case 0:
                            newAnchor = cellTransform;
                            break;
                        case 1:
                            newAnchor = 0;
                            break;
                        case 2:
                            newAnchor = 3;
                            break;
                        case 3:
                            newAnchor = 2;
                            break;
                        case 4:
                            newAnchor = 5;
                            break;
                        case 5:
                            newAnchor = 4;
                            break;
                        case 6:
                            newAnchor = 7;
                            break;
                        case 7:
                            newAnchor = 6;
                            break;
					}
                    break;
                case 2:
                    switch (frameAnchor) {
                        default:
                            newAnchor = 0;
                            break;
                        case 0:
                            newAnchor = cellTransform;
                            break;
                        case 1:
                            newAnchor = 3;
                            break;
                        case 2:
                            newAnchor = 0;
                            break;
                        case 3:
                            newAnchor = 1;
                            break;
                        case 4:
                            newAnchor = 6;
                            break;
                        case 5:
                            newAnchor = 7;
                            break;
                        case 6:
                            newAnchor = 4;
                            break;
                        case 7:
                            newAnchor = 5;
                            break;
                    }
                    break;
                case 3:
                    switch (frameAnchor) {
                        default:
                            newAnchor = 0;
                            break;
                        case 0:
                            newAnchor = cellTransform;
                            break;
                        case 1:
                            newAnchor = 2;
                            break;
                        case 2:
                            newAnchor = 1;
                            break;
                        case 3:
                            newAnchor = 0;
                            break;
                        case 4:
                            newAnchor = 7;
                            break;
                        case 5:
                            newAnchor = 6;
                            break;
                        case 6:
                            newAnchor = 5;
                            break;
                        case 7:
                            newAnchor = 4;
                            break;
                    }
                    break;
                case 4:
                    switch (frameAnchor) {
                        default:
                            newAnchor = 0;
                            break;
                        case 0:
                            newAnchor = cellTransform;
                            break;
                        case 1:
                            newAnchor = 6;
                            break;
                        case 2:
                            newAnchor = 5;
                            break;
                        case 3:
                            newAnchor = 7;
                            break;
                        case 4:
                            newAnchor = 0;
                            break;
                        case 5:
                            newAnchor = 2;
                            break;
                        case 6:
                            newAnchor = 1;
                            break;
                        case 7:
                            newAnchor = 3;
                            break;
					}
                    break;
                case 5:
                    switch (frameAnchor) {
                        default:
                            newAnchor = 0;
                            break;
                        case 0:
                            newAnchor = cellTransform;
                            break;
                        case 1:
                            newAnchor = 7;
                            break;
                        case 2:
                            newAnchor = 4;
                            break;
                        case 3:
                            newAnchor = 6;
                            break;
                        case 4:
                            newAnchor = 1;
                            break;
                        case 5:
                            newAnchor = 3;
                            break;
                        case 6:
                            newAnchor = 0;
                            break;
                        case 7:
                            newAnchor = 2;
                            break;
                    }
                    break;
                case 6:
                    switch (frameAnchor) {
                        default:
                            newAnchor = 0;
                            break;
                        case 0:
                            newAnchor = cellTransform;
                            break;
                        case 1:
                            newAnchor = 4;
                            break;
                        case 2:
                            newAnchor = 7;
                            break;
                        case 3:
                            newAnchor = 5;
                            break;
                        case 4:
                            newAnchor = 2;
                            break;
                        case 5:
                            newAnchor = 0;
                            break;
                        case 6:
                            newAnchor = 3;
                            break;
                        case 7:
                            newAnchor = 1;
                            break;
                    }
                    break;
                case 7:
                    switch (frameAnchor) {
                        default:
                            newAnchor = 0;
                            break;
                        case 0:
                            newAnchor = cellTransform;
                            break;
                        case 1:
                            newAnchor = 5;
                            break;
                        case 2:
                            newAnchor = 6;
                            break;
                        case 3:
                            newAnchor = 4;
                            break;
                        case 4:
                            newAnchor = 3;
                            break;
                        case 5:
                            newAnchor = 1;
                            break;
                        case 6:
                            newAnchor = 2;
                            break;
                        case 7:
                            newAnchor = 0;
                            break;
                    }
                    break;
            }
            
            // The sprite position is added only here, so all the repositioning above works
            // relative to the sprite box.
            int drawX = localX + x;
            int drawY = localY + y;
            
            // For a quarter-turn result, the drawn region is cellHeight wide and cellWidth tall,
            // so the clip test swaps them; both branches make the same drawRegion call and differ
            // only in culling.
            if (MapCell.isRotated(newAnchor)) {
                if (MapCell.isInClip(graphics, drawX, drawY, cellHeight, cellWidth)) {
                    // The anchor is 0, so (drawX, drawY) is the top-left corner of the drawn
                    // region after the transform.
                    graphics.drawRegion(sheet.getImage(), cellX, cellY, cellWidth, cellHeight, newAnchor, drawX, drawY, 0);

                }
            }
            else if (MapCell.isInClip(graphics, drawX, drawY, cellWidth, cellHeight)) {
                graphics.drawRegion(sheet.getImage(), cellX, cellY, cellWidth, cellHeight, newAnchor, drawX, drawY, 0);

            }
        }
    }
}
