/*
 * Paints a sprite moving left 2 pixels per paint inside a clip strip 108 pixels wide at (left,
 * top), restarting from the strip's middle once it is fully past the left edge. setSprite must be
 * called before paint.
 */
package unnamed;

import com.fenvinix.title.TitleCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ScrollingSprite {
  private TitleCanvas canvas;
  private int left;
  private int top;
  private int width;
  private int scrollX;
  private Sprite sprite;

  public ScrollingSprite(TitleCanvas canvas, int left, int top, int _width) {
    this.canvas = canvas;
    this.left = left;
    this.top = top;
    width = 108;
    scrollX = left + width / 2;
  }

  public final void setSprite(Sprite sprite) {
    this.sprite = sprite;
  }

  public final void reset() {
    scrollX = left + width / 2;
  }

  public final void paint(Graphics g) {
    // Example: left 10 and a sprite 40 wide; once scrollX drops below -30 it restarts at 64.
    if (scrollX + sprite.getWidth() < left) {
      scrollX = left + width / 2;
    }

    g.setClip(left, top, width, sprite.getHeight());
    sprite.setPosition(scrollX, top);
    sprite.paint(g);
    scrollX -= 2;
    g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
  }
}
