/*
 * Runs one day of a shop scene on a MIDP canvas. A blocking loop in run handles one key code per
 * frame, advances timers, customers and the walking lion, then repaints everything and sleeps 33
 * ms. Key handling and painting both branch on the byte state: 0 is the main shop view, 3-10 are
 * the two rotating menus with their open, close and turn animations, 11-16 are the storage,
 * pricing, store and quantity panels, 17 is a note or tutorial dialog and 18 is the quit prompt;
 * loadSprites must follow each state change so the panel's sprites exist before paint uses them.
 * Six ShopSlots form three lanes of two, and items move onto them from storageRows; autoBuy turns
 * the slots' sale values into customer orders and useTool sells those orders one item at a time,
 * with lane totals and queue flags shared through static fields of Stock. Money, storage,
 * purchases and tutorial flags come from the SaveManager records "Public" and "Market" in the
 * constructor, and saveAndQuit writes them back and ends the loop.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.GameState;
import com.fenvinix.title.MiniGame;
import com.fenvinix.title.TitleCanvas;

/**
 * Construct it, then call run once; run returns only after saveAndQuit sets finished, and each
 * exit path sets GameState.state first so the caller knows where to go next.
 */
public final class ShopScene {
    /**
     * Current screen, the value both the key switch and the paint switch branch on; 0 is the plain
     * shop view from which both wheels and the panels open.
     */
    private byte state = 0;
    /**
     * State that the dialog in state 17 goes back to when it closes; it starts at 0 because state
     * is still 0 when this initialiser runs.
     */
    private byte returnState = state;
    
    // lane the lion currently stands at (0-2), 3 while it is walking
    private byte lionLane = 1;
    /**
     * Frames left until updateCustomerFlags clears stale lane queue flags; it counts 120 down to 0
     * and is then reset, so the check runs every 121 frames, at least four seconds apart at the 33
     * ms sleep.
     */
    private byte tickTimer = 120;
    /**
     * Store for the two int-array records read in the constructor and written by saveAndQuit.
     */
    private SaveManager saveStore = new SaveManager();
    // slot whose sale price is shown above the counter
    private int lastSlot = 6;
    
    /**
     * Page number of the tutorial last loaded by loadTeach; handleDialogBack and the tutorial
     * pointer in paint both branch on it.
     */
    private int teachIndex;
    /**
     * True while a panel state (11 or above) is open; it pauses customer movement, the lion's walk
     * and the day clock. run recomputes it from state each frame.
     */
    private boolean busy = false;
    private boolean teachShown;
    /**
     * Which one-time tutorials have already appeared. Only the first three entries are saved and
     * checked: [0] on the first frame, [1] after the first item placement, [2] at the first
     * customer order.
     */
    private boolean[] tutorialShown = new boolean[12];
    /**
     * True while some tutorial may still be shown; importState sets it from the saved flags and
     * showTutorialThree clears it.
     */
    private boolean tutorialPending;
    /**
     * Area name used to build flower animation names in placeRow, indexed by a slot's storage area
     * 0-2.
     */
    private String[] roomNames = new String[]{"sun", "room", "water"};
    
    // set once the scene has been saved and left
    private boolean finished;
    /**
     * Milliseconds slept at the end of each frame.
     */
    private int frameDelay;
    private TitleCanvas canvas;
    private Graphics graphics;
    private Random random = new Random();
    /**
     * For each lane, which of its two slots (the lane number or lane + 3) the current order takes
     * items from; autoBuy sets it and useTool sells from it.
     */
    private int[] slotIndex = new int[]{0, 1, 2};
    
    /**
     * While true, the extra guests granted by the dance are part of guestLimit; timerStart holds
     * the readClock tick when the timer began, or -1 before the first reading.
     */
    private boolean timerStarted = false;
    private int timerStart = -1;
    
    /**
     * Length of the previous frame in ms, sleep included; sprite update calls receive it so
     * animations advance by elapsed time.
     */
    private int frameElapsed;
    private long frameStart;
    private long frameEnd;
    /**
     * Digits already drawn by the current drawNumber call; each one moves the next digit 6 px
     * right.
     */
    private int numberWidth = 0;
    
    /**
     * Slot 0-5 the current action targets: 0-2 are the front row on lanes 0-2 and 3-5 the back row
     * on the same lanes, so slot s sits on lane s % 3.
     */
    private byte slotCursor;
    /**
     * The six sale slots, created by initState before anything reads them.
     */
    private ShopSlot[] slots = new ShopSlot[6];
    /**
     * Screen x and y of each slot; the constructor fills them after initState has set offsetX and
     * baseY.
     */
    private int[][] slotPos = new int[6][2];
    
    /**
     * List prices of storage items: ids 1-10 of area a sit at a * 10 + id - 1, and the shared ids
     * 30 and 31 at their own index; listPrice does the lookup.
     */
    private int[] prices = new int[]{15, 20, 20, 25, 30, 40, 50, 60, 80, 100, 25, 20, 50, 70, 70, 70, 80, 100, 90, 130, 30, 50, 70, 70, 70, 100, 140, 180, 150, 180, 15, 10};
    
    /**
     * Base appeal added to a slot's value, indexed by item id 0-31; initState sets every entry to
     * 8.
     */
    private byte[] slotBonus = new byte[32];
    
    // frames until the next automatic customer purchase
    private byte orderTimer = 3;
    /**
     * Number of the note image last loaded by loadNote; loadSprites picks the note panel's layout
     * mode from it.
     */
    private int noteId = 0;
    /**
     * True while lionAnim plays a dance or selling animation in place of the idle lion; paint
     * clears it once lionAnim wraps back to frame 0, and digit-key walks are refused while it is
     * set.
     */
    private boolean sellPending = false;
    
    // x positions of the three lanes
    private int[] laneX = new int[3];
    /**
     * True while the idle lion is stepping toward laneX[targetLane]; lionLane holds 3 meanwhile.
     */
    private boolean walking = false;
    /**
     * Lane the current walk ends on; only meaningful while walking is true.
     */
    private byte targetLane = lionLane;
    
    /**
     * Counts of the three consumables bought as store items 7, 8 and 9 and spent by tools 3, 4 and
     * 5; buySelected keeps each at 100 or less.
     */
    private int[] stockCounts = new int[3];
    // step of the menu open/close animation
    private byte frame = 0;
    
    /**
     * Main wheel selection 0-5; choice 0 opens storage, 1 ends the day, 2 the store, 3 the
     * mini-game, 4 skips to day end and 5 the quit prompt.
     */
    private byte choice = 0;
    /**
     * True while a wheel's open, close or turn animation runs; left and right keys are ignored in
     * states 3 and 7 until it clears.
     */
    private boolean animating = false;
    /**
     * Selected tool 0-5 on the tool wheel, or 20 for none. run resets a consumable tool (3-5) to
     * 20 on the main view once its stock reaches 0.
     */
    private byte menuChoice = 20;
    /**
     * menuChoice as it was before the tool wheel opened, restored when the wheel is cancelled with
     * the right soft key.
     */
    private byte savedChoice;
    /**
     * Counts down during a tool wheel turn so the intermediate layout lasts two frames.
     */
    private int blinkTimer = 1;
    
    /**
     * Rest positions of four wheel entries drawn during a turn: seatPosB for the tool wheel at the
     * right edge, seatPosD for the main wheel at the left.
     */
    private int[][] seatPosB = new int[4][2];
    private int[][] seatPosD = new int[4][2];
    
    /**
     * Positions for the open and close animation: first index is the wheel entry (4 is the
     * selected one, 0-3 its neighbours), second the animation step held in frame (0-4), third x or
     * y. seatPosC is the tool wheel, seatPosD2 the main wheel.
     */
    private int[][][] seatPosC = new int[5][5][2];
    private int[][][] seatPosD2 = new int[5][5][2];
    
    /**
     * Height of the black bar at the bottom; all wheel and bar positions sit above it.
     */
    private int bottomY;
    private int scrollX;
    
    /**
     * Frame sequences of the two wheel sprites; each has six entries, so nextFrame and prevFrame
     * wrap around choice or menuChoice modulo 6.
     */
    private int[] frameSeqA = new int[]{0, 1, 2, 3, 4, 5};
    private int[] frameSeqB = new int[]{1, 9, 10, 6, 7, 8};
    
    /**
     * Storage area 0-2 being browsed; areas 1 and 2 are reachable only when area1Open or area2Open
     * is 1.
     */
    private byte area = 0;
    /**
     * Row index in the storage list (states 11-13) or entry index in stockList (states 14-16).
     */
    private byte cursor;
    /**
     * Copy of cursor kept while the state 12 paint walks the visible rows.
     */
    private byte savedCursor;
    
    /**
     * Left (0) or right (1) button of a confirm panel; the left and right keys set it in states
     * 13, 15, 16 and 18.
     */
    private int buttonChoice = 0;
    /**
     * Which of the three visible rows the finger points at, 0-2.
     */
    private int subCursor;
    /**
     * Number of storage rows the cursor cycles through; loaded with the Public record and replaced
     * by 5 when 0.
     */
    private int maxCursor;
    
    /**
     * 1 when storage area 1 (area1Open) or area 2 (area2Open) may be browsed; both are saved in
     * the Public record.
     */
    private int area1Open;
    private int area2Open;
    
    /**
     * Top-left of the current panel's content rows, 32 px below the panel's own top; run refreshes
     * it each frame.
     */
    private int[] panelPos = new int[2];
    
    /**
     * Customer sprites: indices 0-9 enter from one side and 10-19 from the other; loadGuests fills
     * indices 0-19.
     */
    private Vehicle[] guests = new Vehicle[21];
    /**
     * Popularity tier 0-4 of the slot being priced, derived from its value in drawMarket.
     */
    private int tier = 0;
    
    /**
     * Amount of a consumable to buy in state 16, kept within 1-95 by the up and down keys.
     */
    private int quantity = 0;
    
    /**
     * Length of stockList, kept equal to it by removeStockAt.
     */
    private int stockSize = 9;
    /**
     * Store price of each item id 0-9, indexed through stockList.
     */
    private int[] itemPrices = new int[]{50, 80, 70, 50, 60, 70, 80, 20, 20, 20};
    /**
     * Item ids on sale in the store, in display order; updateStock removes ids as they are bought
     * out.
     */
    private short[] stockList = new short[]{0, 2, 3, 4, 5, 6, 7, 8, 9};
    /**
     * Store purchase counts: [0] level of items 0 and 1 (up to 3), [1] unlocked back slots (0-3),
     * [2]-[5] one-time upgrades that each add a guest to each side.
     */
    private int[] purchased = new int[6];
    
    /**
     * purchased[0] captured when the dance timer starts; run subtracts danceBonus + 1 with it when
     * the timer ends.
     */
    private int danceBonus;
    
    /**
     * Scene offsets applied to the map, slots and lanes; initState sets them to -20 and -22.
     */
    private byte offsetX;
    private byte baseY;
    /**
     * Per lane: soldA-C count items sold in the current order, pendingA-C count items the waiting
     * customer still wants; pending 0 means no open order, which lets autoBuy place a new one.
     */
    private byte soldA = 0;
    private byte soldB = 0;
    private byte soldC = 0;
    private byte pendingA = 0;
    private byte pendingB = 0;
    private byte pendingC = 0;
    /**
     * Countdown shared by the three emptied flags before each is cleared in run.
     */
    private byte guestDelay = 1;
    
    /**
     * Player money, shown in the bar; incoming payments are capped at 99999.
     */
    private int money;
    private int tickValue;
    /**
     * Day progress in clock steps; the day ends once it exceeds dayLength. Its x marker is 17 + 2
     * * timeBar.
     */
    private int timeBar;
    /**
     * Tick readings of readClock: lastTick when the current day step began, tickNow the latest.
     */
    private int lastTick;
    private int tickNow;
    /**
     * Steps per day; with it at 20 the day ends on the 21st step.
     */
    private int dayLength = 20;
    /**
     * Day of the week 0-6, also the frame shown by weekSprite.
     */
    private int weekIndex;
    /**
     * How many guests per side updateGuests may show; countAssistants recomputes it and the dance
     * raises it for a while.
     */
    private int guestLimit = 2;
    /**
     * Stored items as [area][row][field]: field 0 is the item id (0 marks an empty row and the end
     * of the list), field 1 a level drawn as that many quality icons and added to a slot's value,
     * field 2 the remaining quantity.
     */
    private int[][][] storageRows = new int[3][15][3];
    
    private Sprite scheduleSprite;
    private Sprite background;
    /**
     * One money effect per slot, started when a sale is collected there.
     */
    private SpriteAnim[] effects = new SpriteAnim[6];
    private Sprite timebarLeft;
    private SpriteAnim teacher;
    private Sprite timebarRight;

    private Sprite map;
    private SpriteAnim darkEffect;
    /**
     * Face animations drawn over guests; only indices 0-19 are used, matching the guest indices.
     */
    private SpriteAnim[] faces = new SpriteAnim[40];
    private SpriteAnim weekSprite;
    private Sprite digitsMoney;
    private Sprite digitsSmall;
    private Sprite digitsStore;
    private Sprite moneyBar;

    /**
     * Decoration animations: [1]-[4] show upgrades purchased[2]-[5], and [0] is drawn for the back
     * row and reused to mark each slot's consumable.
     */
    private SpriteAnim[] mapFx = new SpriteAnim[5];
    
    private SpriteAnim mapCat;
    private Sprite menuButton;
    private Sprite menuIcon;
    private Sprite animalSprite;
    private Sprite gardenText;
    private Sprite hatchSprite;
    private Sprite hatchText;
    private Sprite dotSprite;
    private Sprite arrowSprite;
    /**
     * Animation of the item on each slot, loaded by placeRow for occupied slots.
     */
    private SpriteAnim[] flowers = new SpriteAnim[6];
    /**
     * lionAnim plays dances and sales; lionIdle walks between lanes and stands idle.
     */
    private SpriteAnim lionAnim;
    private SpriteAnim lionIdle;
    private SpriteAnim storage;
    private SpriteAnim itemIcon;
    private Sprite seedIcon;
    private SpriteAnim clock;
    private Sprite typeIcon;
    private SpriteAnim buyPanel;
    private Sprite confirmButtons;
    private Sprite finger;
    private Sprite popularIcon;
    private SpriteAnim gardenBuy;
    private SpriteAnim confirmBuy1;
    private SpriteAnim confirmBuy2;
    private SpriteAnim toolStore;
    private Sprite introSprite;
    /**
     * Scrolling description box of the store entry under the cursor.
     */
    private ScrollingSprite introBox;
    private SpriteAnim noteSprite;
    private Sprite noteImage;
    private SpriteAnim quitPanel;
    
    /**
     * Clip built by playSound; lastSound is the id last requested, and 20 matches no clip id, so
     * the first request always builds one.
     */
    private SoundClip sound;
    private int lastSound = 20;
    
    /**
     * Sets up layout, sprites, saved state and guests in a fixed order; it draws nothing until run
     * is called.
     */
    public ShopScene(TitleCanvas title, Graphics g) {
        new Stock();
        
        canvas = title;
        this.graphics = g;
        
        finished = false;
        title.setFullScreenMode(true);
        // About 30 frames per second before the frame's own work time.
        frameDelay = 33;
        
        // initState must run first: the slot, lane and wheel positions below are computed from
        // offsetX, baseY and bottomY, which it sets.
        initState();
        
        // Front row at y = baseY + 90 and back row 30 px lower, slots 40 px apart in x; with
        // offsetX -20 and baseY -22 the front slots sit at (40, 68), (80, 68) and (120, 68).
        this.slotPos[0][0] = this.offsetX + 60;
        this.slotPos[0][1] = this.baseY + 90;
        this.slotPos[1][0] = this.offsetX + 100;
        this.slotPos[1][1] = this.baseY + 90;
        this.slotPos[2][0] = this.offsetX + 140;
        this.slotPos[2][1] = this.baseY + 90;
        this.slotPos[3][0] = this.offsetX + 60;
        this.slotPos[3][1] = this.baseY + 120;
        this.slotPos[4][0] = this.offsetX + 100;
        this.slotPos[4][1] = this.baseY + 120;
        this.slotPos[5][0] = this.offsetX + 140;
        this.slotPos[5][1] = this.baseY + 120;
        
        // Tool wheel steps anchored to the right edge and above the bottom bar. Step 0 of every
        // entry is the same closed point (width - 34, height - 30 - bottomY), and steps 1-4 move
        // each entry out to its open spot.
        this.seatPosC[2][0][0] = this.canvas.getWidth() - 34;
        this.seatPosC[2][0][1] = this.canvas.getHeight() - 30 - this.bottomY;
        this.seatPosC[2][1][0] = this.canvas.getWidth() - 52;
        this.seatPosC[2][1][1] = this.canvas.getHeight() - 29 - this.bottomY;
        this.seatPosC[2][2][0] = this.canvas.getWidth() - 58;
        this.seatPosC[2][2][1] = this.canvas.getHeight() - 30 - this.bottomY;
        this.seatPosC[2][3][0] = this.canvas.getWidth() - 68;
        this.seatPosC[2][3][1] = this.canvas.getHeight() - 23 - this.bottomY;
        this.seatPosC[2][4][0] = this.canvas.getWidth() - 67;
        this.seatPosC[2][4][1] = this.canvas.getHeight() - 23 - this.bottomY;

        this.seatPosC[3][0][0] = this.canvas.getWidth() - 34;
        this.seatPosC[3][0][1] = this.canvas.getHeight() - 30 - this.bottomY;
        this.seatPosC[3][1][0] = this.canvas.getWidth() - 48;
        this.seatPosC[3][1][1] = this.canvas.getHeight() - 32 - this.bottomY;
        this.seatPosC[3][2][0] = this.canvas.getWidth() - 58;
        this.seatPosC[3][2][1] = this.canvas.getHeight() - 34 - this.bottomY;
        this.seatPosC[3][3][0] = this.canvas.getWidth() - 66;
        this.seatPosC[3][3][1] = this.canvas.getHeight() - 35 - this.bottomY;
        this.seatPosC[3][4][0] = this.canvas.getWidth() - 65;
        this.seatPosC[3][4][1] = this.canvas.getHeight() - 35 - this.bottomY;

        this.seatPosC[0][0][0] = this.canvas.getWidth() - 34;
        this.seatPosC[0][0][1] = this.canvas.getHeight() - 30 - this.bottomY;
        this.seatPosC[0][1][0] = this.canvas.getWidth() - 30;
        this.seatPosC[0][1][1] = this.canvas.getHeight() - 43 - this.bottomY;
        this.seatPosC[0][2][0] = this.canvas.getWidth() - 28;
        this.seatPosC[0][2][1] = this.canvas.getHeight() - 51 - this.bottomY;
        this.seatPosC[0][3][0] = this.canvas.getWidth() - 10;
        this.seatPosC[0][3][1] = this.canvas.getHeight() - 58 - this.bottomY;
        this.seatPosC[0][4][0] = this.canvas.getWidth() - 10;
        this.seatPosC[0][4][1] = this.canvas.getHeight() - 57 - this.bottomY;

        this.seatPosC[1][0][0] = this.canvas.getWidth() - 34;
        this.seatPosC[1][0][1] = this.canvas.getHeight() - 30 - this.bottomY;
        this.seatPosC[1][1][0] = this.canvas.getWidth() - 31;
        this.seatPosC[1][1][1] = this.canvas.getHeight() - 47 - this.bottomY;
        this.seatPosC[1][2][0] = this.canvas.getWidth() - 30;
        this.seatPosC[1][2][1] = this.canvas.getHeight() - 52 - this.bottomY;
        this.seatPosC[1][3][0] = this.canvas.getWidth() - 30;
        this.seatPosC[1][3][1] = this.canvas.getHeight() - 61 - this.bottomY;
        this.seatPosC[1][4][0] = this.canvas.getWidth() - 30;
        this.seatPosC[1][4][1] = this.canvas.getHeight() - 60 - this.bottomY;

        this.seatPosC[4][0][0] = this.canvas.getWidth() - 34;
        this.seatPosC[4][0][1] = this.canvas.getHeight() - 30 - this.bottomY;
        this.seatPosC[4][1][0] = this.canvas.getWidth() - 44;
        this.seatPosC[4][1][1] = this.canvas.getHeight() - 43 - this.bottomY;
        this.seatPosC[4][2][0] = this.canvas.getWidth() - 48;
        this.seatPosC[4][2][1] = this.canvas.getHeight() - 47 - this.bottomY;
        this.seatPosC[4][3][0] = this.canvas.getWidth() - 53;
        this.seatPosC[4][3][1] = this.canvas.getHeight() - 54 - this.bottomY;
        this.seatPosC[4][4][0] = this.canvas.getWidth() - 52;
        this.seatPosC[4][4][1] = this.canvas.getHeight() - 53 - this.bottomY;
        
        // Rest points of the tool wheel's four neighbours, used by drawToolMenuLeft and
        // drawToolMenuRight during a turn.
        this.seatPosB[0][0] = this.canvas.getWidth() - 66;
        this.seatPosB[0][1] = this.canvas.getHeight() - 29 - this.bottomY;
        this.seatPosB[1][0] = this.canvas.getWidth() - 58;
        this.seatPosB[1][1] = this.canvas.getHeight() - 44 - this.bottomY;
        this.seatPosB[2][0] = this.canvas.getWidth() - 44;
        this.seatPosB[2][1] = this.canvas.getHeight() - 56 - this.bottomY;
        this.seatPosB[3][0] = this.canvas.getWidth() - 20;
        this.seatPosB[3][1] = this.canvas.getHeight() - 58 - this.bottomY;

        // Main wheel steps anchored to the left edge; as with the tool wheel, every entry starts
        // from the shared closed point (4, height - 30 - bottomY).
        this.seatPosD2[0][0][0] = 4;
        this.seatPosD2[0][0][1] = this.canvas.getHeight() - 30 - this.bottomY;
        this.seatPosD2[0][1][0] = 21;
        this.seatPosD2[0][1][1] = this.canvas.getHeight() - 25 - this.bottomY;
        this.seatPosD2[0][2][0] = 31;
        this.seatPosD2[0][2][1] = this.canvas.getHeight() - 23 - this.bottomY;
        this.seatPosD2[0][3][0] = 40;
        this.seatPosD2[0][3][1] = this.canvas.getHeight() - 20 - this.bottomY;
        this.seatPosD2[0][4][0] = 39;
        this.seatPosD2[0][4][1] = this.canvas.getHeight() - 20 - this.bottomY;

        this.seatPosD2[1][0][0] = 4;
        this.seatPosD2[1][0][1] = this.canvas.getHeight() - 30 - this.bottomY;
        this.seatPosD2[1][1][0] = 19;
        this.seatPosD2[1][1][1] = this.canvas.getHeight() - 32 - this.bottomY;
        this.seatPosD2[1][2][0] = 28;
        this.seatPosD2[1][2][1] = this.canvas.getHeight() - 34 - this.bottomY;
        this.seatPosD2[1][3][0] = 38;
        this.seatPosD2[1][3][1] = this.canvas.getHeight() - 35 - this.bottomY;
        this.seatPosD2[1][4][0] = 37;
        this.seatPosD2[1][4][1] = this.canvas.getHeight() - 35 - this.bottomY;

        this.seatPosD2[4][0][0] = 4;
        this.seatPosD2[4][0][1] = this.canvas.getHeight() - 30 - this.bottomY;
        this.seatPosD2[4][1][0] = 13;
        this.seatPosD2[4][1][1] = this.canvas.getHeight() - 41 - this.bottomY;
        this.seatPosD2[4][2][0] = 17;
        this.seatPosD2[4][2][1] = this.canvas.getHeight() - 47 - this.bottomY;
        this.seatPosD2[4][3][0] = 23;
        this.seatPosD2[4][3][1] = this.canvas.getHeight() - 54 - this.bottomY;
        this.seatPosD2[4][4][0] = 22;
        this.seatPosD2[4][4][1] = this.canvas.getHeight() - 53 - this.bottomY;

        this.seatPosD2[3][0][0] = 4;
        this.seatPosD2[3][0][1] = this.canvas.getHeight() - 30 - this.bottomY;
        this.seatPosD2[3][1][0] = 1;
        this.seatPosD2[3][1][1] = this.canvas.getHeight() - 45 - this.bottomY;
        this.seatPosD2[3][2][0] = 0;
        this.seatPosD2[3][2][1] = this.canvas.getHeight() - 52 - this.bottomY;
        this.seatPosD2[3][3][0] = -1;
        this.seatPosD2[3][3][1] = this.canvas.getHeight() - 61 - this.bottomY;
        this.seatPosD2[3][4][0] = -1;
        this.seatPosD2[3][4][1] = this.canvas.getHeight() - 60 - this.bottomY;

        this.seatPosD2[2][0][0] = 4;
        this.seatPosD2[2][0][1] = this.canvas.getHeight() - 30 - this.bottomY;
        this.seatPosD2[2][1][0] = -8;
        this.seatPosD2[2][1][1] = this.canvas.getHeight() - 46 - this.bottomY;
        this.seatPosD2[2][2][0] = -10;
        this.seatPosD2[2][2][1] = this.canvas.getHeight() - 51 - this.bottomY;
        this.seatPosD2[2][3][0] = -14;
        this.seatPosD2[2][3][1] = this.canvas.getHeight() - 59 - this.bottomY;
        this.seatPosD2[2][4][0] = -14;
        this.seatPosD2[2][4][1] = this.canvas.getHeight() - 58 - this.bottomY;
        
        // Rest points of the main wheel's four neighbours during a turn; negative x places an
        // entry partly off the left edge.
        this.seatPosD[0][0] = 37;
        this.seatPosD[0][1] = this.canvas.getHeight() - 29 - this.bottomY;
        this.seatPosD[1][0] = 29;
        this.seatPosD[1][1] = this.canvas.getHeight() - 44 - this.bottomY;
        this.seatPosD[2][0] = 11;
        this.seatPosD[2][1] = this.canvas.getHeight() - 56 - this.bottomY;
        this.seatPosD[3][0] = -7;
        this.seatPosD[3][1] = this.canvas.getHeight() - 59 - this.bottomY;
        
        // Sprites load after the positions, because the lion is placed on laneX[1] and the bars on
        // bottomY.
        this.loadSprites();
        
        // load the saved records
        try {
            // Public restores money, day, clock, area flags, row count and storage; Market
            // restores consumables, purchases and tutorial flags. If Public throws, Market is not
            // read either, and everything not loaded keeps initState's defaults, in which every
            // tutorial counts as already shown.
            this.importState("Public", this.saveStore.load("Public"));
            this.importState("Market", this.saveStore.load("Market"));
            System.gc();
        } catch (Exception e) {
            System.out.println("LoadRMS 錯誤!!  >>" + e);
        }
        // nextCursor and prevCursor wrap at maxCursor - 1, so a missing or zero saved value is
        // replaced by 5.
        if (this.maxCursor == 0) {
            this.maxCursor = 5;
        }
        // countAssistants reads purchased, which the Market record has just restored.
        this.countAssistants();
        System.gc();
        // The day clock starts from the moment the scene is built, not from the saved value of
        // lastTick.
        this.loadGuests();
        // The clock counts the market's time from its start.
        this.lastTick = readClock();
    }

    /**
     * Prepares the clip for id 0, 1 or 2 when sound is enabled. A new SoundClip is built only when
     * the id differs from the last one requested, so repeated calls reuse the existing clip, while
     * device, rate and loop flag are set again on every call. Any failure is logged and ignored.
     */
    private void playSound(int i) {
        try {
            if (GameState.soundEnabled == true && this.lastSound != i) {
                if (this.sound != null) {
                    this.sound = null;
                }
                switch (i) {
                    case 0:
                        this.sound = new SoundClip("/sounds/cashier.wav", "audio/X-wav");
                        break;
                    case 1:
                        this.sound = new SoundClip("/sounds/dance.wav", "audio/X-wav");
                        break;
                    case 2:
                        this.sound = new SoundClip("/sounds/CutDroop.wav", "audio/X-wav");
                        break;
                }
            }
            // lastSound follows every request, also while sound is disabled.
            this.lastSound = i;
            this.sound.setDevice(TitleCanvas.audioDevice());
            this.sound.setRate(9875);
            this.sound.setLoop(false);
            System.gc();
        } catch (Exception e) {
            System.out.println("ERR loadWAV");
        }
    }

    /**
     * Resets counts, tutorial flags, slots and layout offsets. tutorialShown is set all true and
     * tutorialPending true here; the Market record replaces both, so tutorials appear only when a
     * loaded record marks one of them unseen.
     */
    private void initState() {
        this.stockCounts[0] = 0;
        this.stockCounts[1] = 0;
        this.stockCounts[2] = 0;
        
        this.tutorialPending = true;
        // All twelve flags start as shown; only the saved first three can turn back to unseen.
        for (int j = 0; j < 12; j++) {
            this.tutorialShown[j] = true;
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 12; j++) {
                this.storageRows[i][j][0] = 0;
                this.storageRows[i][j][1] = 0;
                this.storageRows[i][j][2] = 0;
            }
        }
        
        // Each slot starts empty: occupied false, item 0, no consumable.
        for (int i = 0; i < 6; i++) {
            this.slots[i] = new ShopSlot();
        }
        
        // The whole scene shifts by these offsets: lanes end up at x 50, 90 and 130 and the front
        // slots at y 68.
        offsetX = -20;
        baseY = -22;
        scrollX = 0;
        bottomY = 10;
        // Lanes are 40 px apart. The lion walks 4 px a frame and stops only on an exact match, so
        // lane spacing and the start at laneX[1] must stay multiples of 4 apart.
        laneX[0] = 70 + offsetX;
        laneX[1] = 110 + offsetX;
        laneX[2] = 150 + offsetX;
        // Every item id gets the same base appeal of 8 added to its slot value.
        for (int i = 0; i < slotBonus.length; i++) {
            slotBonus[i] = 8;
        }
    }
    
    /**
     * Two guests per side by default, plus one for each of the four shop upgrades stored in
     * purchased[2..5], plus the dance's bonus while its timer runs.
     */
    private void countAssistants() {
        // guestLimit is rebuilt from 2 on each call, so repeated calls do not stack the upgrade
        // bonuses.
        this.guestLimit = 2;
        if (purchased[2] != 0) {
            guestLimit++;
        }
        if (purchased[3] != 0) {
            guestLimit++;
        }
        if (purchased[4] != 0) {
            guestLimit++;
        }
        if (purchased[5] != 0) {
            guestLimit++;
        }
        if (this.timerStarted) {
            guestLimit += this.danceBonus + 1;
        }
    }
    
    /**
     * Loads sprites lazily: the map and shop sprites once, while map is still null, then the panel
     * sprites of the current state if they are not loaded yet. Callers change state first and call
     * it afterwards, and paint for states 11-18 relies on the matching sprites existing. A failed
     * image load is logged, and the statements after it in the try are skipped.
     */
    private void loadSprites() {
        try {
            if (this.map == null) {
                this.map = new Sprite(Image.createImage("/images/menu/map_4.png"));
                this.darkEffect = SpriteAnim.load("effect_dark", "/images/newsprite/");
                this.darkEffect.setMode(0);
                this.scheduleSprite = new Sprite(Image.createImage("/images/menu/schedule.png"), 17, 19);
                this.mapCat = SpriteAnim.load("map_cat", "/images/newsprite/");
                // The cat is centred on the canvas and shifted by offsetX like the rest of the
                // scene.
                this.mapCat.setPosition((this.canvas.getWidth() - this.mapCat.width()) / 2 + this.offsetX, (this.canvas.getHeight() - this.mapCat.height()) / 2);
                this.lionAnim = SpriteAnim.load("cast_lion3", "/images/newsprite/");
                // Both lion sprites start on lane 1, 23 px above the front row's y.
                this.lionAnim.setPosition(this.laneX[1], 90 + this.baseY - 23);
                this.lionIdle = SpriteAnim.load("cast_lion1", "/images/newsprite/");
                this.lionIdle.setPosition(this.laneX[1], 90 + this.baseY - 23);
                this.lionIdle.setMode(4);
                this.teacher = SpriteAnim.load("asys_teacharr", "/images/newsprite/");
                this.teacher.setPosition(0, this.bottomY);
                for (int i = 0; i < 6; i++) {
                    this.effects[i] = SpriteAnim.load("effect_money", "/images/newsprite/");
                    // Money effects stay inactive until a sale is collected at their slot.
                    this.effects[i].active = false;
                }
                for (int i = 0; i < 40; i++) {
                    this.faces[i] = SpriteAnim.load("face0", "/images/newsprite/");
                    this.faces[i].setMode(0);
                }
                this.timebarLeft = new Sprite(Image.createImage("/images/menu/sys_timebar1.png"));
                this.timebarLeft.setPosition(0, this.bottomY);
                this.timebarRight = new Sprite(Image.createImage("/images/menu/sys_timebar0.png"));
                // The marker's x is 17 + 2 * timeBar, the same formula run uses each time the
                // clock advances a step.
                this.timebarRight.setPosition(17 + (this.timeBar << 1), this.bottomY);
                this.weekSprite = SpriteAnim.load("asys_week", "/images/newsprite/");
                this.weekSprite.setPosition(0, this.bottomY);
                this.menuButton = new Sprite(Image.createImage("/images/menu/sys_menu0.png"), 34, 30);
                this.menuIcon = new Sprite(Image.createImage("/images/menu/sys_menu2.png"), 24, 24);
                this.animalSprite = new Sprite(Image.createImage("/images/menu/sys_img2.png"), 24, 22);
                this.animalSprite.setFrameSequence(this.frameSeqA);
                this.gardenText = new Sprite(Image.createImage("/images/menu/sys_gardentxt2.png"), 40, 14);
                this.hatchSprite = new Sprite(Image.createImage("/images/menu/sys_img0.png"), 24, 22);
                this.hatchSprite.setFrameSequence(this.frameSeqB);
                this.hatchText = new Sprite(Image.createImage("/images/menu/sys_gardentxt0.png"), 40, 14);
                this.hatchText.setFrameSequence(this.frameSeqB);
                this.dotSprite = new Sprite(Image.createImage("/images/menu/sys_open.png"), 30, 30);
                this.arrowSprite = new Sprite(Image.createImage("/images/menu/sys_arr0.png"), 10, 12);
                for (int i = 0; i < 5; i++) {
                    this.mapFx[i] = SpriteAnim.load("map4", "/images/newsprite/");
                    // Each decoration is centred on the canvas and moved by the scene offset; [0]
                    // and [3] get small extra adjustments of their own.
                    this.mapFx[i].setPosition((this.canvas.getWidth() - this.mapFx[0].width()) / 2 - this.offsetX, (this.canvas.getHeight() - this.mapFx[0].height()) / 2);
                    if (i == 0) {
                        this.mapFx[i].setPosition((this.canvas.getWidth() - this.mapFx[0].width()) / 2 - (this.offsetX / 2), (this.canvas.getHeight() - this.mapFx[0].height()) / 2 + 4);
                    }
                    if (i == 3) {
                        this.mapFx[i].setPosition(1 + (this.canvas.getWidth() - this.mapFx[0].width()) / 2 - (this.offsetX / 2), (this.canvas.getHeight() - this.mapFx[0].height()) / 2 + 5);
                    }
                }
                this.digitsMoney = new Sprite(Image.createImage("/images/menu/num1.png"), 7, 9);
                this.digitsSmall = new Sprite(Image.createImage("/images/menu/num0.png"), 5, 8);
                this.digitsStore = new Sprite(Image.createImage("/images/menu/num2.png"), 7, 9);
                this.moneyBar = new Sprite(Image.createImage("/images/menu/sys_money.png"), 65, 17);
                this.moneyBar.setPosition(this.canvas.getWidth() - this.moneyBar.getWidth(), this.bottomY);
            }
            
            // The confirm buttons and clock arrow are shared by states 11, 12 and 14; the quit and
            // pricing panels load their own copy of the button sheet further down.
            if ((this.state == 11 || this.state == 14 || this.state == 12) && this.confirmButtons == null) {
                this.confirmButtons = new Sprite(Image.createImage("/images/menu/sys_comfirm.png"), 23, 23);
                this.clock = SpriteAnim.load("asys_arr", "/images/newsprite/");
            }
            // Loaded together on the first storage visit; state 13 is entered only from 12, so
            // drawMarket finds them already present.
            if (this.state == 11 || this.state == 12) {
                if (storage == null) {
                    this.typeIcon = new Sprite(Image.createImage("/images/menu/sys_seedtype.png"), 22, 12);
                    this.storage = SpriteAnim.load("asys_storage", "/images/newsprite/");
                    this.storage.setMode(0);
                    this.itemIcon = SpriteAnim.load("menu_storage", "/images/newsprite/");
                    seedIcon = new Sprite(Image.createImage("/images/menu/sys_quality.png"), 10, 9);
                    finger = new Sprite(Image.createImage("/images/menu/finger1.png"), 128, 21);
                }
            }
            // The first store visit loads the store panels, the store version of finger and the
            // intro box, and brings stockList up to date with the purchases through updateStock.
            if (this.state == 14) {
                if (this.gardenBuy == null) {
                    this.finger = new Sprite(Image.createImage("/images/menu/finger2.png"), 128, 21);
                    this.gardenBuy = SpriteAnim.load("asys_gardenbuy", "/images/newsprite/");
                    this.gardenBuy.setMode(0);
                    this.confirmBuy1 = SpriteAnim.load("asys_confirmbuy1", "/images/newsprite/");
                    this.confirmBuy1.setMode(0);
                    this.confirmBuy2 = SpriteAnim.load("asys_confirmbuy2", "/images/newsprite/");
                    this.confirmBuy2.setMode(0);
                    this.toolStore = SpriteAnim.load("menu_toolstore2", "/images/newsprite/");
                    this.introSprite = new Sprite(Image.createImage("/images/menu/menu_intro2.png"), 216, 10);
                    this.introBox = new ScrollingSprite(this.canvas, (this.canvas.getWidth() - this.gardenBuy.width()) / 2 + 8, (this.canvas.getHeight() - this.gardenBuy.height()) / 2 + 98, 108);
                    this.updateStock();
                }
            }
            if (this.state == 18) {
                if (this.quitPanel == null) {
                    this.quitPanel = SpriteAnim.load("asys_quit", "/images/newsprite/");
                    this.quitPanel.setMode(0);
                    this.confirmButtons = new Sprite(Image.createImage("/images/menu/sys_comfirm.png"), 23, 23);
                }
            }
            // The note panel is created once per dialog; the dialog handlers set noteSprite to
            // null on close, so the next dialog gets a mode chosen for its own noteId and
            // teachShown.
            if (this.state == 17) {
                if (this.noteSprite == null) {
                    System.out.println(" Note load Store Sprite!! useinNote>>>>" + this.noteId);
                    this.noteSprite = SpriteAnim.load("asys_note", "/images/newsprite/");
                    
                    // These note ids use the panel's mode 2 layout. Tutorial pages (teachShown)
                    // use mode 4.
                    if (noteId == 0 || noteId == 1 || noteId == 5 || noteId == 6 || noteId == 7 || noteId == 12 || noteId == 13 || noteId == 20 || noteId == 21 || noteId == 22) {
                        this.noteSprite.setMode(2);
                    } else {
                        this.noteSprite.setMode(0);
                    }
                    if (teachShown == true) {
                        this.noteSprite.setMode(4);
                    }
                }
            }
            // Pricing panel sprites; the storage sprites drawn under it were loaded in state 12.
            if (this.state == 13) {
                if (this.buyPanel == null) {
                    this.buyPanel = SpriteAnim.load("asys_marketadd", "/images/newsprite/");
                    this.confirmButtons = new Sprite(Image.createImage("/images/menu/sys_comfirm.png"), 23, 23);
                    this.popularIcon = new Sprite(Image.createImage("/images/menu/sys_popular.png"), 12, 14);
                }
            }
        } catch (Exception e) {
            System.err.println("Failed loading images!");
        }
    }
    
    /**
     * Creates 20 hidden guests. Indices 0-9 use images guest0-guest6 by i % 7 and pass 0 as the
     * fifth argument; indices 10-19 take the images in reverse (6 - i % 7) and pass 1, so guest 10
     * gets guest3 and guest 16 gets guest4. A failure is shown on the canvas for a short while.
     */
    private void loadGuests() {
        try {
            for (int i = 0; i < 20; i++) {
                if (i < 10) {
                    this.guests[i] = new Vehicle(Image.createImage("/images/menu/guest" + (i % 7) + ".png"), 24, 48, 1, 0, this.canvas);
                } else {
                    this.guests[i] = new Vehicle(Image.createImage("/images/menu/guest" + (6 - (i % 7)) + ".png"), 24, 48, 1, 1, this.canvas);
                }
                this.guests[i].setVisible(false);
            }
        } catch (Exception e) {
            LoadingScreen.showBriefly("Exception" + e, this.canvas, this.graphics, 3);
        }
    }
    
    /**
     * Replaces the panel background with mask image i; the old sprite reference is dropped before
     * the new image loads, so it can be collected first.
     */
    private void loadMask(int i) {
        try {
            this.background = null;
            this.background = new Sprite(Image.createImage("/images/menu/mask" + i + ".png"));
        } catch (Exception e) {
            System.err.println("ERR of load mask!!");
        }
    }

    /**
     * Tutorial pages use mask 2, except page 13, which uses mask 3. teachShown marks the dialog as
     * a tutorial for the back and fire handling.
     */
    private void loadTeach(int i) {
        try {
            this.teachShown = true;
            if (i == 13) {
                loadMask(3);
            } else {
                loadMask(2);
            }
            this.teachIndex = i;
            this.noteImage = null;
            // The page image becomes noteImage, which the state 17 paint draws inside the dialog.
            this.noteImage = new Sprite(Image.createImage("/images/teach/teach" + i + ".png"));
            System.gc();
        } catch (Exception exception) {
            System.err.println("RE load teach Txt err!!!!" + exception);
        }
    }
    
    /**
     * Removes entry i from stockList by copying into a new array one shorter. Example: [0, 2, 3,
     * 4] with i = 1 becomes [0, 3, 4]. cursor and subCursor return to the first entry so they
     * cannot point past the shorter list.
     */
    private void removeStockAt(int i) {
        this.stockSize--;
        short[] newstock = new short[this.stockSize];
        for (int r = 0; r < i; r++) {
            newstock[r] = stockList[r];
        }
        // When i was the last index there is nothing after it to move up.
        if (i != this.stockSize) {
            for (int r = i + 1; r < this.stockSize + 1; r++) {
                newstock[r - 1] = stockList[r];
            }
        }
        this.stockList = newstock;
        this.cursor = 0;
        this.subCursor = 0;
    }
    
    /**
     * Keeps stockList in step with purchased: after the first purchase of item 0 the entry shows
     * item 1, after the second it leaves the list, item 2 leaves once all three back slots are
     * unlocked and items 3-6 leave once bought. The store sprite's frame sequence is then set to
     * the new list, so toolStore frames stay aligned with stockList entries.
     */
    private void updateStock() {
        if (this.purchased[0] == 1) {
            this.stockList[0] = 1;
        } else if (this.purchased[0] > 1) {
            for (int i = 1; i >= 0; i--) {
                if (this.stockList[i] == 0) {
                    this.stockList[i] = 1;
                }
            }
        }
        if ((this.purchased[0] == 2) & (this.stockList[0] == 1)) {
            removeStockAt(0);
        }
        if (this.purchased[1] == 3) {
            // These loops walk downward: removing an entry shifts only later entries, so the lower
            // indices still to be checked keep their values.
            for (int i = 1; i >= 0; i--) {
                if (this.stockList[i] == 2) {
                    removeStockAt(i);
                }
            }
        }
        if (this.purchased[2] == 1) {
            for (int i = 2; i >= 0; i--) {
                if (this.stockList[i] == 3) {
                    removeStockAt(i);
                }
            }
        }
        if (this.purchased[3] == 1) {
            for (int i = this.stockList.length - 1; i >= 0; i--) {
                if (this.stockList[i] == 4) {
                    removeStockAt(i);
                }
            }
        }
        if (this.purchased[4] == 1) {
            for (int i = this.stockList.length - 1; i >= 0; i--) {
                if (this.stockList[i] == 5) {
                    removeStockAt(i);
                }
            }
        }
        if (this.purchased[5] == 1) {
            for (int i = this.stockList.length - 1; i >= 0; i--) {
                if (this.stockList[i] == 6) {
                    removeStockAt(i);
                }
            }
        }
        this.toolStore.setSequence(this.stockList);
    }
    
    /**
     * Builds the array saved under record id: Public holds 6 header values followed by 45 packed
     * storage rows (3 areas of 15), Market holds 12 values. Any other id yields three zeros.
     */
    private int[] exportState(String id) {
        if (id.equals("Public")) {
            int[] values = new int[6 + 15 * 3];
            values[0] = this.money;
            values[1] = this.weekIndex;
            values[2] = this.timeBar;
            values[3] = this.area1Open;
            values[4] = this.area2Open;
            values[5] = this.maxCursor;
            
            for (int m = 0; m < 3; m++) {
                for (int p = 0; p < 15; p++) {
                    // Each row packs as id + level * 100 + remaining * 1000. Example: id 12, level
                    // 3, remaining 5 gives 12 + 300 + 5000 = 5312; importState reverses it with %
                    // 100, / 100 % 10 and / 1000 % 10, so the packing holds ids 0-99 and levels
                    // and remaining counts 0-9.
                    values[p + 6 + m * 15] = this.storageRows[m][p][0] + this.storageRows[m][p][1] * 100 + this.storageRows[m][p][2] * 1000;
                }
            }
            return values;
        }
        if (id.equals("Market")) {
            // Market layout: [0]-[2] consumable counts, [3]-[8] purchased[0]-[5], [9]-[11] the
            // first three tutorial flags as 1 or 0.
            int[] values = new int[12];
            for (int i = 0; i < 9; i++) {
                if (i < 3) {
                    values[i] = this.stockCounts[i];
                } else {
                    values[i] = this.purchased[i - 3];
                }
            }
            for (int i = 9; i < 12; i++) {
                // Only the first three tutorial flags are saved; the other nine are not read
                // anywhere.
                if (this.tutorialShown[i - 9] == true) {
                    values[i] = 1;
                } else {
                    values[i] = 0;
                }
            }
            return values;
        }
        return new int[]{0, 0, 0};
    }
    
    /**
     * Restores fields from an array in the layout exportState writes; data must hold at least 51
     * values for Public and 12 for Market.
     */
    private void importState(String id, int[] data) {
        if (id.equals("Public")) {
            this.money = data[0];
            this.weekIndex = data[1];
            this.timeBar = data[2];
            this.area1Open = data[3];
            this.area2Open = data[4];
            this.maxCursor = data[5];
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 15; j++) {
                    int savedNum = data[j + 6 + i * 15];
                    this.storageRows[i][j][0] = savedNum % 100;
                    this.storageRows[i][j][1] = savedNum / 100 % 10;
                    this.storageRows[i][j][2] = savedNum / 1000 % 10;
                }
            }
            return;
        }
        if (id.equals("Market")) {
            for (int i = 0; i < 9; i++) {
                if (i < 3) {
                    this.stockCounts[i] = data[i];
                } else {
                    this.purchased[i - 3] = data[i];
                }
            }
            for (int i = 9; i < 12; i++) {
                if (data[i] == 1) {
                    this.tutorialShown[i - 9] = true;
                } else {
                    this.tutorialShown[i - 9] = false;
                }
            }
            // A loaded record turns tutorials on only when at least one of the first three is
            // still unseen.
            this.tutorialPending = false;
            for (int i = 0; i < 3; i++) {
                if (this.tutorialShown[i] == false) {
                    tutorialPending = true;
                }
            }
        }
    }
    
    /**
     * Frame loop: the key phase, the update phase, paint, a fixed sleep and the frame time
     * measurement. Each phase has its own catch, so an exception skips only the rest of that phase
     * for the current frame. It returns once finished has been set by saveAndQuit.
     */
    public final void run() {
        while (!finished) {
            frameStart = System.currentTimeMillis();
            
            try {
                // Labelled so the down-key cases can leave the whole key switch at once.
                keys:
                switch (canvas.getKeyStates()) {
                    case -7: // right soft key
                        switch (this.state) {
                            // Opens the tool wheel, remembering the current tool so that
                            // cancelling restores it; with no tool (20) the wheel starts at entry
                            // 0.
                            case 0:
                                this.savedChoice = this.menuChoice;
                                this.state = 7;
                                if (menuChoice == 20) {
                                    menuChoice = 0;
                                }
                                break;
                            case 7:
                                // Cancel: the previous tool comes back and the closing animation
                                // runs.
                                this.menuChoice = this.savedChoice;
                                this.state = 8;
                                break;
                            default:
                                break;
                        }
                        break;
                    case -6: // left soft key
                        switch (this.state) {
                            case 0:
                                this.state = 3;
                                break;
                            // Closing the main wheel also resets its selection to entry 0 for the
                            // next opening.
                            case 3:
                                this.choice = 0;
                                this.state = 4;
                                this.animating = true;
                                break;
                            // The storage browser, store list and quit prompt all go straight back
                            // to the main view.
                            case 11:
                            case 12:
                            case 14:
                            case 18:
                                this.state = 0;
                                break;
                            // Cancelling the price panel returns to choosing a storage row.
                            case 13:
                                this.state = 12;
                                break;
                            case 15:
                            case 16:
                                this.state = 14;
                                break;
                            case 17:
                                // Dismissing a tutorial page: handleDialogBack may load the next
                                // page, which sets teachShown again and keeps state 17; otherwise
                                // the dialog closes.
                                if (this.teachShown == true) {
                                    this.teachShown = false;
                                    handleDialogBack();
                                    if (this.teachShown == false) {
                                        this.state = this.returnState;
                                        this.noteSprite = null;
                                    }
                                    break;
                                }
                                // Notes opened from the price panel return to the storage browser,
                                // and notes from the buy panels return to the store list, rather
                                // than to the panel that opened them.
                                if (this.returnState == 13) {
                                    this.returnState = 11;
                                }
                                if (this.returnState == 15 || this.returnState == 16) {
                                    this.returnState = 14;
                                }
                                this.state = this.returnState;
                                this.noteSprite = null;
                                System.gc();
                                break;
                            default:
                                break;
                        }
                        break;
                    case -5: // fire
                        switch (this.state) {
                            case 0:
                                // The dance: lionAnim replays in the mode given by purchased[0]
                                // and, unless the dance timer already runs, danceBonus + 1 extra
                                // guests per side are allowed until it ends. It is refused while
                                // the lion walks; digit keys 1-3 repeat the same steps.
                                if (this.menuChoice == 1 && !this.walking) {
                                    if (!this.sellPending) {
                                        this.lionAnim.setMode(this.purchased[0]);
                                        this.sellPending = true;
                                        this.playSound(1);
                                        this.lionAnim.frame = 1;
                                    }
                                    if (!this.timerStarted) {
                                        this.danceBonus = this.purchased[0];
                                        this.guestLimit += this.danceBonus + 1;
                                        this.timerStarted = true;
                                    }
                                }
                                break;
                            case 3:
                                // Every main wheel entry starts from the plain panel background.
                                this.loadMask(0);
                                switch (choice) {
                                    case 0:
                                        this.state = 11;
                                        this.loadSprites();
                                        this.cursor = 0;
                                        this.subCursor = 0;
                                        break;
                                    case 1:
                                        // Ends the day at once: slot items go back to storage,
                                        // both records are saved and the loop ends with
                                        // GameState.state 4 and a reload requested.
                                        this.busy = true;
                                        GameState.state = 4;
                                        GameState.reloadRequested = true;
                                        this.restoreSlots();
                                        this.saveAndQuit();
                                        break;
                                    case 2:
                                        this.state = 14;
                                        this.loadSprites();
                                        this.loadMask(0);
                                        break;
                                    case 3:
                                        // The mini-game runs inside this frame; the shop's own
                                        // loop continues only after its run returns.
                                        MiniGame minigame = new MiniGame(this.canvas, this.graphics, this.sound);
                                        minigame.run();
                                        break;
                                    case 4:
                                        // Setting timeBar past dayLength makes the update phase of
                                        // this same frame end the day.
                                        this.timeBar = this.dayLength + 1;
                                        break;
                                    case 5:
                                        // The quit prompt opens with the right button selected.
                                        this.buttonChoice = 1;
                                        this.state = 18;
                                        this.loadSprites();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 7:
                                // A consumable tool is accepted only with stock left; any other
                                // tool is accepted at once, and accepting runs the wheel's closing
                                // animation.
                                if ((this.menuChoice == 3) & (this.stockCounts[0] > 0)) {
                                    this.state = 8;
                                } else if ((this.menuChoice == 4) & (this.stockCounts[1] > 0)) {
                                    this.state = 8;
                                } else if ((this.menuChoice == 5) & (this.stockCounts[2] > 0)) {
                                    this.state = 8;
                                } else if ((this.menuChoice != 3) & (this.menuChoice != 4) & (this.menuChoice != 5)) {
                                    this.state = 8;
                                }
                                // A consumable with no stock keeps the wheel in state 7 and shows
                                // note 2 over it; closing the note returns to the wheel.
                                if (((this.menuChoice == 3) & (this.stockCounts[0] == 0))
                                        || ((this.menuChoice == 4) & (this.stockCounts[1] == 0))
                                        || ((this.menuChoice == 5) & (this.stockCounts[2] == 0))) {
                                    this.loadNote(2);
                                    this.returnState = this.state;
                                    this.state = 17;
                                }
                                if (this.state == 17) {
                                    this.loadSprites();
                                }
                                break;
                            case 12:
                                // Empty rows cannot be chosen. The slot's price starts at the
                                // row's list price and its value at slotBonus of the slot's
                                // current item id, which is 0 here because useTool opens this list
                                // only for an empty slot.
                                if (this.storageRows[this.area][this.cursor][0] != 0) {
                                    this.slots[this.slotCursor].price = this.listPrice();
                                    try {
                                        this.slots[this.slotCursor].value = this.slotBonus[this.slots[this.slotCursor].itemId];
                                    } catch (Exception er) {
                                        System.err.println(er + "ERRRRRRRRRRRRRRRRRRRRRRRRRRRR" + (this.area * 10 + this.storageRows[this.area][this.cursor][0] - 1));
                                    }
                                    this.state = 13;
                                    this.loadSprites();
                                    this.updatePrice();
                                }
                                break;
                            case 13:
                                // buttonChoice 0 means the left (confirm) button and 1 the right
                                // one. Left and right keys set it in states 13, 15, 16 and 18.
                                if (buttonChoice == 0) {
                                    // placeRow moves the chosen row onto the slot; the first
                                    // placement with tutorials pending also shows pages 15 and 16.
                                    this.placeRow();
                                    this.state = 0;
                                    this.cursor = 0;
                                    this.subCursor = 0;
                                    if (this.tutorialPending && !this.tutorialShown[1]) {
                                        this.tutorialShown[1] = true;
                                        this.loadTeach(15);
                                        this.returnState = 0;
                                        this.state = 17;
                                        this.loadSprites();
                                    }
                                    break;
                                }
                                if (buttonChoice == 1) {
                                    // Right button: back to choosing a storage row, with the
                                    // button reset to left.
                                    this.state = 12;
                                    this.loadSprites();
                                    this.cursor = 0;
                                    this.buttonChoice = 0;
                                    this.subCursor = 0;
                                }
                                break;
                            case 14:
                                // Items 7, 8 and 9 are bought by amount in the quantity panel;
                                // every other item goes to the single confirm panel. Both open
                                // with the right button selected and a quantity of 1.
                                if (this.stockList[this.cursor] != 9 && this.stockList[this.cursor] != 7 && this.stockList[this.cursor] != 8) {
                                    this.state = 15;
                                } else {
                                    this.state = 16;
                                }
                                quantity = 1;
                                buttonChoice = 1;
                                break;
                            case 15:
                                if (this.buttonChoice == 0) {
                                    // Left button buys: buySelected loads the result note and
                                    // countAssistants applies a new upgrade to guestLimit before
                                    // the note shows.
                                    this.buySelected();
                                    this.countAssistants();
                                    returnState = this.state;
                                    this.state = 17;
                                } else {
                                    this.state = 14;
                                }
                                buttonChoice = 0;
                                break;
                            case 16:
                                if (buttonChoice == 0) {
                                    // The quantity panel buys without countAssistants, since
                                    // consumables do not change the guest count.
                                    this.buySelected();
                                    returnState = this.state;
                                    this.state = 17;
                                } else {
                                    this.state = 14;
                                }
                                buttonChoice = 0;
                                break;
                            case 17:
                                if (this.teachShown == true) {
                                    this.teachShown = false;
                                    handleDialogBack();
                                    if (this.teachShown == false) {
                                        this.state = this.returnState;
                                        this.noteSprite = null;
                                    }
                                    break;
                                }
                                if (this.returnState == 13) {
                                    this.returnState = 11;
                                }
                                if (this.returnState == 15 || this.returnState == 16) {
                                    this.returnState = 14;
                                }
                                this.state = this.returnState;
                                // As with back, the panel is rebuilt with the next note's mode.
                                this.noteSprite = null;
                                break;
                            case 18:
                                if (buttonChoice == 0) {
                                    // Leaving through the quit prompt plays an event picture, sets
                                    // GameState.state to 3 and saves; no reload is requested on
                                    // this path.
                                    LoadingScreen.playEvent("/images/event/event_0.png", this.canvas, this.graphics, 0, false);
                                    GameState.state = 3;
                                    this.restoreSlots();
                                    this.saveAndQuit();
                                    break;
                                }
                                this.state = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    case -4: // right
                        switch (this.state) {
                            case 3:
                                // Starts a turn of the main wheel; the paint for state 6 finishes
                                // it and returns to state 3.
                                if (!this.animating) {
                                    this.animating = true;
                                    this.state = 6;
                                }
                                break;
                            case 7:
                                if (!this.animating) {
                                    this.animating = true;
                                    this.state = 10;
                                }
                                break;
                            case 11:
                            case 12:
                                // The storage area cycles through whichever of areas 1 and 2 are
                                // unlocked by area1Open and area2Open. Area 0 is always reachable.
                                if ((this.area1Open == 1) & (this.area2Open == 1)) {
                                    if (this.area != 2) {
                                        this.area++;
                                    } else {
                                        this.area = 0;
                                    }
                                } else if (this.area1Open == 1) {
                                    if (this.area != 1) {
                                        this.area = 1;
                                    } else {
                                        this.area = 0;
                                    }
                                } else if (this.area2Open == 1) {
                                    if (this.area == 0) {
                                        this.area = 2;
                                    } else {
                                        this.area = 0;
                                    }
                                }
                                this.cursor = 0;
                                this.subCursor = 0;
                                break;
                            case 13:
                            case 15:
                            case 16:
                            case 18:
                                // Right always selects the right button; pressing it again changes
                                // nothing.
                                if (this.buttonChoice != 1) {
                                    this.buttonChoice = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case -3: // left
                        switch (this.state) {
                            case 3:
                                if (!this.animating) {
                                    this.animating = true;
                                    this.state = 5;
                                }
                                break;
                            case 7:
                                if (!this.animating) {
                                    this.animating = true;
                                    this.state = 9;
                                }
                                break;
                            case 11:
                            case 12:
                                if ((this.area1Open == 1) & (this.area2Open == 1)) {
                                    if (this.area != 0) {
                                        this.area--;
                                    } else {
                                        this.area = 2;
                                    }
                                } else if (this.area1Open == 1) {
                                    if (this.area != 0) {
                                        this.area = 0;
                                    } else {
                                        this.area = 1;
                                    }
                                } else if (this.area2Open == 1) {
                                    if (this.area != 0) {
                                        this.area = 0;
                                    } else {
                                        this.area = 2;
                                    }
                                }
                                this.cursor = 0;
                                this.subCursor = 0;
                                break;
                            case 13:
                            case 15:
                            case 16:
                            case 18:
                                if (this.buttonChoice != 0) {
                                    this.buttonChoice = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case -2: // down
                        switch (this.state) {
                            case 11:
                                // The browse list pages by three rows and wraps to the top once
                                // the next page would start at or past maxCursor. Example with
                                // maxCursor 5: 0, 3, then back to 0.
                                if (this.cursor + 3 < this.maxCursor) {
                                    this.cursor += 3;
                                    break keys;
                                }
                                this.cursor = 0;
                                break keys;
                            case 12:
                                // Moves only when the next row holds an item, so the cursor stops
                                // at the end of the list; the finger moves down to the third
                                // visible row and after that the rows scroll under it.
                                if (this.storageRows[this.area][this.cursor + 1][0] != 0) {
                                    if (this.subCursor != 2) {
                                        this.subCursor++;
                                    }
                                    this.nextCursor();
                                }
                                break keys;
                            case 13:
                                // Unlike the other cases, this plain break leaves only the inner
                                // switch, so state 13 goes on to the price decrement below.
                                break;
                            case 14:
                                // The store list wraps from its last entry to the first, and the
                                // intro text restarts for the new entry.
                                this.introBox.reset();
                                if (this.cursor != this.stockList.length - 1) {
                                    this.cursor++;
                                } else {
                                    this.cursor = 0;
                                }
                                if (this.subCursor != 2) {
                                    this.subCursor++;
                                }
                                break keys;
                            case 16:
                                // Quantity never drops below 1.
                                if (this.quantity != 1) {
                                    this.quantity--;
                                }
                                break keys;
                            default:
                                break keys;
                        }
                        // lower the sale price
                        if (this.slots[this.slotCursor].price != 1) {
                            this.slots[this.slotCursor].price--;
                        }
                        // The slot's value is recomputed after every price change; drawMarket
                        // shows it as the popularity rating.
                        this.updatePrice();
                        break;
                    case -1: // up
                        switch (this.state) {
                            case 11:
                                // Pages back three rows; from row 0 it stays put.
                                if (this.cursor != 0) {
                                    this.cursor -= 3;
                                }
                                break;
                            case 12:
                                // The finger moves up first and the cursor steps back with it; row
                                // 0 is the top, so the cursor does not wrap upward.
                                if (this.subCursor != 0) {
                                    this.subCursor--;
                                }
                                if (this.cursor != 0) {
                                    this.prevCursor();
                                }
                                break;
                            case 13:
                                // The sale price rises to at most 99; the down key stops at 1.
                                if (this.slots[this.slotCursor].price != 99) {
                                    this.slots[this.slotCursor].price++;
                                }
                                this.updatePrice();
                                break;
                            case 14:
                                this.introBox.reset();
                                // The store list wraps from its first entry to the last.
                                if (this.cursor == 0) {
                                    this.cursor = (byte) (this.stockList.length - 1);
                                } else {
                                    this.cursor--;
                                }
                                if (this.subCursor != 0) {
                                    this.subCursor--;
                                }
                                break;
                            case 16:
                                // Quantity tops out at 95.
                                if (this.quantity != 95) {
                                    this.quantity++;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // Keys 1-3 address front slots 0-2 and keys 4-6 back slots 3-5, on lanes 0-2
                    // in both rows, matching the number tags painted beside the slots. In the tool
                    // wheel a digit also confirms the selected tool, refusing an empty consumable
                    // with note 2.
                    case 49: // '1'
                        if (this.state == 7) {
                            if ((this.menuChoice != 3) & (this.menuChoice != 4) & (this.menuChoice != 5)) {
                                this.state = 8;
                            } else if (this.hasFertilizer(this.menuChoice)) {
                                this.state = 8;
                            } else {
                                this.loadNote(2);
                                this.returnState = this.state;
                                this.state = 17;
                                this.loadSprites();
                            }
                        }
                        // Also runs right after a press confirmed the wheel (state is then 8), so
                        // one press both picks the tool and acts on the key's slot.
                        if ((this.state != 7) & (this.state != 17)) {
                            if (this.lionLane == 0) {
                                // With the collect tool the lion acts only when a customer waits
                                // at this lane; every other tool acts at once.
                                if (this.menuChoice != 2 || Stock.waiting0) {
                                    this.slotCursor = 0;
                                    this.useTool();
                                }
                                if (this.menuChoice == 1 && !this.walking) {
                                    if (!this.sellPending) {
                                        this.lionAnim.setMode(this.purchased[0]);
                                        this.sellPending = true;
                                        this.playSound(1);
                                        this.lionAnim.frame = 1;
                                    }
                                    if (!this.timerStarted) {
                                        this.danceBonus = this.purchased[0];
                                        this.guestLimit += this.danceBonus + 1;
                                        this.timerStarted = true;
                                    }
                                }
                                break;
                            }
                            // With the lion elsewhere, the press starts a walk to the key's lane.
                            // Presses are ignored mid-walk (lionLane 3) or while the sell
                            // animation plays.
                            if ((this.lionLane != 3) & !this.sellPending) {
                                this.slotCursor = 0;
                                this.lionLane = 3;
                                this.walking = true;
                                this.targetLane = 0;
                            }
                        }
                        break;
                    case 50: // '2'
                        if (this.state == 7) {
                            if ((this.menuChoice != 3) & (this.menuChoice != 4) & (this.menuChoice != 5)) {
                                this.state = 8;
                            } else if (this.hasFertilizer(this.menuChoice)) {
                                this.state = 8;
                            } else {
                                this.loadNote(2);
                                this.returnState = this.state;
                                this.state = 17;
                                this.loadSprites();
                            }
                        }
                        if ((this.state != 7) & (this.state != 17)) {
                            if (this.lionLane == 1) {
                                if (this.menuChoice != 2 || Stock.waiting1) {
                                    this.slotCursor = 1;
                                    this.useTool();
                                }
                                if (this.menuChoice == 1 && !this.walking) {
                                    if (!this.sellPending) {
                                        this.lionAnim.setMode(this.purchased[0]);
                                        this.sellPending = true;
                                        this.playSound(1);
                                        this.lionAnim.frame = 1;
                                    }
                                    if (!this.timerStarted) {
                                        this.danceBonus = this.purchased[0];
                                        this.guestLimit += this.danceBonus + 1;
                                        this.timerStarted = true;
                                    }
                                }
                                break;
                            }
                            if ((this.lionLane != 3) & !this.sellPending) {
                                this.slotCursor = 1;
                                this.lionLane = 3;
                                this.walking = true;
                                this.targetLane = 1;
                            }
                        }
                        break;
                    case 51: // '3'
                        if (this.state == 7) {
                            if ((this.menuChoice != 3) & (this.menuChoice != 4) & (this.menuChoice != 5)) {
                                this.state = 8;
                            } else if (this.hasFertilizer(this.menuChoice)) {
                                this.state = 8;
                            } else {
                                this.loadNote(2);
                                this.returnState = this.state;
                                this.state = 17;
                                this.loadSprites();
                            }
                        }
                        if ((this.state != 7) & (this.state != 17)) {
                            if (this.lionLane == 2) {
                                if (this.menuChoice != 2 || Stock.waiting2) {
                                    this.slotCursor = 2;
                                    this.useTool();
                                }
                                if (this.menuChoice == 1 && !this.walking) {
                                    if (!this.sellPending) {
                                        this.lionAnim.setMode(this.purchased[0]);
                                        this.sellPending = true;
                                        this.playSound(1);
                                        this.lionAnim.frame = 1;
                                    }
                                    if (!this.timerStarted) {
                                        this.danceBonus = this.purchased[0];
                                        this.guestLimit += this.danceBonus + 1;
                                        this.timerStarted = true;
                                    }
                                }
                                break;
                            }
                            if ((this.lionLane != 3) & !this.sellPending) {
                                this.slotCursor = 2;
                                this.lionLane = 3;
                                this.walking = true;
                                this.targetLane = 2;
                            }
                        }
                        break;
                    case 52: // '4'
                        if (this.state == 7) {
                            if ((this.menuChoice != 3) & (this.menuChoice != 4) & (this.menuChoice != 5)) {
                                this.state = 8;
                            } else if (this.hasFertilizer(this.menuChoice)) {
                                this.state = 8;
                            } else {
                                this.loadNote(2);
                                this.returnState = this.state;
                                this.state = 17;
                                this.loadSprites();
                            }
                        }
                        if ((this.state != 7) & (this.state != 17)) {
                            // Back-slot keys act without the queue check and without the dance;
                            // useTool itself refuses back slots that are not unlocked for placing
                            // and consumables.
                            if (this.lionLane == 0) {
                                this.slotCursor = 3;
                                this.useTool();
                                break;
                            }
                            if ((this.lionLane != 3) & !this.sellPending) {
                                this.slotCursor = 3;
                                this.lionLane = 3;
                                this.walking = true;
                                this.targetLane = 0;
                            }
                        }
                        break;
                    case 53: // '5'
                        if (this.state == 7) {
                            if ((this.menuChoice != 3) & (this.menuChoice != 4) & (this.menuChoice != 5)) {
                                this.state = 8;
                            } else if (this.hasFertilizer(this.menuChoice)) {
                                this.state = 8;
                            } else {
                                this.loadNote(2);
                                this.returnState = this.state;
                                this.state = 17;
                                this.loadSprites();
                            }
                        }
                        if ((this.state != 7) & (this.state != 17)) {
                            if (this.lionLane == 1) {
                                this.slotCursor = 4;
                                this.useTool();
                                break;
                            }
                            if ((this.lionLane != 3) & !this.sellPending) {
                                this.slotCursor = 4;
                                this.lionLane = 3;
                                this.walking = true;
                                this.targetLane = 1;
                            }
                        }
                        break;
                    case 54: // '6'
                        if (this.state == 7) {
                            if ((this.menuChoice != 3) & (this.menuChoice != 4) & (this.menuChoice != 5)) {
                                this.state = 8;
                            } else if (this.hasFertilizer(this.menuChoice)) {
                                this.state = 8;
                            } else {
                                this.loadNote(2);
                                this.returnState = this.state;
                                this.state = 17;
                                this.loadSprites();
                            }
                        }
                        if ((this.state != 7) & (this.state != 17)) {
                            if (this.lionLane == 2) {
                                this.slotCursor = 5;
                                this.useTool();
                                break;
                            }
                            if ((this.lionLane != 3) & !this.sellPending) {
                                this.slotCursor = 5;
                                this.lionLane = 3;
                                this.walking = true;
                                this.targetLane = 2;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception keyx) {
                System.err.println("Failed keylook!!" + keyx);
            }
            
            try {
                // Every 121 frames the queue flags of lanes with no waiting guest are cleared.
                if (tickTimer == 0) {
                    tickTimer = 120;
                    updateCustomerFlags();
                } else {
                    tickTimer--;
                }
                if (this.state >= 11) {
                    this.busy = true;
                } else {
                    this.busy = false;
                }
                
                // On the main view an exhausted consumable is deselected, so a digit key cannot
                // spend stock that is gone.
                if (this.state == 0 && (this.menuChoice == 3 || this.menuChoice == 4 || this.menuChoice == 5) && !this.hasFertilizer(this.menuChoice)) {
                    this.menuChoice = 20;
                }
                
                // On the first frame with tutorials pending and page set 0 unseen, pages 13 and 14
                // open before anything else.
                if (this.tutorialPending && !this.tutorialShown[0]) {
                    this.tutorialShown[0] = true;
                    this.loadTeach(13);
                    this.returnState = 0;
                    this.state = 17;
                    this.loadSprites();
                }
                
                // A lane whose chosen slot has run out is marked emptied; the countdown below
                // clears the mark again.
                if (this.slots[this.slotIndex[0]].remaining == 0) {
                    Stock.emptied0 = true;
                }
                if (this.slots[this.slotIndex[1]].remaining == 0) {
                    Stock.emptied1 = true;
                }
                if (this.slots[this.slotIndex[2]].remaining == 0) {
                    Stock.emptied2 = true;
                }
                // Slots whose stock is gone are emptied before autoBuy looks at them this frame.
                this.updateSlots();
                
                try {
                    // autoBuy runs at most once every four frames (3, 2, 1, then 0 and a reset to
                    // 3), and only while some lane's slots have a positive total value.
                    if (this.orderTimer != 0) {
                        this.orderTimer--;
                    } else if ((Stock.total0 + Stock.total1 + Stock.total2) > 0) {
                        this.autoBuy();
                    }
                } catch (Exception e) {
                    System.err.println("+++++Err123+++++");
                }
                // Each emptied flag clears on the second frame it is seen: the first frame counts
                // guestDelay from 1 to 0, the next clears the flag and resets the counter to 1.
                // The three flags share this one counter.
                if (Stock.emptied2) {
                    if (this.guestDelay != 0) {
                        this.guestDelay--;
                    } else {
                        Stock.emptied2 = false;
                        this.guestDelay = 1;
                    }
                }
                if (Stock.emptied1) {
                    if (this.guestDelay != 0) {
                        this.guestDelay--;
                    } else {
                        Stock.emptied1 = false;
                        this.guestDelay = 1;
                    }
                }
                if (Stock.emptied0) {
                    if (this.guestDelay != 0) {
                        this.guestDelay--;
                    } else {
                        Stock.emptied0 = false;
                        this.guestDelay = 1;
                    }
                }
                
                // Guests appear only while no panel is open.
                if (!this.busy) {
                    this.updateGuests();
                }
                // walk the lion to the chosen lane
                if (this.walking & !this.busy) {
                    // The lion moves 4 px per frame toward the target lane. On arrival lionAnim is
                    // moved to the same spot, lionLane takes the target and useTool acts on the
                    // slot the key chose. Example: lane 1 (x 90) to lane 0 (x 50) takes 10 frames.
                    if (this.lionIdle.getX() != this.laneX[this.targetLane]) {
                        if (this.lionIdle.getX() > this.laneX[this.targetLane]) {
                            if (this.lionIdle.mode != 1) {
                                this.lionIdle.setMode(1);
                            }
                            this.lionIdle.step(-4, 0);
                        } else {
                            if (this.lionIdle.mode != 3) {
                                this.lionIdle.setMode(3);
                            }
                            this.lionIdle.step(4, 0);
                        }
                    } else {
                        this.lionIdle.setMode(4);
                        this.lionAnim.setPosition(this.lionIdle.getX(), this.lionIdle.getY());
                        this.lionLane = this.targetLane;
                        this.walking = false;
                        this.useTool();
                    }
                }
                
                // The storage panel's origin is taken only while panelPos[0] is still 0; after
                // that the store panel, once loaded, or an open note sets it each frame.
                if ((this.storage != null) & (this.panelPos[0] == 0)) {
                    this.panelPos[0] = this.storage.getX();
                    this.panelPos[1] = this.storage.getY() + 32;
                } else if (this.gardenBuy != null) {
                    this.panelPos[0] = this.gardenBuy.getX();
                    this.panelPos[1] = this.gardenBuy.getY() + 32;
                } else if (this.state == 17) {
                    this.panelPos[0] = this.noteSprite.getX();
                    this.panelPos[1] = this.noteSprite.getY() + 32;
                }
                
                // While a panel is open the reference tick follows the clock, so time spent in
                // panels never advances the day.
                if (this.busy) {
                    this.lastTick = readClock();
                }
                this.tickNow = readClock();
                
                // readClock wraps from 99 to 0 once a minute, so a negative difference is
                // corrected by adding 100. Example: lastTick 95 and tickNow 10 give 110 - 95 = 15.
                if ((this.tickNow - this.lastTick) < 0) {
                    this.tickNow += 100;
                }
                // More than 25 ticks of 600 ms, roughly 16 s, advance the day by one step; with
                // dayLength 20 a day from timeBar 0 lasts 21 steps, about five and a half minutes
                // of play outside panels.
                if ((this.tickNow - this.lastTick) > 25) {
                    this.timeBar++;
                    this.timebarRight.setPosition(17 + (this.timeBar << 1), this.bottomY + 2);
                    this.lastTick = readClock();
                }
                // end of the day
                if (this.timeBar > this.dayLength) {
                    // The week wraps from 6 to 0. Slot items go back to storage before saving, and
                    // since finished is now set, this frame's paint is skipped and the loop ends.
                    this.timeBar = 0;
                    if (this.weekIndex != 6) {
                        this.weekIndex++;
                    } else {
                        this.weekIndex = 0;
                    }
                    this.busy = true;
                    GameState.state = 4;
                    GameState.reloadRequested = true;
                    this.restoreSlots();
                    this.saveAndQuit();
                    this.busy = false;
                }
                
                if (this.timerStarted == true) {
                    // The timer ends once more than 20 ticks, at least 12.6 s, have passed since
                    // it began, with the same +100 correction across the clock's wrap.
                    if (this.timerStart == -1) {
                        this.timerStart = readClock();
                    }
                    if ((this.readClock() - this.timerStart) < 0) {
                        if ((this.readClock() + 100 - this.timerStart) > 20) {
                            // Takes back exactly what the fire or digit key added (danceBonus +
                            // 1). danceBonus must not change while the timer runs, or guestLimit
                            // drifts.
                            this.guestLimit -= this.danceBonus + 1;
                            this.timerStarted = false;
                            this.timerStart = -1;
                        }
                    } else if ((this.readClock() - this.timerStart) > 20) {
                        this.guestLimit -= this.danceBonus + 1;
                        this.timerStarted = false;
                        this.timerStart = -1;
                    }
                }
            } catch (Exception eu) {
                System.err.println("Failed update!!" + eu);
            }
            
            try {
                if (!finished) {
                    paint(graphics);
                }
            } catch (Exception e) {
                System.err.println("Failed draw!!" + e);
            }
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException z) {
            }
            frameEnd = System.currentTimeMillis();
            frameElapsed = (int) (frameEnd - frameStart);
        }
    }

    /**
     * True when tool is 3, 4 or 5 and its stockCounts entry (tool - 3) is positive; every other
     * tool gives false, so callers test for 3-5 themselves.
     */
    private boolean hasFertilizer(int tool) {
        if ((tool == 3 & stockCounts[0] > 0)) {
            return true;
        }
        if ((tool == 4 & stockCounts[1] > 0)) {
            return true;
        }
        if ((tool == 5 & stockCounts[2] > 0)) {
            return true;
        }
        return false;
    }
    
    /**
     * Tutorial pages chain: 13 leads to 14 and 15 leads to 16. Any other page ends the chain, so
     * teachShown stays false.
     */
    private void handleDialogBack() {
        switch (teachIndex) {
            case 13:
                loadTeach(14);
                // The follow-up page returns to the main view when it closes.
                returnState = 0;
                state = 17;
                loadSprites();
                break;
            case 15:
                loadTeach(16);
                returnState = 0;
                state = 17;
                loadSprites();
                break;
            default:
                break;
        }
    }
    
    /**
     * Empties each occupied slot whose remaining count is 0 or less and retallies the lane values
     * after each one, so autoBuy no longer weights it.
     */
    private void updateSlots() {
        for (int i = 0; i < 6; i++) {
            if ((this.slots[i].remaining <= 0) & (this.slots[i].occupied == true)) {
                this.slots[i].itemId = 0;
                this.slots[i].value = 0;
                this.slots[i].price = 0;
                this.slots[i].occupied = false;
                this.tallyLanes();
            }
        }
    }
    
    /**
     * Each side independently reveals at most one guest per frame, with chance 2 in 70 (a draw of
     * 68 or 69). It searches the first guestLimit guests of that side and shows the first hidden
     * one; setting i to 20 ends the search.
     */
    private void updateGuests() {
        if (this.random.nextInt(70) > 67) {
            for (int i = 0; i < this.guestLimit; i++) {
                if (this.guests[i].isVisible() != true) {
                    this.guests[i].setVisible(true);
                    i = 20;
                }
            }
        }
        if (this.random.nextInt(70) > 67) {
            for (int i = 10; i < 10 + this.guestLimit; i++) {
                if (this.guests[i].isVisible() != true) {
                    this.guests[i].setVisible(true);
                    i = 20;
                }
            }
        }
    }
    
    /**
     * List price of the storage row under the cursor: index area*10 + id - 1, except the shared
     * ids 30 and 31, stored at prices[30] and prices[31] in every area.
     */
    private int listPrice() {
        int id = this.storageRows[this.area][this.cursor][0];
        // Example: area 1, id 3 reads prices[12], which is 50; id 30 reads prices[30] in any area.
        return (id == 30 || id == 31) ? this.prices[id] : this.prices[this.area * 10 + id - 1];
    }
    
    /**
     * Sets the current slot's value from its price against the list price of the cursor row, with
     * bonus = slotBonus of the slot's item: at list price the value is level + bonus; cheaper adds
     * the discount; dearer subtracts the markup, or gives 0 once the markup exceeds the bonus.
     * Example with level 2, bonus 8, list 20: price 15 gives 15, price 25 gives 5, price 30 gives
     * 0. At price 1 away from the list price the value is left unchanged.
     */
    private void updatePrice() {
        if (this.listPrice() == this.slots[slotCursor].price) {
            System.out.println("" + this.slotCursor + "sellM>" + this.slots[slotCursor].price + " " + this.listPrice() + "<pmoney  " + this.slots[slotCursor].value);
            this.slots[slotCursor].value = this.storageRows[this.area][cursor][1] + this.slotBonus[this.slots[slotCursor].itemId];
        } else if (((this.listPrice() > this.slots[slotCursor].price) & (this.slots[slotCursor].price != 1))) {
            this.slots[slotCursor].value = this.storageRows[this.area][cursor][1] + this.slotBonus[this.slots[slotCursor].itemId] + (this.listPrice() - this.slots[slotCursor].price);
            System.out.println("" + this.slotCursor + "sellM>" + this.slots[slotCursor].price + " " + this.listPrice() + "<pmoney  " + this.slots[slotCursor].value);
        } else if (((this.listPrice() < this.slots[slotCursor].price) & (this.slots[slotCursor].price != 1))) {
            if (((this.slots[slotCursor].price - this.listPrice()) > this.slotBonus[this.slots[slotCursor].itemId])) {
                this.slots[slotCursor].value = 0;
            } else {
                this.slots[slotCursor].value = this.storageRows[this.area][cursor][1] + this.slotBonus[this.slots[slotCursor].itemId] + (this.listPrice() - this.slots[slotCursor].price);
            }
            System.out.println("in- ------" + this.slotCursor + "sellM>" + this.slots[slotCursor].price + " " + this.listPrice() + "<pmoney  " + this.slots[slotCursor].value);
        }
    }
    
    /**
     * Recomputes Stock's three lane totals from zero: slot i adds its value to lane i % 3, so lane
     * 0 sums slots 0 and 3. run calls autoBuy only while the sum of these totals is positive.
     */
    private void tallyLanes() {
        Stock.total0 = 0;
        Stock.total1 = 0;
        Stock.total2 = 0;
        for (int i = 0; i < 6; i++) {
            if ((i % 3) == 0) {
                Stock.total0 += this.slots[i].value;
            }
            if ((i % 3) == 1) {
                Stock.total1 += this.slots[i].value;
            }
            if ((i % 3) == 2) {
                Stock.total2 += this.slots[i].value;
            }
        }
        System.out.println("1 is " + Stock.total0);
        System.out.println("2 is " + Stock.total1);
        System.out.println("3 is " + Stock.total2);
    }
    
    /**
     * Shows page 17 the first time a customer order is placed, then clears tutorialPending, which
     * stops the remaining tutorial checks.
     */
    private void showTutorialThree() {
        if (this.tutorialPending == true && this.tutorialShown[2] == false) {
            this.tutorialShown[2] = true;
            this.loadTeach(17);
            this.returnState = 0;
            this.state = 17;
            this.tutorialPending = false;
            this.loadSprites();
        }
    }
    
    // lets waiting customers pick a slot and how many items to buy
    private void autoBuy() {
        this.orderTimer = 3;
        // Runs only while a customer is queuing at this lane, no purchase is still open (pendingA
        // == 0), one of the two slots still holds items and the two are worth something.
        if ((Stock.waiting0) && ((this.pendingA == 0) & ((this.slots[0].remaining + this.slots[3].remaining) != 0) & ((this.slots[0].value + this.slots[3].value) != 0))) {
            // Weighted pick between the lane's two slots: a draw from 1 to value0 + value3 that is
            // above value0 selects the back slot. Example: values 10 and 5 draw 1-15, and 11-15,
            // one chance in three, pick slot 3.
            this.slotIndex[0] = 0;
            this.pendingA = (byte) (this.random.nextInt((this.slots[0].value + this.slots[3].value)) + 1);
            
            if (this.pendingA > this.slots[0].value) {
                this.slotIndex[0] = 3;
            }
            // The order size is remaining minus a draw below remaining, so 1 to remaining items;
            // remaining 4 orders 1-4. pendingA is now non-zero, which blocks new orders on this
            // lane until the order is sold out.
            this.pendingA = (byte) (this.slots[this.slotIndex[0]].remaining - this.random.nextInt(this.slots[slotIndex[0]].remaining));
            System.out.println("要買>" + (slotIndex[0] + 1) + "點" + this.slots[slotIndex[0]].remaining + "-" + this.pendingA + "個");
            showTutorialThree();
        }
        // Lane 1 follows the same steps; its draws sit in a try, so a failing draw is only logged.
        if ((Stock.waiting1) && ((this.pendingB == 0) & ((this.slots[1].remaining + this.slots[4].remaining) != 0))) {
            try {
                this.slotIndex[1] = 1;
                this.pendingB = (byte) (this.random.nextInt((this.slots[1].value + this.slots[4].value)) + 1);
                if (this.pendingB > this.slots[1].value) {
                    this.slotIndex[1] = 4;
                }
                this.pendingB = (byte) (this.slots[this.slotIndex[1]].remaining - this.random.nextInt(this.slots[slotIndex[1]].remaining));
            } catch (Exception e) {
                System.err.println("ERRRRRRRRRRRRRRRRRRR");
            }
            System.out.println("要買>" + (slotIndex[1] + 1) + "點" + this.slots[slotIndex[1]].remaining + "-" + this.pendingB + "個");
            showTutorialThree();
        }
        if ((Stock.waiting2) && ((this.pendingC == 0) & ((this.slots[2].remaining + this.slots[5].remaining) != 0) & ((this.slots[2].value + this.slots[5].value) != 0))) {
            this.slotIndex[2] = 2;
            this.pendingC = (byte) (this.random.nextInt((this.slots[2].value + this.slots[5].value)) + 1);
            if (this.pendingC > this.slots[2].value) {
                this.slotIndex[2] = 5;
            }
            this.pendingC = (byte) (this.slots[this.slotIndex[2]].remaining - this.random.nextInt(this.slots[slotIndex[2]].remaining));
            System.out.println("要買>" + (slotIndex[2] + 1) + "點" + this.slots[slotIndex[2]].remaining + "-" + this.pendingC + "個");
            showTutorialThree();
        }
    }
    
    /**
     * Draws one frame back to front: map and slot number tags, upgrade decorations, cat and lion,
     * back-row tags, time, week and money bars, slot items, consumable marks, customers, sale
     * effects, the current state's panel, the evening overlay, both menu buttons, the tutorial
     * pointer and the black bars, then flushes. Several animations are advanced only here, so they
     * move only on frames that paint.
     */
    private void paint(Graphics g) {
        this.map.setPosition(this.offsetX, this.baseY);
        this.map.paint(g);
        
        // Tags 1-3 beside the front slots show which digit key reaches each slot.
        for (int i = 0; i < 3; i++) {
            this.scheduleSprite.setPosition(25 + this.slotPos[i][0], this.slotPos[i][1] + 29);
            this.scheduleSprite.paint(g);
            drawNumber("money", i + 1, 30 + this.slotPos[i][0], this.slotPos[i][1] + 30);
        }
        
        // The back-row decoration follows the number of unlocked back slots, in mode purchased[1]
        // + 3.
        if (this.purchased[1] != 0) {
            this.mapFx[0].setMode(this.purchased[1] + 3);
            this.mapFx[0].paint(g);
        }
        if (this.purchased[3] != 0) {
            if (this.mapFx[2].getMode() != 2) {
                this.mapFx[2].setMode(2);
            }
            this.mapFx[2].update(this.frameElapsed);
            this.mapFx[2].paint(g);
        }
        if (this.purchased[4] != 0) {
            if (this.mapFx[3].getMode() != 1) {
                this.mapFx[3].setMode(1);
            }
            this.mapFx[3].update(this.frameElapsed);
            this.mapFx[3].paint(g);
        }
        if (this.purchased[5] != 0) {
            if (this.mapFx[4].getMode() != 0) {
                this.mapFx[4].setMode(0);
            }
            this.mapFx[4].update(this.frameElapsed);
            this.mapFx[4].paint(g);
        }

        this.mapCat.update(this.frameElapsed);
        this.mapCat.paint(g);
        
        if (!sellPending) {
            lionIdle.paint(g);
            lionIdle.update(this.frameElapsed);
        } else {
            this.lionAnim.paint(g);
            this.lionAnim.update(this.frameElapsed);
            if (this.lionAnim.getFrame() == 0) {
                this.sellPending = false;
            }
        }
        
        if (this.purchased[2] != 0) {
            if (this.mapFx[1].getMode() != 3) {
                this.mapFx[1].setMode(3);
            }
            this.mapFx[1].update((this.frameElapsed / 4));
            this.mapFx[1].paint(g);
        }
        // Tags 4-6 appear only for the back slots unlocked by purchased[1].
        for (int i = 3; i < 3 + this.purchased[1]; i++) {
            this.scheduleSprite.setPosition(25 + this.slotPos[i][0], this.slotPos[i][1] + 34);
            scheduleSprite.paint(g);
            drawNumber("money", i + 1, 30 + this.slotPos[i][0], this.slotPos[i][1] + 35);
        }
        // Status bar: left bar with the week label, the time marker and the money bar with its
        // digits 25 px in.
        this.timebarLeft.paint(g);
        this.weekSprite.setFrame(this.weekIndex);
        this.weekSprite.paint(g);
        this.timebarRight.paint(g);
        this.moneyBar.paint(g);
        drawNumber("money", this.money, this.moneyBar.getX() + 25, this.moneyBar.getY() + 2);
        
        // Slots are drawn from 5 down to 0, so the front row overlaps the back row. The slot of
        // the last sale is lifted 6 px with its price shown above it while the selling animation
        // (mode 3) plays, for a single frame, since lastSlot is reset to 6 right after.
        for (int i = 5; i >= 0; i--) {
            if (this.slots[i].occupied == true) {
                if ((this.sellPending & (this.lionAnim.getMode() == 3)) & this.lastSlot == i) {
                    this.drawNumber("money", this.slots[this.lastSlot].price, this.slotPos[i][0], this.slotPos[i][1] - 6);
                    this.flowers[i].setPosition(this.slotPos[i][0], this.slotPos[i][1] - 6);
                    this.lastSlot = 6;
                } else {
                    this.flowers[i].setPosition(this.slotPos[i][0], this.slotPos[i][1]);
                }
                this.flowers[i].update(this.frameElapsed);
                this.flowers[i].paint(graphics);
            }
        }
        
        // Each slot holding a consumable shows mapFx[0] in mode i + 1 + fertilizer * 6; slot 4
        // with consumable 2 uses mode 17. This reuses mapFx[0] after the back-row decoration has
        // already been drawn with it.
        for (int i = 0; i < 6; i++) {
            if (this.slots[i].fertilizer != 0) {
                this.mapFx[0].setMode(i + 1 + (this.slots[i].fertilizer * 6));
                this.mapFx[0].paint(graphics);
            }
        }
        try {
            for (int i = 0; i < 20; i++) {
                // A guest at the counter of a lane with an open order shows a face held on its
                // last frame, then frame 10 of the money digits and the number of items still
                // wanted at that lane.
                if (this.guests[i].atCounter) {
                    if (this.pendingA != 0 && this.guests[i].waitingLane0) {
                        if (!this.faces[i].active) {
                            this.faces[i].setActive(true);
                        }
                        if (this.faces[i].getMode() != 0) {
                            this.faces[i].setMode(0);
                        }
                        if (this.faces[i].getFrame() != this.faces[i].frameCount() - 1) {
                            this.faces[i].nextFrame();
                        }
                        this.faces[i].setPosition(this.guests[i].getX(), this.guests[i].getY());
                        this.faces[i].paint(graphics);
                        
                        this.digitsMoney.setPosition(this.guests[i].getX() + 14, this.guests[i].getY() - 1);
                        this.digitsMoney.setFrame(10);
                        this.digitsMoney.paint(graphics);
                        this.drawNumber("money", this.pendingA, this.guests[i].getX() + 20, this.guests[i].getY() - 2);
                    }
                    if (this.pendingB != 0 && this.guests[i].waitingLane1) {
                        if (!this.faces[i].active) {
                            this.faces[i].setActive(true);
                        }
                        if (this.faces[i].getMode() != 0) {
                            this.faces[i].setMode(0);
                        }
                        if (this.faces[i].getFrame() != this.faces[i].frameCount() - 1) {
                            this.faces[i].nextFrame();
                        }
                        this.faces[i].setPosition(this.guests[i].getX(), this.guests[i].getY());
                        this.faces[i].paint(graphics);
                        
                        this.digitsMoney.setPosition(this.guests[i].getX() + 14, this.guests[i].getY() - 1);
                        this.digitsMoney.setFrame(10);
                        this.digitsMoney.paint(graphics);
                        this.drawNumber("money", this.pendingB, this.guests[i].getX() + 20, this.guests[i].getY() - 2);
                    }
                    if (this.pendingC != 0 && this.guests[i].waitingLane2) {
                        if (!this.faces[i].active) {
                            this.faces[i].setActive(true);
                        }
                        if (this.faces[i].getMode() != 0) {
                            this.faces[i].setMode(0);
                        }
                        if (this.faces[i].getFrame() != this.faces[i].frameCount() - 1) {
                            this.faces[i].nextFrame();
                        }
                        this.faces[i].setPosition(this.guests[i].getX(), this.guests[i].getY());
                        this.faces[i].paint(graphics);
                        
                        this.digitsMoney.setPosition(this.guests[i].getX() + 14, this.guests[i].getY() - 1);
                        this.digitsMoney.setFrame(10);
                        this.digitsMoney.paint(graphics);
                        this.drawNumber("money", this.pendingC, this.guests[i].getX() + 20, this.guests[i].getY() - 2);
                    }
                }
            }
            // Guests move only while no panel is open, though they are still drawn.
            if (!this.busy) {
                for (int i = 0; i < 20; i++) {
                    if (this.guests[i].isVisible() == true) {
                        this.guests[i].update();
                    }
                }
            }
            // Guests waiting at any lane are drawn before the walking ones.
            for (int i = 0; i < 20; i++) {
                boolean occupied = this.guests[i].waitingLane0 || this.guests[i].waitingLane1 || this.guests[i].waitingLane2;
                if (occupied) {
                    this.guests[i].paint(graphics);
                }
            }
            
            // walking guests, drawn row by row
            for (int i = 130; i <= 160; i += 10) {
                // Visiting y from 130 to 160 draws higher guests first so lower ones overlap them;
                // a guest whose y is not exactly one of these four values is not drawn here.
                // Left-side guests past x 130 and right-side guests before x 40 pop a random face
                // (mode 1-4) that plays once; a hidden guest's face returns to mode 0 so it can
                // pop again.
                for (int j = 0; j < 10; j++) {
                    if ((this.guests[j].isVisible() == true) && (this.guests[j].getY() == i)) {
                        this.guests[j].paint(graphics);
                        if ((this.guests[j].getX() > 130)) {
                            this.faces[j].setPosition(this.guests[j].getX(), this.guests[j].getY());
                            if (((this.guests[j].getY() != 170) & (this.faces[j].getMode() == 0))) {
                                this.faces[j].setMode(this.random.nextInt(4) + 1);
                                this.faces[j].setActive(true);
                            }
                            this.faces[j].paint(graphics);
                            if (this.faces[j].getFrame() != this.faces[j].frameCount() - 1) {
                                this.faces[j].update(this.frameElapsed);
                            } else {
                                this.faces[j].setActive(false);
                            }
                        }
                    }
                    if (this.guests[j].isVisible() == false) {
                        this.faces[j].setMode(0);
                    }
                    if ((this.guests[j + 10].isVisible() == true) && (this.guests[j + 10].getY() == i)) {
                        this.guests[j + 10].paint(graphics);
                        if ((this.guests[j + 10].getX() < 40)) {
                            this.faces[j + 10].setPosition(this.guests[j + 10].getX(), this.guests[j + 10].getY());
                            if (((this.guests[j + 10].getY() != 170) & (this.faces[j + 10].getMode() == 0))) {
                                this.faces[j + 10].setActive(true);
                                this.faces[j + 10].setMode(this.random.nextInt(4) + 1);
                            }
                            this.faces[j + 10].paint(graphics);
                            
                            if (this.faces[j + 10].getFrame() != this.faces[j + 10].frameCount() - 1) {
                                this.faces[j + 10].update(this.frameElapsed);
                            } else {
                                this.faces[j + 10].setActive(false);
                            }
                        }
                    }
                    if (this.guests[j + 10].isVisible() == false) {
                        this.faces[j + 10].setMode(0);
                    }
                }
            }
        } catch (Exception er) {
            System.out.println("Err of drawCustomer");
        }
        // A sale's money effect plays once at its slot, then deactivates and rewinds to frame 0
        // for the next sale.
        for (int j = 0; j < 6; j++) {
            if (this.effects[j].active) {
                this.effects[j].paint(graphics);
                this.effects[j].setPosition(this.slotPos[j][0], this.slotPos[j][1]);
                if (this.effects[j].getFrame() != this.effects[j].frameCount() - 1) {
                    this.effects[j].update(this.frameElapsed);
                } else {
                    this.effects[j].setActive(false);
                    this.effects[j].setFrame(0);
                }
            }
        }
        switch (this.state) {
            // Main wheel opening: frame counts 0-4 through the seatPosD2 steps. Around choice,
            // seats 0 and 1 show the entries two and one before it, seats 2 and 3 the entries two
            // and one after it, and seat 4 the choice itself, with nextFrame and prevFrame
            // wrapping in the six-entry sequence. At step 4 the label and both arrows appear and
            // animating clears.
            case 3:
                this.hatchSprite.setFrame(this.choice);
                this.hatchSprite.prevFrame();
                this.hatchSprite.prevFrame();
                for (int j = 0; j < 2; j++) {
                    this.dotSprite.setFrame(1);
                    this.dotSprite.setPosition(this.seatPosD2[j][this.frame][0] - 3, this.seatPosD2[j][this.frame][1] - 4);
                    this.dotSprite.paint(graphics);
                    this.hatchSprite.setPosition(this.seatPosD2[j][this.frame][0], this.seatPosD2[j][this.frame][1]);
                    this.hatchSprite.paint(graphics);
                    this.hatchSprite.nextFrame();
                }
                this.hatchSprite.nextFrame();
                this.hatchSprite.nextFrame();
                for (int j = 2; j < 4; j++) {
                    this.dotSprite.setFrame(1);
                    this.dotSprite.setPosition(this.seatPosD2[j][this.frame][0] - 3, this.seatPosD2[j][this.frame][1] - 4);
                    this.dotSprite.paint(graphics);
                    this.hatchSprite.setPosition(this.seatPosD2[j][this.frame][0], this.seatPosD2[j][this.frame][1]);
                    this.hatchSprite.paint(graphics);
                    this.hatchSprite.prevFrame();
                }
                
                if (this.frame == 4) {
                    this.hatchText.setFrame(this.choice);
                    this.hatchText.setPosition(this.seatPosD2[4][this.frame][0] + 10, this.seatPosD2[4][this.frame][1] - 15);
                    this.hatchText.paint(graphics);
                    this.arrowSprite.setFrame(1);
                    this.arrowSprite.setPosition(this.seatPosD2[4][this.frame][0] + 27, this.seatPosD2[4][this.frame][1] + 5);
                    this.arrowSprite.paint(graphics);
                    this.arrowSprite.setFrame(0);
                    this.arrowSprite.setPosition(this.seatPosD2[4][this.frame][0] - 13, this.seatPosD2[4][this.frame][1] + 5);
                    this.arrowSprite.paint(graphics);
                }
                this.dotSprite.setFrame(0);
                this.dotSprite.setPosition(this.seatPosD2[4][this.frame][0] - 3, this.seatPosD2[4][this.frame][1] - 4);
                this.dotSprite.paint(graphics);
                this.hatchSprite.setFrame(this.choice);
                this.hatchSprite.setPosition(this.seatPosD2[4][this.frame][0], this.seatPosD2[4][this.frame][1]);
                this.hatchSprite.paint(graphics);
                
                if (this.frame != 4) {
                    this.frame++;
                }
                if (this.frame == 4) {
                    this.animating = false;
                } else {
                    this.animating = true;
                }
                break;
            case 5:
                // A left turn takes two frames: the first draws the rest layout and
                // drawMainMenuLeft clears animating, the second draws it again, moves choice one
                // back (0 wraps to 5) and returns to state 3.
                if (!this.animating) {
                    this.drawMainMenuLeft();
                    if (this.choice == 0) {
                        this.choice = 5;
                    } else {
                        this.choice--;
                    }
                    this.state = 3;
                } else {
                    this.hatchSprite.setFrame(this.choice);
                    this.drawMainMenuLeft();
                }
                break;
            case 6:
                // A right turn mirrors the left one, moving choice forward with 5 wrapping to 0.
                if (!this.animating) {
                    this.drawMainMenuRight();
                    if (this.choice == 5) {
                        this.choice = 0;
                    } else {
                        this.choice++;
                    }
                    this.state = 3;
                } else {
                    this.hatchSprite.setFrame(this.choice);
                    this.drawMainMenuRight();
                }
                break;
            case 4:
                // Closing runs the opening steps backward from the current frame down to 0, then
                // returns to the main view.
                if (this.frame != 0) {
                    this.hatchSprite.prevFrame();
                    this.hatchSprite.prevFrame();
                    for (int j = 0; j < 2; j++) {
                        this.dotSprite.setFrame(1);
                        this.dotSprite.setPosition(this.seatPosD2[j][this.frame][0] - 3, this.seatPosD2[j][this.frame][1] - 4);
                        this.dotSprite.paint(graphics);
                        
                        this.hatchSprite.setPosition(this.seatPosD2[j][this.frame][0], this.seatPosD2[j][this.frame][1]);
                        this.hatchSprite.paint(graphics);
                        this.hatchSprite.nextFrame();
                    }
                    this.hatchSprite.nextFrame();
                    this.hatchSprite.nextFrame();
                    for (int j = 2; j < 4; j++) {
                        this.dotSprite.setFrame(1);
                        this.dotSprite.setPosition(this.seatPosD2[j][this.frame][0] - 3, this.seatPosD2[j][this.frame][1] - 4);
                        this.dotSprite.paint(graphics);
                        
                        this.hatchSprite.setPosition(this.seatPosD2[j][this.frame][0], this.seatPosD2[j][this.frame][1]);
                        this.hatchSprite.paint(graphics);
                        this.hatchSprite.prevFrame();
                    }
                    
                    this.dotSprite.setFrame(0);
                    this.dotSprite.setPosition(this.seatPosD2[4][this.frame][0] - 3, this.seatPosD2[4][this.frame][1] - 4);
                    this.dotSprite.paint(graphics);
                    
                    this.hatchSprite.setPosition(this.seatPosD2[4][this.frame][0], this.seatPosD2[4][this.frame][1]);
                    this.hatchSprite.paint(graphics);
                    if (this.frame != 0) {
                        this.frame--;
                    }
                    this.animating = true;
                } else {
                    this.animating = false;
                    this.state = 0;
                }
                break;
            case 7:
                // Tool wheel opening on the seatPosC steps, with the same neighbour layout as the
                // main wheel around menuChoice; when fully open it also shows the label, arrows
                // and, for a consumable, the stock count.
                this.animalSprite.setFrame(this.menuChoice);
                this.animalSprite.prevFrame();
                this.animalSprite.prevFrame();
                for (int j = 0; j < 2; j++) {
                    this.dotSprite.setFrame(1);
                    this.dotSprite.setPosition(this.seatPosC[j][this.frame][0] - 3, this.seatPosC[j][this.frame][1] - 4);
                    this.dotSprite.paint(graphics);
                    this.animalSprite.setPosition(this.seatPosC[j][this.frame][0], this.seatPosC[j][this.frame][1]);
                    this.animalSprite.paint(graphics);
                    this.animalSprite.nextFrame();
                }
                this.animalSprite.nextFrame();
                this.animalSprite.nextFrame();
                for (int j = 2; j < 4; j++) {
                    this.dotSprite.setFrame(1);
                    this.dotSprite.setPosition(this.seatPosC[j][this.frame][0] - 3, this.seatPosC[j][this.frame][1] - 4);
                    this.dotSprite.paint(graphics);
                    this.animalSprite.setPosition(this.seatPosC[j][this.frame][0], this.seatPosC[j][this.frame][1]);
                    animalSprite.paint(graphics);
                    this.animalSprite.prevFrame();
                }
                
                if (this.frame == 4) {
                    this.gardenText.setFrame(this.menuChoice);
                    this.gardenText.setPosition(this.seatPosC[4][this.frame][0] - 25, this.seatPosC[4][this.frame][1] - 17);
                    this.gardenText.paint(graphics);
                    this.arrowSprite.setFrame(1);
                    this.arrowSprite.setPosition(this.seatPosC[4][this.frame][0] + 27, this.seatPosC[4][this.frame][1] + 5);
                    this.arrowSprite.paint(graphics);
                    this.arrowSprite.setFrame(0);
                    this.arrowSprite.setPosition(this.seatPosC[4][this.frame][0] - 13, this.seatPosC[4][this.frame][1] + 5);
                    this.arrowSprite.paint(graphics);
                    // amount of the selected item in storage
                    if (this.menuChoice == 3 || this.menuChoice == 4 || this.menuChoice == 5) {
                        this.digitsMoney.setPosition(this.seatPosC[0][0][0] - 1, this.seatPosC[4][0][1] - 36);
                        this.digitsMoney.setFrame(10);
                        this.digitsMoney.paint(graphics);
                        this.drawNumber("money", this.stockCounts[this.menuChoice - 3], this.seatPosC[0][0][0] + 6, this.seatPosC[4][0][1] - 37);
                    }
                }
                this.dotSprite.setFrame(0);
                this.dotSprite.setPosition(this.seatPosC[4][this.frame][0] - 3, this.seatPosC[4][this.frame][1] - 4);
                this.dotSprite.paint(graphics);
                this.animalSprite.setFrame(this.menuChoice);
                this.animalSprite.setPosition(this.seatPosC[4][this.frame][0], this.seatPosC[4][this.frame][1]);
                this.animalSprite.paint(graphics);
                
                if (this.frame != 4) {
                    this.frame++;
                }
                if (this.frame == 4) {
                    this.animating = false;
                } else {
                    this.animating = true;
                }
                break;
            case 10:
                // Tool wheel turns take the two frames counted by blinkTimer before menuChoice
                // moves and the wheel returns to state 7.
                if (!this.animating) {
                    this.drawToolMenuRight();
                    if (this.menuChoice == 5) {
                        this.menuChoice = 0;
                    } else {
                        this.menuChoice++;
                    }
                    this.state = 7;
                } else {
                    this.animalSprite.setFrame(this.menuChoice);
                    this.drawToolMenuRight();
                }
                break;
            case 9:
                if (!this.animating) {
                    this.drawToolMenuLeft();
                    if (this.menuChoice == 0) {
                        this.menuChoice = 5;
                    } else {
                        this.menuChoice--;
                    }
                    this.state = 7;
                } else {
                    this.animalSprite.setFrame(this.menuChoice);
                    this.drawToolMenuLeft();
                }
                break;
            case 8:
                // Tool wheel closing, the same steps backward to frame 0, then the main view.
                if (this.frame != 0) {
                    this.animalSprite.prevFrame();
                    this.animalSprite.prevFrame();
                    for (int j = 0; j < 2; j++) {
                        this.dotSprite.setFrame(1);
                        this.dotSprite.setPosition(this.seatPosC[j][this.frame][0] - 3, this.seatPosC[j][this.frame][1] - 4);
                        this.dotSprite.paint(graphics);
                        
                        this.animalSprite.setPosition(this.seatPosC[j][this.frame][0], this.seatPosC[j][this.frame][1]);
                        this.animalSprite.paint(graphics);
                        this.animalSprite.nextFrame();
                    }
                    this.animalSprite.nextFrame();
                    this.animalSprite.nextFrame();
                    for (int j = 2; j < 4; j++) {
                        this.dotSprite.setFrame(1);
                        this.dotSprite.setPosition(this.seatPosC[j][this.frame][0] - 3, this.seatPosC[j][this.frame][1] - 4);
                        this.dotSprite.paint(graphics);
                        
                        this.animalSprite.setPosition(this.seatPosC[j][this.frame][0], this.seatPosC[j][this.frame][1]);
                        this.animalSprite.paint(graphics);
                        this.animalSprite.prevFrame();
                    }
                    
                    this.dotSprite.setFrame(0);
                    this.dotSprite.setPosition(this.seatPosC[4][this.frame][0] - 3, this.seatPosC[4][this.frame][1] - 4);
                    this.dotSprite.paint(graphics);
                    
                    this.animalSprite.setPosition(this.seatPosC[4][this.frame][0], this.seatPosC[4][this.frame][1]);
                    this.animalSprite.paint(graphics);
                    if (this.frame != 0) {
                        this.frame--;
                    }
                    this.animating = true;
                } else {
                    this.animating = false;
                    this.state = 0;
                }
                break;
            case 11:
                // The storage panel plays its opening in mode 0; at its last frame it switches to
                // mode 1 when no extra area is open or mode 2 otherwise, and rows are drawn only
                // in those two modes.
                this.background.setPosition(0, this.bottomY);
                this.background.paint(graphics);
                if (this.storage.getMode() == 0) {
                    if (this.storage.getFrame() != this.storage.frameCount() - 1) {
                        this.storage.update(this.frameElapsed);
                    } else if (this.area1Open != 1 && this.area2Open != 1) {
                        this.storage.setMode(1);
                    } else {
                        this.storage.setMode(2);
                    }
                }
                this.storage.setPosition((this.canvas.getWidth() - this.storage.width()) / 2, (this.canvas.getHeight() - this.storage.height()) / 2);
                this.storage.paint(graphics);
                if (this.storage.getMode() != 1 && this.storage.getMode() != 2) {
                    break;
                }
                if (this.area1Open != 1 && this.area2Open != 1) {
                    if (this.storage.getMode() != 1) {
                        this.storage.setMode(1);
                    }
                } else if (this.storage.getMode() != 2) {
                    this.storage.setMode(2);
                }
                this.typeIcon.setFrame(this.area);
                this.typeIcon.setPosition(((this.canvas.getWidth() - this.storage.width()) / 2) + 95, ((this.canvas.getHeight() - this.storage.height()) / 2) + 11);
                this.typeIcon.paint(graphics);

                this.drawNumber("money", this.money, ((this.canvas.getWidth() - this.storage.width()) / 2) + 90, ((this.canvas.getHeight() - this.storage.height()) / 2) + 115);
                // Shows rows cursor to cursor + 2 of the current area, skipping empty ones: the
                // icon (frame area * 10 + id - 1, or 30 and 31), the remaining count and one
                // quality icon per level.
                for (int j = 0; j < 3; j++) {
                    if (this.storageRows[this.area][this.cursor + j][0] != 0) {
                        if (this.storageRows[this.area][this.cursor + j][0] == 30) {
                            this.itemIcon.setFrame(30);
                        } else if (this.storageRows[this.area][this.cursor + j][0] == 31) {
                            this.itemIcon.setFrame(31);
                        } else {
                            this.itemIcon.setFrame((10 * this.area) + this.storageRows[this.area][this.cursor + j][0] - 1);
                        }
                        this.itemIcon.setPosition(this.panelPos[0], this.panelPos[1] + (j * 25));
                        this.itemIcon.paint(graphics);
                        this.drawNumber("money", this.storageRows[this.area][this.cursor + j][2], this.panelPos[0] + 90, this.panelPos[1] + (j * 25) + 10);
                        for (int k = 0; k < this.storageRows[this.area][this.cursor + j][1]; k++) {
                            this.seedIcon.setFrame(1);
                            this.seedIcon.setPosition(this.panelPos[0] + 36 + (k * 10), this.panelPos[1] + 11 + (j * 25));
                            this.seedIcon.paint(graphics);
                        }
                    }
                }
                
                this.clock.setPosition((this.canvas.getWidth() - this.storage.width()) / 2, (this.canvas.getHeight() - this.storage.height()) / 2);
                this.clock.paint(graphics);
                this.clock.update(this.frameElapsed);
                break;
            case 12:
                // The pick list uses the same panel as the browser but scrolls one row at a time
                // with a finger.
                this.loadMask(0);
                this.background.setPosition(0, this.bottomY);
                this.background.paint(graphics);
                
                // cursor marks the selected row; drawing starts subCursor rows above it and steps
                // forward with nextCursor, so cursor is saved here and restored after the three
                // rows.
                this.savedCursor = this.cursor;
                if (this.storage.getMode() == 0) {
                    if (this.storage.getFrame() != this.storage.frameCount() - 1) {
                        this.storage.update(this.frameElapsed);
                    } else if (this.area1Open != 1 && this.area2Open != 1) {
                        this.storage.setMode(1);
                    } else {
                        this.storage.setMode(2);
                    }
                }
                this.storage.setPosition((this.canvas.getWidth() - this.storage.width()) / 2, (this.canvas.getHeight() - this.storage.height()) / 2);
                this.storage.paint(graphics);
                if (this.storage.getMode() != 1 && this.storage.getMode() != 2) {
                    break;
                }
                if (this.area1Open != 1 && this.area2Open != 1) {
                    if (this.storage.getMode() != 1) {
                        this.storage.setMode(1);
                    }
                } else if (this.storage.getMode() != 2) {
                    this.storage.setMode(2);
                }
                this.typeIcon.setFrame(this.area);
                this.typeIcon.setPosition(((this.canvas.getWidth() - this.storage.width()) / 2) + 95, ((this.canvas.getHeight() - this.storage.height()) / 2) + 11);
                this.typeIcon.paint(graphics);

                this.drawNumber("money", this.money, ((this.canvas.getWidth() - this.storage.width()) / 2) + 90, ((this.canvas.getHeight() - this.storage.height()) / 2) + 115);
                // The finger steps 21 px per visible row.
                this.finger.setPosition(this.panelPos[0] - 10, this.panelPos[1] + (this.subCursor * 21));
                this.finger.paint(graphics);
                
                // step back to the first visible row
                if (this.subCursor == 1) {
                    this.prevCursor();
                }
                if (this.subCursor == 2) {
                    this.prevCursor();
                    this.prevCursor();
                }
                for (int j = 0; j < 3; j++) {
                    if (this.storageRows[this.area][this.cursor][0] != 0) {
                        if (this.storageRows[this.area][this.cursor][0] == 30) {
                            this.itemIcon.setFrame(30);
                        } else if (this.storageRows[this.area][this.cursor][0] == 31) {
                            this.itemIcon.setFrame(31);
                        } else {
                            this.itemIcon.setFrame((10 * this.area) + this.storageRows[this.area][this.cursor][0] - 1);
                        }
                        this.itemIcon.setPosition(this.panelPos[0], this.panelPos[1] + (j * 25));
                        this.itemIcon.paint(graphics);
                        this.drawNumber("money", this.storageRows[this.area][this.cursor][2], this.panelPos[0] + 90, this.panelPos[1] + (j * 25) + 10);
                        for (int k = 0; k < this.storageRows[this.area][this.cursor][1]; k++) {
                            this.seedIcon.setFrame(1);
                            this.seedIcon.setPosition(this.panelPos[0] + 36 + (k * 10), this.panelPos[1] + 11 + (j * 25));
                            this.seedIcon.paint(graphics);
                        }
                    }
                    this.nextCursor();
                }
                
                this.cursor = this.savedCursor;
                
                this.clock.setPosition((this.canvas.getWidth() - this.storage.width()) / 2, (this.canvas.getHeight() - this.storage.height()) / 2);
                this.clock.paint(graphics);
                this.clock.update(this.frameElapsed);
                break;
            case 13:
                this.background.setPosition(0, this.bottomY);
                this.background.paint(graphics);
                this.drawMarket();
                break;
            case 14:
                this.background.setPosition(0, this.bottomY);
                this.background.paint(graphics);
                
                // The store panel opens through frames 0-5 of its first mode, then holds in mode
                // 1, and only then are the list, prices, money and clock drawn.
                if (this.gardenBuy.getFrame() != 5) {
                    this.gardenBuy.update(this.frameElapsed);
                } else {
                    this.gardenBuy.setMode(1);
                }
                this.gardenBuy.setPosition((this.canvas.getWidth() - this.gardenBuy.width()) / 2, (this.canvas.getHeight() - this.gardenBuy.height()) / 2);
                this.gardenBuy.paint(graphics);
                
                // The intro text shows the frame equal to the item id under the cursor.
                this.introSprite.setFrame(this.stockList[this.cursor]);
                this.introBox.setSprite(this.introSprite);
                introBox.paint(graphics);
                this.finger.setPosition(this.panelPos[0] - 10, this.panelPos[1] + (this.subCursor * 21));
                this.finger.paint(graphics);
                if (this.gardenBuy.getMode() == 1) {
                    this.toolStore.setFrame(this.cursor);
                    if (this.subCursor == 1) {
                        this.toolStore.nextFrame();
                    }
                    if (this.subCursor == 2) {
                        this.toolStore.nextFrame();
                        this.toolStore.nextFrame();
                    }
                    
                    // Each row's price is looked up through stockList with the store sprite's
                    // current frame, the same index that picks its icon.
                    for (int j = 0; j < 3; j++) {
                        this.digitsSmall.setFrame(11);
                        this.digitsSmall.setPosition(this.panelPos[0] + 98, (7 + this.panelPos[1]) + (j * 21));
                        this.digitsSmall.paint(graphics);
                        this.drawNumber("small", this.itemPrices[this.stockList[this.toolStore.getFrame()]], this.panelPos[0] + 105, (7 + this.panelPos[1]) + (j * 21));
                        this.toolStore.setPosition(this.panelPos[0], this.panelPos[1] + (j * 21));
                        this.toolStore.paint(graphics);
                        this.toolStore.nextFrame();
                    }
                    this.drawNumber("money", this.money, ((this.canvas.getWidth() - this.gardenBuy.width()) / 2) + 90, ((this.canvas.getHeight() - this.gardenBuy.height()) / 2) + 115);
                    
                    this.clock.setPosition((this.canvas.getWidth() - this.gardenBuy.width()) / 2, (this.canvas.getHeight() - this.gardenBuy.height()) / 2);
                    this.clock.paint(graphics);
                    this.clock.update(this.frameElapsed);
                }
                this.confirmBuy2.setMode(0);
                break;
            case 15:
                this.background.setPosition(0, this.bottomY);
                this.background.paint(graphics);
                this.drawBuy1();
                break;
            case 16:
                this.background.setPosition(0, this.bottomY);
                this.background.paint(graphics);
                this.drawBuy2();
                break;
            case 17:
                // loadSprites runs every frame here but builds the note panel only while
                // noteSprite is null, right after a dialog opens.
                this.background.setPosition(0, this.bottomY);
                this.background.paint(graphics);
                this.loadSprites();
                
                // Once the opening reaches frame 1 the panel switches to its matching held mode: 0
                // to 1, 2 to 3, 4 to 5. The page image is drawn only in those modes, 23 px lower
                // for notes than for tutorial pages.
                if (this.noteSprite.getFrame() != 1) {
                    this.noteSprite.update(this.frameElapsed);
                } else {
                    if (this.noteSprite.getMode() == 0) {
                        this.noteSprite.setMode(1);
                    }
                    if (this.noteSprite.getMode() == 2) {
                        this.noteSprite.setMode(3);
                    }
                    if (this.noteSprite.getMode() == 4) {
                        this.noteSprite.setMode(5);
                    }
                }
                this.noteSprite.setPosition((this.canvas.getWidth() - this.noteSprite.width()) / 2, (this.canvas.getHeight() - this.noteSprite.height()) / 2);
                this.noteSprite.paint(graphics);
                if (this.noteSprite.getMode() == 1 || this.noteSprite.getMode() == 3 || this.noteSprite.getMode() == 5) {
                    this.noteSprite.update(this.frameElapsed);
                    if (this.teachShown == true) {
                        this.noteImage.setPosition(this.panelPos[0] + ((this.noteSprite.width() - this.noteImage.getWidth()) / 2), this.panelPos[1]);
                    } else {
                        this.noteImage.setPosition(this.panelPos[0] + ((this.noteSprite.width() - this.noteImage.getWidth()) / 2), this.panelPos[1] + 23);
                    }
                    this.noteImage.paint(graphics);
                }
                break;
            case 18:
                this.background.setPosition(0, this.bottomY);
                this.background.paint(graphics);
                
                // The quit panel opens in mode 0 and holds in mode 1 from its frame 1 on.
                if (this.quitPanel.getFrame() != 1) {
                    this.quitPanel.update(this.frameElapsed);
                } else if (this.quitPanel.getMode() == 0) {
                    this.quitPanel.setMode(1);
                }
                this.quitPanel.update(this.frameElapsed);
                this.quitPanel.setPosition((this.canvas.getWidth() - this.quitPanel.width()) / 2, (this.canvas.getHeight() - this.quitPanel.height()) / 2);
                this.quitPanel.paint(graphics);
                
                // Left button selected (0): frame 1 on the left, frame 2 on the right; otherwise
                // frames 3 and 0. The buy and price panels use the same pairing.
                if (this.buttonChoice == 0) {
                    this.confirmButtons.setFrame(1);
                    this.confirmButtons.setPosition(26 + ((this.canvas.getWidth() - this.quitPanel.width()) / 2), 89 + ((this.canvas.getHeight() - this.quitPanel.height()) / 2));
                    this.confirmButtons.paint(graphics);
                    this.confirmButtons.setFrame(2);
                    this.confirmButtons.setPosition(81 + ((this.canvas.getWidth() - this.quitPanel.width()) / 2), 89 + ((this.canvas.getHeight() - this.quitPanel.height()) / 2));
                    this.confirmButtons.paint(graphics);
                } else {
                    this.confirmButtons.setFrame(3);
                    this.confirmButtons.setPosition(26 + ((this.canvas.getWidth() - this.quitPanel.width()) / 2), 89 + ((this.canvas.getHeight() - this.quitPanel.height()) / 2));
                    this.confirmButtons.paint(graphics);
                    this.confirmButtons.setFrame(0);
                    this.confirmButtons.setPosition(81 + ((this.canvas.getWidth() - this.quitPanel.width()) / 2), 89 + ((this.canvas.getHeight() - this.quitPanel.height()) / 2));
                    this.confirmButtons.paint(graphics);
                }
                break;
            default:
                break;
        }
        
        // evening darkness
        if (timeBar == 17) {
            // At step 17 the overlay rewinds to frame 0; at step 18 it plays once to its last
            // frame and is drawn for that step only.
            if (this.darkEffect.frame != 0) {
                this.darkEffect.frame = 0;
            }
        }
        if (timeBar == 18) {
            this.darkEffect.setPosition((this.canvas.getWidth() - this.darkEffect.width()) / 2, (this.canvas.getHeight() - this.darkEffect.height()) / 2);
            if (this.darkEffect.frame != this.darkEffect.frames.length - 1) {
                this.darkEffect.update(this.frameElapsed);
            }
            this.darkEffect.paint(graphics);
        }
        
        // menu buttons
        this.menuButton.setFrame(0);
        this.menuButton.setPosition(0, this.seatPosD2[0][0][1]);
        // The left button shows frame 1 while the tool wheel or its animations are up; its icon
        // switches to frame 6 during panels and the main wheel.
        if (this.state == 7 || this.state == 8 || this.state == 9 || this.state == 10) {
            this.menuButton.setFrame(1);
        }
        this.menuButton.paint(graphics);
        if (this.menuButton.getFrame() == 1) {
            this.menuIcon.setFrame(0);
        } else {
            this.menuIcon.setFrame(1);
        }
        if ((this.state > 10) || ((this.state >= 3) & (this.state <= 6))) {
            this.menuIcon.setFrame(6);
        }
        if (this.menuIcon.getFrame() != 6) {
            this.menuIcon.setPosition(8 + this.seatPosD2[0][0][0], 3 + this.seatPosD2[4][0][1]);
        } else {
            this.menuIcon.setPosition(this.seatPosD2[0][0][0], 1 + this.seatPosD2[4][0][1]);
        }
        this.menuIcon.paint(graphics);
        
        // The right button uses frame 2 on the main view and during the tool wheel, 3 elsewhere.
        // Its icon shows the current tool and, for a consumable, its stock, with counts below 10
        // drawn 2 px further left.
        if (this.state == 7 || this.state == 0 || this.state == 8 || this.state == 9 || this.state == 10) {
            this.menuButton.setFrame(2);
        } else {
            this.menuButton.setFrame(3);
        }
        this.menuButton.setPosition(this.seatPosC[0][0][0], this.seatPosC[0][0][1]);
        this.menuButton.paint(graphics);
        if (this.menuChoice == 20) {
            if (this.menuButton.getFrame() == 3) {
                this.menuIcon.setFrame(4);
            } else {
                this.menuIcon.setFrame(5);
            }
            this.menuIcon.setPosition(2 + this.seatPosC[0][0][0], 3 + this.seatPosC[4][0][1]);
            this.menuIcon.paint(graphics);
        } else if (this.state == 0) {
            this.animalSprite.setFrame(this.menuChoice);
            this.animalSprite.setPosition(3 + this.seatPosC[0][0][0], 4 + this.seatPosC[4][0][1]);
            this.animalSprite.paint(graphics);
            if (this.menuChoice == 3 || this.menuChoice == 4 || this.menuChoice == 5) {
                if (this.stockCounts[this.menuChoice - 3] > 9) {
                    drawNumber("money", this.stockCounts[this.menuChoice - 3], this.seatPosC[0][0][0], this.seatPosC[4][0][1]);
                } else {
                    drawNumber("money", this.stockCounts[this.menuChoice - 3], this.seatPosC[0][0][0] - 2, this.seatPosC[4][0][1]);
                }
            }
        } else if (this.menuButton.getFrame() != 3) {
            this.menuIcon.setFrame(6);
            this.menuIcon.setPosition(this.seatPosC[0][0][0], this.seatPosC[4][0][1]);
            this.menuIcon.paint(graphics);
        } else {
            this.menuIcon.setFrame(4);
            this.menuIcon.setPosition(2 + this.seatPosC[0][0][0], 3 + this.seatPosC[4][0][1]);
            this.menuIcon.paint(graphics);
        }
        
        // tutorial pointer
        if (teachShown) {
            // Pages 13, 14/16/17 and 22 show the teacher arrow in modes 3, 2 and 1; other pages
            // show none.
            switch (teachIndex) {
                case 13:
                    if (this.teacher.mode != 3) {
                        this.teacher.setMode(3);
                    }
                    this.teacher.paint(graphics);
                    this.teacher.update(this.frameElapsed);
                    break;
                case 14:
                case 16:
                case 17:
                    if (this.teacher.mode != 2) {
                        this.teacher.setMode(2);
                    }
                    this.teacher.paint(graphics);
                    this.teacher.update(this.frameElapsed);
                    break;
                case 22:
                    if (this.teacher.mode != 1) {
                        this.teacher.setMode(1);
                    }
                    this.teacher.paint(graphics);
                    this.teacher.update(this.frameElapsed);
                    break;
                default:
                    break;
            }
        }
        
        // Black bars cover the top and bottom 10 px before the buffer is flushed to the screen.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, canvas.getWidth(), 10);
        g.fillRect(0, canvas.getHeight() - 10, canvas.getWidth(), canvas.getHeight());
        
        canvas.flushGraphics();
    }
    
    /**
     * Draws the main wheel's intermediate layout at the four seatPosD rest points, stepping
     * hatchSprite from its current frame to place the neighbours, then clears animating so the
     * next paint completes the turn.
     */
    private void drawMainMenuLeft() {
        this.hatchSprite.prevFrame();
        this.hatchSprite.prevFrame();
        this.dotSprite.setFrame(1);
        for (int j = 0; j < 2; j++) {
            this.dotSprite.setFrame(1);
            this.dotSprite.setPosition(this.seatPosD[j][0] - 3, this.seatPosD[j][1] - 4);
            this.dotSprite.paint(graphics);
            this.hatchSprite.setPosition(this.seatPosD[j][0], this.seatPosD[j][1]);
            this.hatchSprite.paint(graphics);
            this.hatchSprite.nextFrame();
        }
        this.hatchSprite.nextFrame();
        this.dotSprite.setPosition(this.seatPosD[3][0] - 3, this.seatPosD[3][1] - 4);
        this.dotSprite.paint(graphics);
        this.hatchSprite.setPosition(this.seatPosD[3][0], this.seatPosD[3][1]);
        this.hatchSprite.paint(graphics);
        
        this.hatchSprite.prevFrame();
        this.dotSprite.setPosition(this.seatPosD[2][0] - 3, this.seatPosD[2][1] - 4);
        this.dotSprite.paint(graphics);
        this.hatchSprite.setPosition(this.seatPosD[2][0], this.seatPosD[2][1]);
        this.hatchSprite.paint(graphics);
        this.animating = false;
    }
    
    /**
     * Same intermediate layout for a right turn, visiting the rest points in the opposite order.
     */
    private void drawMainMenuRight() {
        this.hatchSprite.nextFrame();
        this.hatchSprite.nextFrame();
        for (int i = 3; i > 1; i--) {
            this.dotSprite.setFrame(1);
            this.dotSprite.setPosition(this.seatPosD[i][0] - 3, this.seatPosD[i][1] - 4);
            this.dotSprite.paint(graphics);
            this.hatchSprite.setPosition(this.seatPosD[i][0], this.seatPosD[i][1]);
            this.hatchSprite.paint(graphics);
            this.hatchSprite.prevFrame();
        }
        this.hatchSprite.prevFrame();
        for (int j = 0; j < 2; j++) {
            this.dotSprite.setFrame(1);
            this.dotSprite.setPosition(this.seatPosD[j][0] - 3, this.seatPosD[j][1] - 4);
            this.dotSprite.paint(graphics);
            this.hatchSprite.setPosition(this.seatPosD[j][0], this.seatPosD[j][1]);
            this.hatchSprite.paint(graphics);
            this.hatchSprite.nextFrame();
        }
        this.hatchSprite.prevFrame();
        this.animating = false;
    }
    
    /**
     * Intermediate tool wheel layout at the seatPosB rest points during a left turn, stepping
     * animalSprite from its current frame to place the neighbours.
     */
    private void drawToolMenuLeft() {
        this.animalSprite.nextFrame();
        this.dotSprite.setFrame(1);
        this.dotSprite.setPosition(this.seatPosB[0][0] - 3, this.seatPosB[0][1] - 4);
        this.dotSprite.paint(graphics);
        this.animalSprite.setPosition(this.seatPosB[0][0], this.seatPosB[0][1]);
        this.animalSprite.paint(graphics);
        this.animalSprite.prevFrame();
        
        this.dotSprite.setFrame(1);
        this.dotSprite.setPosition(this.seatPosB[1][0] - 3, this.seatPosB[1][1] - 4);
        this.dotSprite.paint(graphics);
        this.animalSprite.setPosition(this.seatPosB[1][0], this.seatPosB[1][1]);
        this.animalSprite.paint(graphics);
        this.animalSprite.prevFrame();
        this.animalSprite.prevFrame();
        for (int i = 3; i > 1; i--) {
            this.dotSprite.setFrame(1);
            this.dotSprite.setPosition(this.seatPosB[i][0] - 3, this.seatPosB[i][1] - 4);
            this.dotSprite.paint(graphics);
            this.animalSprite.setPosition(this.seatPosB[i][0], this.seatPosB[i][1]);
            this.animalSprite.paint(graphics);
            this.animalSprite.nextFrame();
        }
        // The tool menu slides for two frames: blinkTimer counts 1 then 0 before input is
        // accepted again.
        if (blinkTimer == 0) {
            this.animating = false;
            blinkTimer = 1;
        } else {
            blinkTimer--;
        }
    }
    
    /**
     * Mirror of drawToolMenuLeft for a right turn.
     */
    private void drawToolMenuRight() {
        this.animalSprite.prevFrame();
        this.dotSprite.setFrame(1);
        this.dotSprite.setPosition(this.seatPosB[3][0] - 3, this.seatPosB[3][1] - 4);
        this.dotSprite.paint(graphics);
        this.animalSprite.setPosition(this.seatPosB[3][0], this.seatPosB[3][1]);
        this.animalSprite.paint(graphics);
        this.animalSprite.nextFrame();
        this.dotSprite.setFrame(1);
        this.dotSprite.setPosition(this.seatPosB[2][0] - 3, this.seatPosB[2][1] - 4);
        this.dotSprite.paint(graphics);
        this.animalSprite.setPosition(this.seatPosB[2][0], this.seatPosB[2][1]);
        this.animalSprite.paint(graphics);
        this.animalSprite.nextFrame();
        this.animalSprite.nextFrame();

        for (int j = 0; j < 2; j++) {
            this.dotSprite.setFrame(1);
            this.dotSprite.setPosition(this.seatPosB[j][0] - 3, this.seatPosB[j][1] - 4);
            this.dotSprite.paint(graphics);
            this.animalSprite.setPosition(this.seatPosB[j][0], this.seatPosB[j][1]);
            this.animalSprite.paint(graphics);
            this.animalSprite.prevFrame();
        }
        if (blinkTimer == 0) {
            this.animating = false;
            blinkTimer = 1;
        } else {
            blinkTimer--;
        }
    }
    
    /**
     * Loads note image i for the state 17 dialog on the plain mask and records noteId, so
     * loadSprites can choose the panel mode; callers set returnState and state 17 themselves. A
     * failed load is logged and leaves noteImage null.
     */
    private void loadNote(int i) {
        try {
            loadMask(0);
            this.noteImage = null;
            this.noteImage = new Sprite(Image.createImage("/images/mes/note" + i + ".png"));
            this.noteId = i;
            System.gc();
        } catch (Exception exception) {
            System.err.println("RE load Even Txt err!!!!" + exception);
        }
    }
    
    /**
     * Confirm panel for one store item: the store panel stays in its held mode underneath, the
     * confirm panel plays its opening to frame 1, then shows the item under the cursor with its
     * price, the money and both buttons.
     */
    private void drawBuy1() {
        this.gardenBuy.setMode(1);
        this.gardenBuy.setPosition((this.canvas.getWidth() - this.gardenBuy.width()) / 2, (this.canvas.getHeight() - this.gardenBuy.height()) / 2);
        this.gardenBuy.paint(graphics);
        if (this.confirmBuy1.frame != 1) {
            this.confirmBuy1.update(this.frameElapsed);
        } else {
            this.confirmBuy1.setMode(1);
        }
        this.confirmBuy1.setPosition((this.canvas.getWidth() - this.confirmBuy1.width()) / 2, (this.canvas.getHeight() - this.confirmBuy1.height()) / 2);
        this.confirmBuy1.paint(graphics);
        if (this.confirmBuy1.mode == 1) {
            this.toolStore.setPosition(this.panelPos[0], this.panelPos[1]);
            this.toolStore.frame = this.cursor;
            this.toolStore.paint(graphics);
            this.digitsSmall.setFrame(11);
            this.digitsSmall.setPosition(98 + this.panelPos[0], 7 + this.panelPos[1]);
            this.digitsSmall.paint(graphics);
            this.drawNumber("small", this.itemPrices[this.stockList[this.toolStore.frame]], 105 + this.panelPos[0], 7 + this.panelPos[1]);
            this.drawNumber("money", this.money, ((this.canvas.getWidth() - this.confirmBuy1.width()) / 2) + 90, ((this.canvas.getHeight() - this.confirmBuy1.height()) / 2) + 115);
            if (buttonChoice == 0) {
                this.confirmButtons.setFrame(1);
                this.confirmButtons.setPosition(26 + ((this.canvas.getWidth() - this.confirmBuy1.width()) / 2), 89 + ((this.canvas.getHeight() - this.confirmBuy1.height()) / 2));
                this.confirmButtons.paint(graphics);
                this.confirmButtons.setFrame(2);
                this.confirmButtons.setPosition(81 + ((this.canvas.getWidth() - this.confirmBuy1.width()) / 2), 89 + ((this.canvas.getHeight() - this.confirmBuy1.height()) / 2));
                this.confirmButtons.paint(graphics);
            } else {
                this.confirmButtons.setFrame(3);
                this.confirmButtons.setPosition(26 + ((this.canvas.getWidth() - this.confirmBuy1.width()) / 2), 89 + ((this.canvas.getHeight() - this.confirmBuy1.height()) / 2));
                this.confirmButtons.paint(graphics);
                this.confirmButtons.setFrame(0);
                this.confirmButtons.setPosition(81 + ((this.canvas.getWidth() - this.confirmBuy1.width()) / 2), 89 + ((this.canvas.getHeight() - this.confirmBuy1.height()) / 2));
                this.confirmButtons.paint(graphics);
            }
        }
    }
    
    /**
     * Quantity panel for items 7-9: after its opening it shows the chosen quantity, the stock
     * already held and the total cost, then the money and both buttons.
     */
    private void drawBuy2() {
        this.gardenBuy.setMode(1);
        this.gardenBuy.setPosition((this.canvas.getWidth() - this.gardenBuy.width()) / 2, (this.canvas.getHeight() - this.gardenBuy.height()) / 2);
        this.gardenBuy.paint(graphics);
        if (this.confirmBuy2.frame != 1) {
            this.confirmBuy2.update(this.frameElapsed);
        } else {
            this.confirmBuy2.setMode(1);
        }
        this.confirmBuy2.setPosition((this.canvas.getWidth() - this.confirmBuy2.width()) / 2, (this.canvas.getHeight() - this.confirmBuy2.height()) / 2);
        this.confirmBuy2.paint(graphics);
        if (this.confirmBuy2.mode == 1) {
            this.toolStore.setPosition(this.panelPos[0], this.panelPos[1]);
            this.toolStore.frame = this.cursor;
            this.toolStore.paint(graphics);
            if (this.quantity > 9) {
                drawNumber("money", this.quantity, 87 + this.panelPos[0], 25 + this.panelPos[1]);
            } else {
                drawNumber("money", this.quantity, 90 + this.panelPos[0], 25 + this.panelPos[1]);
            }
            // seeds: amount in storage and total cost
            if ((this.stockList[this.toolStore.frame] >= 7 & this.stockList[this.toolStore.frame] <= 9)) {
                if (this.stockCounts[this.stockList[this.toolStore.frame] - 7] > 9) {
                    drawNumber("small", this.stockCounts[this.stockList[this.toolStore.frame] - 7], 30 + this.panelPos[0], 26 + this.panelPos[1]);
                } else {
                    drawNumber("small", this.stockCounts[this.stockList[this.toolStore.frame] - 7], 33 + this.panelPos[0], 26 + this.panelPos[1]);
                }
                // Total cost is quantity times the item's price, e.g. 12 of item 8 at 20 costs
                // 240; totals of 1000 or more start 6 px further left to keep the extra digit
                // inside the panel.
                if ((this.quantity * this.itemPrices[this.stockList[this.toolStore.frame]]) >= 1000) {
                    drawNumber("store", this.quantity * this.itemPrices[this.stockList[this.toolStore.frame]], 64 + this.panelPos[0], 44 + this.panelPos[1]);
                } else {
                    drawNumber("store", this.quantity * this.itemPrices[this.stockList[this.toolStore.frame]], 70 + this.panelPos[0], 44 + this.panelPos[1]);
                }
            }
            
            this.drawNumber("money", this.money, ((this.canvas.getWidth() - this.gardenBuy.width()) / 2) + 90, ((this.canvas.getHeight() - this.gardenBuy.height()) / 2) + 115);
            if (buttonChoice == 0) {
                this.confirmButtons.setFrame(1);
                this.confirmButtons.setPosition(26 + ((this.canvas.getWidth() - this.confirmBuy2.width()) / 2), 89 + ((this.canvas.getHeight() - this.confirmBuy2.height()) / 2));
                this.confirmButtons.paint(graphics);
                this.confirmButtons.setFrame(2);
                this.confirmButtons.setPosition(81 + ((this.canvas.getWidth() - this.confirmBuy2.width()) / 2), 89 + ((this.canvas.getHeight() - this.confirmBuy2.height()) / 2));
                this.confirmButtons.paint(graphics);
            } else {
                this.confirmButtons.setFrame(3);
                this.confirmButtons.setPosition(26 + ((this.canvas.getWidth() - this.confirmBuy2.width()) / 2), 89 + ((this.canvas.getHeight() - this.confirmBuy2.height()) / 2));
                this.confirmButtons.paint(graphics);
                this.confirmButtons.setFrame(0);
                this.confirmButtons.setPosition(81 + ((this.canvas.getWidth() - this.confirmBuy2.width()) / 2), 89 + ((this.canvas.getHeight() - this.confirmBuy2.height()) / 2));
                this.confirmButtons.paint(graphics);
            }
        }
    }
    
    /**
     * Returns a tick that advances every 600 ms and wraps from 99 to 0 once a minute; callers
     * compare two ticks with a +100 correction across the wrap. It also stores the value in
     * tickValue.
     */
    private int readClock() {
        this.tickValue = ((int) (System.currentTimeMillis() / 600) % 100);
        return this.tickValue;
    }
    
    // clears the waiting flag of every lane nobody is queuing at
    private void updateCustomerFlags() {
        boolean visitor0 = false;
        boolean visitor1 = false;
        boolean visitor2 = false;
        // Scans all 20 guests; flags are only cleared here, never set.
        for (int i = 0; i < 20; i++) {
            if (this.guests[i].waitingLane0) {
                visitor0 = true;
            }
            if (this.guests[i].waitingLane1) {
                visitor1 = true;
            }
            if (this.guests[i].waitingLane2) {
                visitor2 = true;
            }
        }
        if (!visitor0) {
            Stock.waiting0 = false;
        }
        if (!visitor1) {
            Stock.waiting1 = false;
        }
        if (!visitor2) {
            Stock.waiting2 = false;
        }
    }
    
    /**
     * Pricing panel over the held storage panel: after its opening it shows the row's icon and
     * level, the slot's sale price, a popularity rating from the slot's value, the list price, the
     * money and both buttons.
     */
    private void drawMarket() {
        this.storage.setMode(1);
        this.storage.setPosition((this.canvas.getWidth() - this.storage.width()) / 2, (this.canvas.getHeight() - this.storage.height()) / 2);
        this.storage.paint(graphics);
        if (this.buyPanel.frame != 1) {
            this.buyPanel.update(this.frameElapsed);
        } else {
            this.buyPanel.setMode(1);
        }
        this.buyPanel.setPosition((this.canvas.getWidth() - this.buyPanel.width()) / 2, (this.canvas.getHeight() - this.storage.height()) / 2);
        this.buyPanel.paint(graphics);
        if (this.buyPanel.mode == 1) {
            if (this.storageRows[this.area][this.cursor][0] == 30) {
                this.itemIcon.frame = 30;
            } else if (this.storageRows[this.area][this.cursor][0] == 31) {
                this.itemIcon.frame = 31;
            } else {
                this.itemIcon.frame = (10 * this.area) + this.storageRows[this.area][this.cursor][0] - 1;
            }
            this.itemIcon.setPosition(this.panelPos[0], this.panelPos[1]);
            this.itemIcon.paint(graphics);
            for (int j = 0; j < this.storageRows[this.area][this.cursor][1]; j++) {
                this.seedIcon.setFrame(1);
                this.seedIcon.setPosition(this.panelPos[0] + 36 + (j * 10), this.panelPos[1] + 11);
                this.seedIcon.paint(graphics);
            }
            this.drawNumber("money", this.slots[this.slotCursor].price, 85 + this.panelPos[0], 25 + this.panelPos[1]);
            
            // popularity rating from the slot value
            if (this.slots[this.slotCursor].value < 4) {
                // Value bands: below 4 tier 0, 4-7 tier 1, exactly 8 tier 2, 9-12 tier 3, above 12
                // tier 4. At list price with level 0 and bonus 8 the value is 8, tier 2.
                this.tier = 0;
            } else if (((this.slots[this.slotCursor].value < 8) & (this.slots[this.slotCursor].value >= 4))) {
                this.tier = 1;
            } else if (this.slots[this.slotCursor].value == 8) {
                this.tier = 2;
            } else if (((this.slots[this.slotCursor].value > 8) & (this.slots[this.slotCursor].value <= 12))) {
                this.tier = 3;
            } else if (this.slots[this.slotCursor].value > 12) {
                this.tier = 4;
            }
            // Tiers 0 and 4 draw two icons (frame 0 or 1), tiers 1 and 3 draw one, and tier 2
            // draws a single frame-2 icon.
            switch (this.tier) {
                case 0:
                    this.popularIcon.setFrame(0);
                    this.popularIcon.setPosition(29 + this.panelPos[0], 39 + this.panelPos[1]);
                    this.popularIcon.paint(graphics);
                    this.popularIcon.setPosition(43 + this.panelPos[0], 39 + this.panelPos[1]);
                    this.popularIcon.paint(graphics);
                    break;
                case 1:
                    this.popularIcon.setFrame(0);
                    this.popularIcon.setPosition(35 + this.panelPos[0], 39 + this.panelPos[1]);
                    this.popularIcon.paint(graphics);
                    break;
                case 2:
                    this.popularIcon.setPosition(35 + this.panelPos[0], 39 + this.panelPos[1]);
                    this.popularIcon.setFrame(2);
                    this.popularIcon.paint(graphics);
                    break;
                case 3:
                    this.popularIcon.setFrame(1);
                    this.popularIcon.setPosition(35 + this.panelPos[0], 39 + this.panelPos[1]);
                    this.popularIcon.paint(graphics);
                    break;
                case 4:
                    this.popularIcon.setFrame(1);
                    this.popularIcon.setPosition(29 + this.panelPos[0], 39 + this.panelPos[1]);
                    this.popularIcon.paint(graphics);
                    this.popularIcon.setPosition(43 + this.panelPos[0], 39 + this.panelPos[1]);
                    this.popularIcon.paint(graphics);
                    break;
                default:
                    break;
            }
            this.drawNumber("money", this.listPrice(), 93 + this.panelPos[0], 44 + this.panelPos[1]);
            this.drawNumber("money", this.money, ((this.canvas.getWidth() - this.buyPanel.width()) / 2) + 90, ((this.canvas.getHeight() - this.buyPanel.height()) / 2) + 115);
            if (buttonChoice == 0) {
                this.confirmButtons.setFrame(1);
                this.confirmButtons.setPosition(26 + ((this.canvas.getWidth() - this.buyPanel.width()) / 2), 89 + ((this.canvas.getHeight() - this.buyPanel.height()) / 2));
                this.confirmButtons.paint(graphics);
                this.confirmButtons.setFrame(2);
                this.confirmButtons.setPosition(81 + ((this.canvas.getWidth() - this.buyPanel.width()) / 2), 89 + ((this.canvas.getHeight() - this.buyPanel.height()) / 2));
                this.confirmButtons.paint(graphics);
            } else {
                this.confirmButtons.setFrame(3);
                this.confirmButtons.setPosition(26 + ((this.canvas.getWidth() - this.buyPanel.width()) / 2), 89 + ((this.canvas.getHeight() - this.buyPanel.height()) / 2));
                this.confirmButtons.paint(graphics);
                this.confirmButtons.setFrame(0);
                this.confirmButtons.setPosition(81 + ((this.canvas.getWidth() - this.buyPanel.width()) / 2), 89 + ((this.canvas.getHeight() - this.buyPanel.height()) / 2));
                this.confirmButtons.paint(graphics);
            }
        }
    }
    
    /**
     * Draws number with the digit sheet chosen by type ("store" and "money" matched by endsWith,
     * "small" exactly), one digit every 6 px from x. Leading zeros are skipped but inner zeros are
     * kept, since each place is drawn once the number reaches it: 305 draws 3 at x, 0 at x + 6 and
     * 5 at x + 12, and 0 draws a single 0. There are five digit places, matching the 99999 cap on
     * money.
     */
    private void drawNumber(String type, int number, int x, int y) {
        this.numberWidth = 0;
        if (type.endsWith("store")) {
            if ((number / 10000) > 0) {
                this.digitsStore.setFrame(number / 10000);
                this.digitsStore.setPosition(x, y);
                this.digitsStore.paint(graphics);
                this.numberWidth++;
            }
            if ((number / 1000) > 0) {
                this.digitsStore.setFrame((number / 1000) % 10);
                this.digitsStore.setPosition(x + (this.numberWidth * 6), y);
                this.digitsStore.paint(graphics);
                this.numberWidth++;
            }
            if ((number / 100) > 0) {
                this.digitsStore.setFrame((number / 100) % 10);
                this.digitsStore.setPosition(x + (this.numberWidth * 6), y);
                this.digitsStore.paint(graphics);
                this.numberWidth++;
            }
            if ((number / 10) > 0) {
                this.digitsStore.setFrame((number / 10) % 10);
                this.digitsStore.setPosition(x + (this.numberWidth * 6), y);
                this.digitsStore.paint(graphics);
                this.numberWidth++;
            }
            this.digitsStore.setFrame((number % 10));
            this.digitsStore.setPosition(x + (this.numberWidth * 6), y);
            this.digitsStore.paint(graphics);
        }
        if (type.endsWith("money")) {
            if ((number / 10000) > 0) {
                this.digitsMoney.setFrame(number / 10000);
                this.digitsMoney.setPosition(x, y);
                this.digitsMoney.paint(graphics);
                this.numberWidth++;
            }
            if ((number / 1000) > 0) {
                this.digitsMoney.setFrame((number / 1000) % 10);
                this.digitsMoney.setPosition(x + (this.numberWidth * 6), y);
                this.digitsMoney.paint(graphics);
                this.numberWidth++;
            }
            if ((number / 100) > 0) {
                this.digitsMoney.setFrame((number / 100) % 10);
                this.digitsMoney.setPosition(x + (this.numberWidth * 6), y);
                this.digitsMoney.paint(graphics);
                this.numberWidth++;
            }
            if ((number / 10) > 0) {
                this.digitsMoney.setFrame((number / 10) % 10);
                this.digitsMoney.setPosition(x + (this.numberWidth * 6), y);
                this.digitsMoney.paint(graphics);
                this.numberWidth++;
            }
            this.digitsMoney.setFrame((number % 10));
            this.digitsMoney.setPosition(x + (this.numberWidth * 6), y);
            this.digitsMoney.paint(graphics);
        }
        if (type.equals("small")) {
            if ((number / 10000) > 0) {
                this.digitsSmall.setFrame(number / 10000);
                this.digitsSmall.setPosition(x, y);
                this.digitsSmall.paint(graphics);
                this.numberWidth++;
            }
            if ((number / 1000) > 0) {
                this.digitsSmall.setFrame((number / 1000) % 10);
                this.digitsSmall.setPosition(x + (this.numberWidth * 6), y);
                this.digitsSmall.paint(graphics);
                this.numberWidth++;
            }
            if ((number / 100) > 0) {
                this.digitsSmall.setFrame((number / 100) % 10);
                this.digitsSmall.setPosition(x + (this.numberWidth * 6), y);
                this.digitsSmall.paint(graphics);
                this.numberWidth++;
            }
            if ((number / 10) > 0) {
                this.digitsSmall.setFrame((number / 10) % 10);
                this.digitsSmall.setPosition(x + (this.numberWidth * 6), y);
                this.digitsSmall.paint(graphics);
                this.numberWidth++;
            }
            this.digitsSmall.setFrame((number % 10));
            this.digitsSmall.setPosition(x + (this.numberWidth * 6), y);
            this.digitsSmall.paint(graphics);
        }
    }
    
    // moves the selected storage item onto the current slot
    private void placeRow() {
        // The row's id, level and remaining count are copied together with its area, so
        // restoreSlots can later put the item back in the same area.
        this.slots[this.slotCursor].occupied = true;
        this.slots[this.slotCursor].area = this.area;
        this.slots[this.slotCursor].itemId = this.storageRows[this.area][this.cursor][0];
        this.slots[this.slotCursor].amount = this.storageRows[this.area][this.cursor][1];
        this.slots[slotCursor].remaining = this.storageRows[this.area][this.cursor][2];
        // Closes the gap left by the taken row by shifting later rows up. The first empty row, or
        // the last row of a full list, ends the shift (k = 14) after being zeroed, so only rows up
        // to the list end move.
        for (int k = this.cursor; k < 15; k++) {
            if (k < 14 && this.storageRows[this.area][k + 1][0] != 0) {
                this.storageRows[this.area][k][0] = this.storageRows[this.area][k + 1][0];
                this.storageRows[this.area][k][1] = this.storageRows[this.area][k + 1][1];
                this.storageRows[this.area][k][2] = this.storageRows[this.area][k + 1][2];
            } else {
                this.storageRows[this.area][k][0] = 0;
                this.storageRows[this.area][k][1] = 0;
                this.storageRows[this.area][k][2] = 0;
                k = 14;
            }
        }
        // Every occupied slot reloads its animation, each starting at a random frame 0-2.
        for (int k = 0; k < 6; k++) {
            if (this.slots[k].occupied == true) {
                if ((this.slots[k].itemId != 31) & (this.slots[k].itemId != 30)) {
                    // Flower animation name is built from the slot's area name and item id. Items
                    // 30 and 31 use fixed names instead.
                    this.flowers[k] = SpriteAnim.load("flr_" + this.roomNames[this.slots[k].area] + (this.slots[k].itemId) + "_" + (1), "/images/newsprite/");
                } else if (this.slots[k].itemId == 30) {
                    this.flowers[k] = SpriteAnim.load("flr_sun11", "/images/newsprite/");
                } else {
                    this.flowers[k] = SpriteAnim.load("flr_sun12", "/images/newsprite/");
                }
                this.flowers[k].frame = this.random.nextInt(3);
            }
        }
        // The slot's value was set while pricing; the lane totals are refreshed now that the slot
        // counts as occupied.
        this.tallyLanes();
    }
    
    private void nextCursor() {
        // The cursor wraps from maxCursor - 1 back to 0. maxCursor must be at least 1, and
        // the constructor defaults it to 5 after the load.
        if (this.cursor != (byte) this.maxCursor - 1) {
            this.cursor++;
        } else {
            this.cursor = 0;
        }
    }
    
    /**
     * Steps back one row, wrapping from 0 to maxCursor - 1.
     */
    private void prevCursor() {
        if (this.cursor != 0) {
            this.cursor--;
        } else {
            this.cursor = (byte) (this.maxCursor - 1);
        }
    }
    
    /**
     * Charges for the store item under the cursor and loads the result note: 12 or 13 after an
     * upgrade, 6 after consumables, 4 when money is short. Items 0 and 1 raise purchased[0] up to
     * 3, item 2 adds a back slot up to 3, items 3-6 are one-time and items 7-9 add quantity to
     * stockCounts[0]-[2]. An item already at its limit charges nothing and loads no note;
     * updateStock then removes whatever is no longer for sale.
     */
    private void buySelected() {
        switch (stockList[this.cursor]) {
            case 0:
            case 1:
                if (this.purchased[0] < 3) {
                    if ((this.itemPrices[this.stockList[this.cursor]]) <= this.money) {
                        this.money -= (this.itemPrices[this.stockList[this.cursor]]);
                        this.playSound(0);
                        this.purchased[0]++;
                        this.loadNote(12);
                    } else {
                        this.loadNote(4);
                    }
                }
                break;
            case 2:
                if (this.purchased[1] != 3) {
                    if ((this.itemPrices[this.stockList[this.cursor]]) <= this.money) {
                        this.money -= (this.itemPrices[this.stockList[this.cursor]]);
                        this.playSound(0);
                        this.purchased[1]++;
                        this.loadNote(13);
                    } else {
                        this.loadNote(4);
                    }
                }
                break;
            case 3:
                if (this.purchased[2] != 1) {
                    if ((this.itemPrices[this.stockList[this.cursor]]) <= this.money) {
                        this.money -= (this.itemPrices[this.stockList[this.cursor]]);
                        this.playSound(0);
                        this.purchased[2]++;
                        this.loadNote(12);
                    } else {
                        this.loadNote(4);
                    }
                }
                break;
            case 4:
                if (this.purchased[3] != 1) {
                    if ((this.itemPrices[this.stockList[this.cursor]]) <= this.money) {
                        this.money -= (this.itemPrices[this.stockList[this.cursor]]);
                        this.playSound(0);
                        this.purchased[3]++;
                        this.loadNote(12);
                    } else {
                        this.loadNote(4);
                    }
                }
                break;
            case 5:
                if (this.purchased[4] != 1) {
                    if ((this.itemPrices[this.stockList[this.cursor]]) <= this.money) {
                        this.money -= (this.itemPrices[this.stockList[this.cursor]]);
                        this.playSound(0);
                        this.purchased[4]++;
                        this.loadNote(12);
                    } else {
                        this.loadNote(4);
                    }
                }
                break;
            case 6:
                if (this.purchased[5] != 1) {
                    if ((this.itemPrices[this.stockList[this.cursor]]) <= this.money) {
                        this.money -= (this.itemPrices[this.stockList[this.cursor]]);
                        this.playSound(0);
                        this.purchased[5]++;
                        this.loadNote(12);
                    } else {
                        this.loadNote(4);
                    }
                }
                break;
            case 7:
                // A consumable purchase needs the new stock to stay at or below 100 and the cost
                // covered. Note 9 is loaded when either check fails and then replaced by note 4 if
                // money is short, so 4 wins: 30 in stock plus 80 more shows 9 when affordable, 4
                // when not.
                if ((this.stockCounts[0] + this.quantity) <= 100 && (this.itemPrices[7] * this.quantity) <= this.money) {
                    this.money -= (this.itemPrices[7] * this.quantity);
                    this.playSound(0);
                    this.stockCounts[0] += this.quantity;
                    this.loadNote(6);
                } else {
                    this.loadNote(9);
                    if ((this.itemPrices[7] * this.quantity) > this.money) {
                        this.loadNote(4);
                    }
                }
                break;
            case 8:
                if ((this.stockCounts[1] + this.quantity) <= 100 && (this.itemPrices[8] * this.quantity) <= this.money) {
                    this.money -= (this.itemPrices[8] * this.quantity);
                    this.playSound(0);
                    this.stockCounts[1] += this.quantity;
                    this.loadNote(6);
                } else {
                    this.loadNote(9);
                    if ((this.itemPrices[8] * this.quantity) > this.money) {
                        this.loadNote(4);
                    }
                }
                break;
            case 9:
                if ((this.stockCounts[2] + this.quantity) <= 100 && (this.itemPrices[9] * this.quantity) <= this.money) {
                    this.money -= (this.itemPrices[9] * this.quantity);
                    this.stockCounts[2] += this.quantity;
                    this.loadNote(6);
                    this.playSound(0);
                } else {
                    this.loadNote(9);
                    if ((this.itemPrices[9] * this.quantity) > this.money) {
                        this.loadNote(4);
                    }
                }
                break;
            default:
                break;
        }
        this.updateStock();
    }
    
    // acts on the selected slot with the current menu tool
    private void useTool() {
        switch (this.menuChoice) {
            case 0:
                // Tool 0 places an item. A back slot is refused unless unlocked: slot 3 needs
                // purchased[1] of at least 1, slot 4 at least 2, slot 5 exactly 3. An empty slot
                // opens the storage pick list, and a filled one shows note 11.
                if (((this.purchased[1] > 0) & (this.slotCursor == 3)) == false
                        && ((this.purchased[1] > 1) & (this.slotCursor == 4)) == false
                        && ((this.purchased[1] == 3) & (this.slotCursor == 5)) == false
                        && this.slotCursor >= 3) {
                    System.out.println("no Buy");
                    return;
                }
                if (this.slots[this.slotCursor].itemId == 0) {
                    this.state = 12;
                    this.loadSprites();
                    this.cursor = 0;
                    this.subCursor = 0;
                    return;
                }
                this.loadNote(11);
                this.returnState = this.state;
                this.state = 17;
                this.loadSprites();
                return;
            // The dance is started by the key handlers, so tool 1 does nothing here.
            case 1:
                return;
            case 2:
                // collect payment from the customers waiting at this lane
                if (this.slotCursor == 2 || this.slotCursor == 5) {
                    // Each press sells one item from the lane's chosen slot at its set price:
                    // money rises (capped at 99999), the slot's remaining and the order's pending
                    // count drop by one, the slot's money effect starts and the lion plays selling
                    // mode 3. When pending reaches 0 the lane is marked emptied and its sold count
                    // resets.
                    if (this.pendingC != 0 & Stock.waiting2) {
                        this.soldC++;
                        this.pendingC--;
                        this.money += this.slots[this.slotIndex[2]].price;
                        this.effects[this.slotIndex[2]].active = true;
                        this.playSound(0);
                        this.lastSlot = this.slotIndex[2];
                        if (this.money > 99999) {
                            this.money = 99999;
                        }
                        this.slots[this.slotIndex[2]].remaining--;
                        System.out.println("剩下" + this.slots[this.slotIndex[2]].remaining);
                        if (!this.sellPending) {
                            this.lionAnim.setMode(3);
                            this.sellPending = true;
                            this.lionAnim.frame = 1;
                        }
                    }
                    if (this.pendingC == 0) {
                        Stock.emptied2 = true;
                        this.soldC = 0;
                    }
                }
                if (this.slotCursor == 1 || this.slotCursor == 4) {
                    if (this.pendingB != 0 & Stock.waiting1) {
                        this.soldB++;
                        this.pendingB--;
                        this.money += this.slots[this.slotIndex[1]].price;
                        this.effects[this.slotIndex[1]].active = true;
                        this.playSound(0);
                        this.lastSlot = this.slotIndex[1];
                        if (this.money > 99999) {
                            this.money = 99999;
                        }
                        this.slots[this.slotIndex[1]].remaining--;
                        System.out.println("剩下" + this.slots[this.slotIndex[1]].remaining);
                        if (!this.sellPending) {
                            this.lionAnim.setMode(3);
                            this.sellPending = true;
                            this.lionAnim.frame = 1;
                        }
                    }
                    if (this.pendingB == 0) {
                        Stock.emptied1 = true;
                        this.soldB = 0;
                    }
                }
                // Slots on lanes 1 and 2 stop here; only slots 0 and 3 go on to lane 0's sale.
                if (this.slotCursor != 0 && this.slotCursor != 3) {
                    break;
                }
                if (this.pendingA != 0 & Stock.waiting0) {
                    this.soldA++;
                    this.pendingA--;
                    this.money += this.slots[this.slotIndex[0]].price;
                    this.effects[this.slotIndex[0]].active = true;
                    this.playSound(0);
                    this.lastSlot = this.slotIndex[0];
                    if (this.money > 99999) {
                        this.money = 99999;
                    }
                    this.slots[this.slotIndex[0]].remaining--;
                    System.out.println("剩下" + this.slots[this.slotIndex[0]].remaining);
                    if (!this.sellPending) {
                        this.lionAnim.setMode(3);
                        this.sellPending = true;
                        this.lionAnim.frame = 1;
                    }
                }
                if (this.pendingA == 0) {
                    Stock.emptied0 = true;
                    this.soldA = 0;
                    return;
                }
                break;
            case 3:
            // Consumables: a slot without one takes one (fertilizer = tool - 2, so 1-3) and one
            // unit leaves stockCounts; a slot that already has one shows note 15 instead. Back
            // slots must also be unlocked by purchased[1].
            case 4:
            case 5:
                switch (this.slotCursor) {
                    case 0:
                    case 1:
                    case 2:
                        if (this.slots[this.slotCursor].fertilizer == 0) {
                            this.slots[this.slotCursor].fertilizer = this.menuChoice - 2;
                            this.stockCounts[this.menuChoice - 3]--;
                            return;
                        }
                        this.loadNote(15);
                        this.returnState = 0;
                        this.state = 17;
                        this.loadSprites();
                        return;
                    case 3:
                        if (this.purchased[1] > 0) {
                            if (this.slots[this.slotCursor].fertilizer == 0) {
                                this.slots[this.slotCursor].fertilizer = this.menuChoice - 2;
                                this.stockCounts[this.menuChoice - 3]--;
                                return;
                            }
                            this.loadNote(15);
                            this.returnState = 0;
                            this.state = 17;
                            this.loadSprites();
                            return;
                        }
                        System.out.println("no BUy");
                        return;
                    case 4:
                        if (this.purchased[1] > 1) {
                            if (this.slots[this.slotCursor].fertilizer == 0) {
                                this.slots[this.slotCursor].fertilizer = this.menuChoice - 2;
                                this.stockCounts[this.menuChoice - 3]--;
                                return;
                            }
                            this.loadNote(15);
                            this.returnState = 0;
                            this.state = 17;
                            this.loadSprites();
                            return;
                        }
                        System.out.println("no Buy");
                        return;
                    case 5:
                        if (this.purchased[1] > 2) {
                            if (this.slots[this.slotCursor].fertilizer == 0) {
                                this.slots[this.slotCursor].fertilizer = this.menuChoice - 2;
                                this.stockCounts[this.menuChoice - 3]--;
                                return;
                            }
                            this.loadNote(15);
                            this.returnState = 0;
                            this.state = 17;
                            this.loadSprites();
                            return;
                        }
                        System.out.println("No buy");
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }
    
    // puts the items still on the slots back into storage
    private void restoreSlots() {
        for (int i = 0; i < 6; i++) {
            if (this.slots[i].itemId != 0) {
                // Each slot's item goes into the first empty row of its own area, and j = 15 stops
                // the search after one placement.
                for (int j = 0; j < 15; j++) {
                    if (this.storageRows[this.slots[i].area][j][0] == 0) {
                        this.storageRows[this.slots[i].area][j][0] = this.slots[i].itemId;
                        this.storageRows[this.slots[i].area][j][1] = this.slots[i].amount;
                        this.storageRows[this.slots[i].area][j][2] = this.slots[i].remaining;
                        j = 15;
                    }
                }
            }
        }
    }
    
    /**
     * Stops the clip, writes both records in the layout importState reads back and ends the scene.
     */
    private void saveAndQuit() {
        if (this.sound != null) {
            this.sound.stop();
        }
        // Both records are written before finished is set, and finished ends the loop in run.
        this.saveStore.save("Public", this.exportState("Public"));
        this.saveStore.save("Market", this.exportState("Market"));
        this.finished = true;
        System.gc();
    }
}
