package unnamed;

import javax.microedition.lcdui.Graphics;

import com.fenvinix.title.GameState;
import com.fenvinix.title.TitleCanvas;

/**
 * State 4, where to go: up and down turn between the sun garden and the market; fire plays the
 * place's event screen and goes there (state 2 or 5).
 */
public final class SelectScene {
    private String[] places = new String[]{"日光花圃", "快樂市集"};
    private int choice;
    private TitleCanvas canvas;
    private Graphics graphics;

    /**
     * choice must be 0 or 1, since it indexes places.
     */
    public SelectScene(int choice, TitleCanvas canvas, Graphics graphics) {
        this.choice = choice;
        this.canvas = canvas;
        this.graphics = graphics;
    }

    public void run() {
        canvas.setFullScreenMode(true);
        int key;
        do {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            key = canvas.showFrame(graphics, places[choice]);
            if (key == -1 || key == -2) {
                // Up (-1) and down (-2) both toggle, as there are only two places.
                choice = 1 - choice;
            }
        } while (key != -5);
        // The choice shown on the frame where fire was read is the one taken; 0 is the garden, 1
        // the market.
        if (choice == 0) {
            LoadingScreen.playEvent("/images/event/event_0.png", canvas, graphics, 0, true);
            GameState.state = 2;
        } else {
            LoadingScreen.playEvent("/images/event/event_4.png", canvas, graphics, 0, true);
            GameState.state = 5;
        }
    }
}
