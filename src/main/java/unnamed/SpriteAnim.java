/*
 * Loads and plays a frame animation from a binary resource: frame size, image sheets, anchors, key
 * frames and optional sequences, each a list of key-frame indices with per-frame x/y offsets.
 * setMode or setSequence choose a sequence, update, nextFrame or previousFrame step through it,
 * and paintAt draws the current key frame at the position plus that frame's offset. The copy
 * constructor shares every loaded array, so one load can back many placed instances. When
 * buffering applies, the frame is drawn off-screen and shown as a one-colour silhouette.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteAnim {
  /**
   * These 100 defaults hold until load replaces them, and remain for instances made with the
   * no-argument constructor.
   */
  private short frameWidth = 100;
  private short frameHeight = 100;
  public ImageSheet[] images;
  MapLayer[] frames;
  public MapCell[] anchors;
  private boolean clipEnabled;
  /**
   * Indexed by sequence number; a slot stays null when that sequence had no frames.
   */
  private short[][] sequenceIds;
  private short[][] sequenceXs;
  private short[][] sequenceYs;
  private int x;
  private int y;

  public int frame;
  public short[] sequence;
  private short[] xOffsets;
  private short[] yOffsets;

  public boolean active = true;
  private boolean useBuffer = true;
  private Image buffer;
  private Graphics bufferGraphics;
  private int[] pixels;
  /**
   * -1 is 0xFFFFFFFF, opaque white.
   */
  private int tintColor = -1;
  public int transform = 0;


  public byte mode;
  private int elapsed = 0;

  private static Class ownerClass;

  private SpriteAnim(DataInputStream dataInput, String baseDir, boolean wholeImage) {
    load(dataInput, baseDir, false);
    // If the first sequence was empty, setMode leaves sequence null and the fallback below
    // applies.
    if (sequenceIds != null) {
      setMode(0);
    }
    // With no sequences, or an empty first one (left null by load), every key frame plays in
    // order with no offsets.
    if (sequence == null) {
      sequence = new short[frames.length];
      for (int i = 0; i < sequence.length; i++) sequence[i] = (short) i;
      xOffsets = null;
      yOffsets = null;
    }
  }

  public SpriteAnim() {
  }

  public SpriteAnim(SpriteAnim src) {
    frameWidth = src.frameWidth;
    frameHeight = src.frameHeight;
    images = src.images;
    frames = src.frames;
    anchors = src.anchors;
    clipEnabled = src.clipEnabled;
    sequenceIds = src.sequenceIds;
    sequenceXs = src.sequenceXs;
    sequenceYs = src.sequenceYs;
    sequence = src.sequence;
    frame = src.frame;
    xOffsets = src.xOffsets;
    yOffsets = src.yOffsets;
  }

  /**
   * Fields are read in stream order, each list prefixed by its count, so the order here must match
   * the resource layout.
   */
  private void load(DataInputStream dataInput, String baseDir, boolean wholeImage) {
    try {
      frameWidth = dataInput.readShort(); // width
      frameHeight = dataInput.readShort(); // height

      images = new ImageSheet[dataInput.readByte()];
      for (int i = 0; i < images.length; i++) {
        if (wholeImage) {
          // Each image is named by a stored int written out in decimal.
          images[i] = ImageSheet.loadWhole(String.valueOf(dataInput.readInt()), baseDir);
        } else {
          images[i] = ImageSheet.load(String.valueOf(dataInput.readInt()), baseDir);
        }
      }

      anchors = new MapCell[dataInput.readShort()]; // anchorsCount
      for (int i = 0; i < anchors.length; i++) anchors[i] = new MapCell(dataInput);

      frames = new MapLayer[dataInput.readShort()]; // keyFramesCount
      for (int i = 0; i < frames.length; i++) frames[i] = new MapLayer(dataInput);

      clipEnabled = dataInput.readBoolean(); // clip

      byte sequencesCount;
      if ((sequencesCount = dataInput.readByte()) > 0) {
        sequenceIds = new short[sequencesCount][];
        sequenceXs = new short[sequencesCount][];
        sequenceYs = new short[sequencesCount][];

        for (int sequenceIndex = 0; sequenceIndex < sequencesCount; sequenceIndex++) {
          // The sequence name is read and dropped; sequences are chosen by position only.
          dataInput.readUTF(); // seq id

          short frameCount;
          if ((frameCount = dataInput.readShort()) > 0) {
            short[] frameIds = new short[frameCount];
            short[] frameAnchorsX = new short[frameIds.length];
            short[] frameAnchorsY = new short[frameIds.length];

            for (int frameIndex = 0; frameIndex < frameIds.length; frameIndex++) {
              frameIds[frameIndex] = dataInput.readShort();
              frameAnchorsX[frameIndex] = dataInput.readShort();
              frameAnchorsY[frameIndex] = dataInput.readShort();
            }

            sequenceIds[sequenceIndex] = frameIds;
            sequenceXs[sequenceIndex] = frameAnchorsX;
            sequenceYs[sequenceIndex] = frameAnchorsY;
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public final void setSequence(short[] sequence) {
    this.sequence = sequence;
    frame = 0;
  }

  /**
   * With no sequences loaded only mode changes; otherwise index must be a valid sequence number.
   */
  public final void setMode(int index) {
    mode = (byte) index;
    if (sequenceIds != null) {
      sequence = sequenceIds[index];
      xOffsets = sequenceXs[index];
      yOffsets = sequenceYs[index];
      frame = 0;
    }
  }

  public final int getMode() {
    return mode;
  }

  // Returns true when the sequence wrapped around.
  public final boolean nextFrame() {
    int next = frame + 1;
    // Example: length 4 and frame 3 give next 4, frame 0, and a return of true.
    frame = next % sequence.length;
    return next >= sequence.length;
  }

  public final boolean update(long dt) {
    elapsed += dt;
    boolean doneOnce = false;
    // The current frame's duration is in milliseconds; several frames can be skipped in one
    // update, and a duration of 0 would loop forever.
    while (elapsed > currentFrame().duration) {
      elapsed -= currentFrame().duration;
      nextFrame();
      doneOnce = true;
    }
    // True when at least one frame advanced; example: durations of 100 and elapsed 0 with dt 250
    // step twice and keep 50.
    return doneOnce;
  }

  // Returns true when the sequence wrapped around.
  public final boolean previousFrame() {
    int previous = frame - 1;
    // Example: length 4 and frame 0 give previous -1, frame 3, and a return of true.
    frame = (previous + sequence.length) % sequence.length;
    return previous < 0;
  }

  public final void setFrame(int index) {
    frame = index;
  }

  public final int getFrame() {
    return frame;
  }

  public final void step(int dx, int dy) {
    x += dx;
    y += dy;
  }

  public final void setPosition(int px, int py) {
    x = px;
    y = py;
  }

  public final void setActive(boolean b) {
    active = b;
  }

  public final void paint(Graphics g) {
    paintAt(g, 0, 0);
  }

  public final void paintAt(Graphics g, int px, int py) {
    if (!active) return;
    px += xOffset();
    py += yOffset();
    // The clip is saved here and restored at the end because clipping below may narrow it.
    final int clipX = g.getClipX();
    final int clipY = g.getClipY();
    final int clipWidth = g.getClipWidth();
    final int clipHeight = g.getClipHeight();

    if (clipEnabled) {
      // The clip uses the sprite position alone, without px, py or the frame offset.
      g.setClip(x, y, frameWidth, frameHeight);
    }

    MapLayer frame = currentFrame();

    if (useBuffer && frame.visible) {
      // The buffer is created on first use at the frame size and reused; fillRect clears it with
      // the buffer Graphics' current colour, black by default.
      if (buffer == null) {
        buffer = Image.createImage(frameWidth, frameHeight);
        bufferGraphics = buffer.getGraphics();
        pixels = new int[frameWidth * frameHeight];
      }
      bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
    }

    if (useBuffer && frame.visible) {
      // In the buffer the frame goes at px, py only, since the buffer itself is later drawn at x,
      // y.
      frame.draw(bufferGraphics, this, px, py, transform);
    } else {
      frame.draw(g, this, x + px, y + py, transform);
    }

    if (useBuffer && frame.visible) {
      buffer.getRGB(pixels, 0, frameWidth, 0, 0, frameWidth, frameHeight);
      // Pure opaque black becomes transparent and any other pixel becomes tintColor; with the
      // default -1 a drawn red pixel turns opaque white.
      for (int i = 0; i < pixels.length; i++) {
        int color = pixels[i];
        if (color == 0xFF000000) {
          pixels[i] = 0;
        } else {
          pixels[i] = tintColor;
        }
      }
      g.drawRGB(pixels, 0, buffer.getWidth(), x, y, buffer.getWidth(), buffer.getHeight(), true);
    }

    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public final int width() {
    // Quarter turns swap the sides; a 30 by 50 frame under TRANS_ROT90 reports width 50.
    return isQuarterTurn() ? frameHeight : frameWidth;
  }

  public final int height() {
    return isQuarterTurn() ? frameWidth : frameHeight;
  }

  private boolean isQuarterTurn() {
    return transform == Sprite.TRANS_ROT90
            || transform == Sprite.TRANS_ROT270
            || transform == Sprite.TRANS_MIRROR_ROT90
            || transform == Sprite.TRANS_MIRROR_ROT270;
  }

  public final int getX() {
    return this.x + xOffset();
  }

  public final int getY() {
    return this.y + yOffset();
  }

  private int xOffset() {
    if (xOffsets != null) {
      return xOffsets[this.frame];
    }
    return 0;
  }

  private int yOffset() {
    if (yOffsets != null) {
      return yOffsets[this.frame];
    }
    return 0;
  }

  public final int frameCount() {
    return sequence.length;
  }

  /**
   * An index error is caught, the lengths and frame are printed, and null is returned.
   */
  private MapLayer currentFrame() {
    try {
      return frames[sequence[frame]];
    } catch (Exception e) {
      System.out.println("" + frames.length + " " + sequence.length + " " + frame);
    }
    return null;
  }

  /**
   * The path is baseDir followed directly by index with no separator; null is returned when no
   * such resource exists, and the stream is closed after parsing.
   */
  public static SpriteAnim load(String index, String baseDir) {
    InputStream is;
    if ((is = (ownerClass == null ? ownerClass = loadClass("r") : ownerClass)
            .getResourceAsStream(new StringBuffer().append(baseDir).append(index).toString())) != null) {
      DataInputStream dataInput = new DataInputStream(is);
      SpriteAnim anim = new SpriteAnim(dataInput, baseDir, false);
      try {
        dataInput.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return anim;
    }
    System.out.println("newsprite error " + index);
    return null;
  }

  private static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class surfaces as NoClassDefFoundError carrying the original message.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
