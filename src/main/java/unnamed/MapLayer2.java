/*
 * Loads one map layer from a stream: a tile image index, the grid and its cells, a motion mode
 * with its parameters, then a list of map objects. Tile images and object templates are cached in
 * the caller's resources table under "layer"+index and "mapthing"+id, so later layers reuse them.
 * paint positions the layer by its mode, draws it, then draws and advances each object relative to
 * the layer's corner.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.TiledLayer;

public final class MapLayer2 {

  public static short screenWidth = 240;
  public static short screenHeight = 320;
  public static short scrollX = 0;
  public static short scrollY = 0;

  TiledLayer tiles;
  private byte mode;
  private short period;
  private short dx;
  private short dy;

  private ImageSheet tileSet;
  private SpriteAnim[] things;
  private int elapsed;

  public MapLayer2(DataInputStream dataInput, String baseDir, Hashtable resources, boolean wholeImage) {
    load(dataInput, baseDir, resources, wholeImage);
  }

  private void load(DataInputStream dataInput, String baseDir, Hashtable resources, boolean wholeImage) {
    try {

      String imgId;
      short imgIndex = dataInput.readShort();

      imgId = new StringBuffer().append("layer").append(String.valueOf(imgIndex)).toString();

      if (resources.containsKey(imgId)) {
        tileSet = (ImageSheet) resources.get(imgId);
      } else {
        if (wholeImage) {
          tileSet = ImageSheet.loadWhole(String.valueOf(imgIndex), baseDir);
        } else {
          tileSet = ImageSheet.load(String.valueOf(imgIndex), baseDir);
        }
        resources.put(imgId, tileSet);
      }
      // Rows come before columns in the stream, while TiledLayer takes columns first.
      short rows = dataInput.readShort(); // height
      short cols = dataInput.readShort(); // width

      tiles = new TiledLayer(cols, rows, tileSet.getImage(), tileSet.tileWidth, tileSet.tileHeight);

      for (int row = 0; row < rows; row++)
        for (int col = 0; col < cols; col++) {
          int tileIndex;
          // Stored values are shifted up by one and written only when the result exceeds 1; for
          // example 4 sets tile 5, while 0 or below leaves the cell empty.
          if ((tileIndex = dataInput.readShort() + 1) > 1) {
            tiles.setCell(col, row, tileIndex);
          }
        }

      mode = dataInput.readByte(); // mode
      period = dataInput.readShort(); // period
      dx = dataInput.readShort();
      dy = dataInput.readShort();

      short mapEntityCount;
      // A count of zero or less leaves things null, which paint checks before drawing objects.
      if ((mapEntityCount = dataInput.readShort()) > 0) {
        things = new SpriteAnim[mapEntityCount];
        for (int mapEntityIndex = 0; mapEntityIndex < mapEntityCount; mapEntityIndex++) {

          String entityId = dataInput.readUTF(); // mapthingid
          short seqIndex = dataInput.readShort(); // seq
          short entityX = dataInput.readShort(); // x
          short entityY = dataInput.readShort(); // y
          SpriteAnim animSprite;
          String entitySpriteId = new StringBuffer().append("mapthing").append(entityId).toString();
          if (resources.containsKey(entitySpriteId)) {
            animSprite = (SpriteAnim) resources.get(entitySpriteId);
          } else {
            animSprite = SpriteAnim.load(entityId, baseDir);
            resources.put(entitySpriteId, animSprite);
          }
          // Each object gets its own copy so its position and frame are independent, while the
          // loaded frame data stays shared with the cached template.
          things[mapEntityIndex] = new SpriteAnim(animSprite);
          things[mapEntityIndex].setPosition(entityX, entityY);
          if (seqIndex >= 0)
            things[mapEntityIndex].setMode(seqIndex);
        }
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public final void paint(Graphics g, int xPos, int yPos, long dt) {

    switch (mode) {
      // Only mode 0 follows the caller's position; mode 1 drifts from wherever the layer already
      // is, and other values leave it in place.
      case 0: // fixed
        tiles.setPosition(xPos, yPos);
        break;
      case 1: // animatedxy
        elapsed += dt;

        // Example: period 100 and accumulated 250 leaves 50 and moves once by (dx, dy), however
        // many periods passed.
        if (elapsed > period) {
          elapsed = elapsed % period;
          tiles.move(dx, dy);
        }
        break;
      case 2: // parallax
        // Scales the view position into the layer's spare size; example: xPos 120, screenWidth
        // 240, layer 360 wide, scrollX 0 gives 120 * -120 / 240 = -60.
        tiles.setPosition(
                xPos * (screenWidth - tiles.getWidth()) / (screenWidth - scrollX),
                yPos * (screenHeight - tiles.getHeight()) / (screenHeight - scrollY));
        break;
    }

    tiles.paint(g);

    if (things != null)
      for (int i = 0; i < things.length; i++) {
        things[i].paintAt(g, tiles.getX(), tiles.getY());
        things[i].update(dt);
      }

  }

  public final int getWidth() {
    return tiles.getWidth();
  }

  public final int getHeight() {
    return tiles.getHeight();
  }
}
