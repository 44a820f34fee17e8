/*
 * Draws transition screens between scenes. playEvent slides an event picture from the right edge
 * leftward over a dark brown background until it passes x = -36. On each frame it draws a caption
 * chosen by the picture's path, plus a loading label, and flushes the canvas. It blocks the
 * calling thread for the whole slide. showBriefly draws one word in a small box, flushes, and
 * waits a second and a half.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.TitleCanvas;

public final class LoadingScreen
{
    private static Font font;
    private static String loadingText = "Loading...";
    private static String words[] = {"前往日光花圃！",
    								 "前往寧靜暗室！",
    	                             "前往許願水池！",
    	                             "歡迎來到快樂市集，把辛苦培育的花，賣給喜歡花的人，是件很開心的事情哦！",
    	                             "天黑了！趕緊回家休息吧，不然可是會沒有體力的呦！",
    	                             "回到主選單！"};
    
    
    public static void playEvent(final String path, final TitleCanvas canvas, final Graphics graphics, final int index, boolean condition) {
    	font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(LoadingScreen.font);
        int charWidth = LoadingScreen.font.charWidth('信');
        final int lineHeight = LoadingScreen.font.getHeight();
        // Each line holds as many characters as fit at the width of one full-width glyph; a
        // 240-pixel canvas with 12-pixel glyphs gives 20 per line.
        int charsPerLine = canvas.getWidth() / charWidth;
        int x = canvas.getWidth();
        try {
            final Sprite sprite = new Sprite(Image.createImage(path));
            final Sprite arrowSprite = new Sprite(Image.createImage("/images/event/event_1.png"));
            
            // Scroll the event picture from the right edge to the left, two pixels a frame
            while (x > -36) {
                graphics.setColor(47, 23, 6);
                graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                // The picture's bottom edge rests on y = 120, and the captions start at 125, just
                // below it.
                sprite.setPosition(x, 120 - sprite.getHeight());
                sprite.paint(graphics);
                graphics.setColor(235, 169, 125);
                if(path.equals("/images/event/event_4.png"))
                {
                	for(int i=0;i<words[3].length()/charsPerLine;i++)
                	{
                		graphics.drawString(words[3].substring(i*charsPerLine, (i+1)*charsPerLine), 0, i*lineHeight+240/2+5, Graphics.TOP | Graphics.LEFT);
                		if(i==words[3].length()/charsPerLine-1)
                			graphics.drawString(words[3].substring((i+1)*charsPerLine, words[3].length()), 0, (i+1)*lineHeight+240/2+5, Graphics.TOP | Graphics.LEFT);	
                	}
                }
                else if(path.equals("/images/event/event_2.png"))
                	graphics.drawString(words[1], 0, 240/2+5, 0);
                else if(path.equals("/images/event/event_0.png"))
                {
                	// condition picks words[0] or words[5] for this picture; the arrow then
                	// travels 140 pixels right of the picture, with its bottom aligned to the
                	// picture's bottom.
                	if(condition)
                		graphics.drawString(words[0], 0, 240/2+5, 0);
                	else
                		graphics.drawString(words[5], 0, 240/2+5, 0);

                    arrowSprite.setPosition(x + 140, sprite.getY()+sprite.getHeight()-arrowSprite.getHeight());
                    arrowSprite.paint(graphics);
                }
                else if(path.equals("/images/event/event_3.png"))
                	graphics.drawString(words[2], 0, 240/2+5, 0);
                else if(path.equals("/images/event/event_5.png"))
                {
                	for(int i=0;i<words[4].length()/charsPerLine;i++)
                	{
                		graphics.drawString(words[4].substring(i*charsPerLine, (i+1)*charsPerLine), 0, i*lineHeight+240/2+5, Graphics.TOP | Graphics.LEFT);
                		if(i==words[4].length()/charsPerLine-1)
                			graphics.drawString(words[4].substring((i+1)*charsPerLine, words[4].length()), 0, (i+1)*lineHeight+240/2+5, Graphics.TOP | Graphics.LEFT);	
                	}
                }
                
                // The loading label sits 75 pixels in from the right edge and 40 up from the
                // bottom on every frame.
                graphics.drawString(LoadingScreen.loadingText, canvas.getWidth() - 75, canvas.getHeight() - 40, 0);
                canvas.flushGraphics();
                x -= 2;
            }
            Thread.sleep(0L);
        }
        catch (Exception ex) {
            // A missing image or any other exception ends the event early and is logged, not
            // rethrown.
            System.err.println(new StringBuffer().append("pass Sprite ERR!!  >>>  ").append(ex).toString());
        }
    }
    
    public static void showBriefly(String word,final TitleCanvas canvas, final Graphics graphics, final int index) {
    	// The clip limits the word to a 40-by-40 box at (50, 70) and is restored to the full
    	// canvas before flushing; an interrupted sleep simply returns.
    	graphics.setClip(50,70,40,40);
    	graphics.setColor(255,255,255);
    	graphics.drawString(word, 50, 70, 0);
    	graphics.setClip(0,0,canvas.getWidth(),canvas.getHeight());
        canvas.flushGraphics();	
        try {
        	Thread.sleep(1500L);
        }
        catch (Exception ex) {
        	return;
        }
    	
    }
}
