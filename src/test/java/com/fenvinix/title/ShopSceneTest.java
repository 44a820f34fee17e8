/*
 * Plays the market end to end on the shared emulated game: each test writes a save, enters the
 * market from the choice of where to go and drives it with key codes through Game.press. Results
 * are read from the saved Public and Market records, from GameState.state, or from pixels compared
 * with the flat colour of a placeholder picture. Most tests end the day through the left menu
 * before reading the records, which also brings the loop back to state 4 for the next test's
 * @Before.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.SoundClip;

/**
 * The market's jobs as a player runs them: keys on the game's canvas, results read from the saved
 * records, the scene loop's state and the screen.
 */
public class ShopSceneTest {
    /**
     * Key codes as TitleCanvas hands them over; 49 and 50, used bare below, are MIDP's codes for
     * the 1 and 2 keys.
     */
    private static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    /**
     * No fertilizer or purchases, and tutorial flags 9 to 11 set so no tutorial page gets in the
     * way.
     */
    private static final int[] SEEN = {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1};

    @Before
    public void atTheChoiceOfWhereToGo() throws Exception {
        Game.toSelectScene();
    }

    private static int[] market(int fertilizer0, int fertilizer1, int fertilizer2, int tutorial17) {
        // The three fertilizer stocks, then the last tutorial flag as given; flags 9 and 10 are
        // set.
        return new int[]{fertilizer0, fertilizer1, fertilizer2, 0, 0, 0, 0, 0, 0, 1, 1, tutorial17};
    }

    /** The tools menu's n-th tool, from the map. */
    private static void tool(int n) throws Exception {
        // With n at 0 the first tool is taken with no move.
        Game.press(RIGHT_SOFT);
        for (int i = 0; i < n; i++) {
            Game.press(RIGHT);
        }
        Game.press(FIRE);
    }

    @Test
    public void theClockStepsEveryFifteenSecondsAndEndsTheDayPastTwenty() throws Exception {
        // Week 3 with the time bar at 20, so the first step of the clock ends the day.
        Game.save(10, 3, 20, new int[][]{{1, 2, 5}}, SEEN);
        Game.enterMarket();
        long start = System.currentTimeMillis();
        assertTrue(Game.waitState(4, 25));
        long seconds = (System.currentTimeMillis() - start) / 1000;
        // The day ends on the first step, so its time to state 4 is one step, allowed 13 to 18 s.
        assertTrue("one step took " + seconds + " s", seconds >= 13 && seconds <= 18);
        int[] saved = Game.load("Public");
        assertEquals(4, saved[1]);
        assertEquals(0, saved[2]);
        // The row is untouched: 1 + 2*100 + 5*1000.
        assertEquals(1 + 2 * 100 + 5 * 1000, saved[6]);
    }

    @Test
    public void theLeftMenuQuitsToTheMainMenuOnlyOnConfirm() throws Exception {
        Game.save(77, 0, 0, new int[0][], SEEN);
        Game.enterMarket();
        // The first sequence must leave the market open at state 5; the second confirms and lands
        // at the main menu, state 3, with money 77 kept.
        Game.press(LEFT_SOFT);
        Game.press(LEFT);
        Game.press(FIRE);
        Game.press(FIRE);
        assertEquals(5, GameState.state);
        Game.press(LEFT_SOFT);
        Game.press(FIRE);
        Game.press(LEFT);
        Game.press(FIRE);
        assertTrue(Game.waitState(3, 5));
        assertEquals(77, Game.load("Public")[0]);
    }

    @Test
    public void theToolsMenuStaysOpenWhenAFertilizerHasNoStock() throws Exception {
        Game.save(0, 0, 0, new int[0][], market(0, 2, 0, 1));
        Game.enterMarket();
        // Fertilizer 0 has no stock, so note 18 shows; after closing it the menu is still open and
        // the next fertilizer is taken and used with key 50.
        tool(3);
        int note = Game.colour("/images/newsprite/18.png");
        assertTrue(Game.waitPixel(52, 92, note, 2));
        Game.press(FIRE);
        Game.press(RIGHT);
        Game.press(FIRE);
        Game.press(50);
        Game.endDay();
        int[] saved = Game.load("Market");
        assertEquals(0, saved[0]);
        // Only fertilizer 1 was spent, 2 down to 1.
        assertEquals(1, saved[1]);
    }

    @Test
    public void placingTakesTheChosenStorageRowOntoTheLaneSlot() throws Exception {
        Game.save(0, 0, 0, new int[][]{{1, 2, 5}, {2, 1, 3}}, SEEN);
        Game.enterMarket();
        // Row {1, 2, 5} goes onto the slot and {2, 1, 3} moves up; at the day's end the placed row
        // returns to the first empty row, row 1.
        tool(0);
        Game.press(49);
        Thread.sleep(500);
        Game.press(DOWN);
        Game.press(UP);
        Game.press(FIRE);
        Game.press(UP);
        Game.press(FIRE);
        Game.endDay();
        int[] saved = Game.load("Public");
        assertEquals(2 + 100 + 3000, saved[6]);
        assertEquals(1 + 200 + 5000, saved[7]);
    }

    @Test
    public void aGuestOrdersAtTheLaneAndEachPressSellsOneAtThePrice() throws Exception {
        // Market 11 starts 0, so that tutorial is shown during this day and saved as seen.
        Game.save(100, 0, 0, new int[][]{{1, 3, 9}}, market(0, 0, 0, 0));
        Game.enterMarket();
        tool(0);
        Game.press(50);
        Game.press(FIRE);
        // Ten presses of DOWN lower the slot's price before it is confirmed.
        for (int i = 0; i < 10; i++) {
            Game.press(DOWN);
        }
        Game.press(FIRE);
        tool(2);
        // Up to 120 s for a guest to turn in and order, shown by note 18.
        assertTrue(Game.waitPixel(52, 92, Game.colour("/images/newsprite/18.png"), 120));
        Game.press(FIRE);
        int count = Game.colour("/images/menu/num1.png");
        assertTrue(Game.waitPixel(106, 129, count, 5));
        // Key 50 sells one while the count shows the 1 picture; the loop stops when the count
        // changes or after 12 presses.
        for (int i = 0; i < 12 && Game.pixel(106, 129) == count; i++) {
            Game.press(50);
        }
        Game.endDay();
        int[] saved = Game.load("Public");
        // The remaining digit of the packed row tells how many sold; each sale adds 5 to the
        // money.
        int sold = 9 - saved[6] / 1000 % 10;
        assertTrue(sold >= 1);
        assertEquals(100 + 5 * sold, saved[0]);
        assertEquals(1, Game.load("Market")[11]);
    }

    @Test
    public void theDanceToolMakesTheLionDance() throws Exception {
        Game.save(0, 0, 0, new int[0][], SEEN);
        Game.enterMarket();
        tool(1);
        int idle = Game.colour("/images/newsprite/4.png");
        assertTrue(Game.waitPixel(100, 60, idle, 2));
        // Pressed directly, without Game.press's 200 ms pause, so the short dance frame can still
        // be caught within 1 s.
        Game.canvas.keyPressed(50);
        assertTrue(Game.waitPixel(100, 60, Game.colour("/images/newsprite/3.png"), 1));
        assertTrue(Game.waitPixel(100, 60, idle, 2));
        Game.endDay();
    }

    @Test
    public void aFertilizerShowsOnTheSlotAndASecondOneIsRefused() throws Exception {
        Game.save(0, 0, 0, new int[0][], market(2, 0, 0, 1));
        Game.enterMarket();
        tool(3);
        Game.press(50);
        // The fertilizer's picture appears on the slot; the second press is refused with note 18
        // and only one of the two is spent.
        assertTrue(Game.waitPixel(125, 160, Game.colour("/images/newsprite/9.png"), 3));
        Game.press(50);
        assertTrue(Game.waitPixel(52, 92, Game.colour("/images/newsprite/18.png"), 2));
        Game.press(FIRE);
        Game.endDay();
        assertEquals(1, Game.load("Market")[0]);
    }

    @Test
    public void theShopSellsAnUpgradeAndSeedsByQuantity() throws Exception {
        Game.save(500, 0, 0, new int[0][], SEEN);
        Game.enterMarket();
        // Through the shop, an upgrade at 50 and three seeds at 20: money ends at 390, Market 2
        // holds 3 and Market 3 records the purchase.
        Game.press(LEFT_SOFT);
        Game.press(RIGHT);
        Game.press(RIGHT);
        Game.press(FIRE);
        Game.press(FIRE);
        Game.press(LEFT);
        Game.press(FIRE);
        Game.press(FIRE);
        Game.press(UP);
        Game.press(FIRE);
        Game.press(UP);
        Game.press(UP);
        Game.press(LEFT);
        Game.press(FIRE);
        Game.press(FIRE);
        Game.press(LEFT_SOFT);
        Game.endDay();
        assertEquals(500 - 50 - 3 * 20, Game.load("Public")[0]);
        int[] saved = Game.load("Market");
        assertEquals(3, saved[2]);
        assertEquals(1, saved[3]);
    }

    @Test
    public void theSavedDayComesBackInTheNextMarket() throws Exception {
        int[] market = {1, 2, 3, 1, 0, 1, 0, 0, 0, 1, 1, 1};
        Game.save(321, 2, 7, new int[][]{{3, 2, 4}, {5, 1, 9}}, market);
        Game.enterMarket();
        // Leaving by the left menu's second choice returns to state 4; the records read afterwards
        // must match what was written.
        Game.press(LEFT_SOFT);
        Game.press(RIGHT);
        Game.press(FIRE);
        assertTrue(Game.waitState(4, 5));
        int[] saved = Game.load("Public");
        assertEquals(321, saved[0]);
        assertEquals(2, saved[1]);
        assertEquals(7, saved[2]);
        assertEquals(3 + 200 + 4000, saved[6]);
        assertEquals(5 + 100 + 9000, saved[7]);
        assertArrayEquals(market, Game.load("Market"));
    }

    @Test
    public void aFreshSaveShowsTheTutorialPagesInTurn() throws Exception {
        // No Market record is written, so every tutorial flag starts unseen.
        Game.save(0, 0, 0, new int[][]{{1, 1, 2}}, null);
        Game.enterMarket();
        for (int page = 13; page <= 16; page++) {
            assertTrue("page " + page, Game.waitPixel(100, 150, Game.colour("/images/teach/teach" + page + ".png"), 3));
            Game.press(FIRE);
            // Page 15 shows only after a row has been placed, done here between pages 14 and 15.
            if (page == 14) {
                tool(0);
                Game.press(50);
                Game.press(FIRE);
                Game.press(FIRE);
            }
        }
        Game.endDay();
        int[] saved = Game.load("Market");
        assertEquals(1, saved[9]);
        assertEquals(1, saved[10]);
        // Flags 9 and 10 are saved as seen and flag 11 as not seen.
        assertEquals(0, saved[11]);
    }

    @Test
    public void theCashierClipReachesThePlayerWithItsTypeLowerCased() throws Exception {
        Game.start();
        try {
            // The MIME type is passed in mixed case; SoundClip hands it to Manager lower-cased.
            SoundClip clip = new SoundClip("/sounds/cashier.wav", "audio/X-wav");
            clip.setDevice(TitleCanvas.audioDevice());
            clip.setLoop(false);
            clip.stop();
        } catch (IllegalArgumentException noAudioLine) {
            // Past the type, on a machine without an audio device, Java Sound has no line to open.
            assertTrue(noAudioLine.getMessage().startsWith("No line"));
        }
    }
}
