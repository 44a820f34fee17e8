/*
 * Checks the market's rules directly on a ShopScene by reflection: each test writes its private
 * fields, calls one private method and reads fields back. The @Before brings the shared game to
 * the choice of where to go, writes a fresh save and builds a market over it. The small helpers
 * wrap getDeclaredField and getDeclaredMethod with setAccessible, and the slot helpers look up
 * fields on each slot's runtime class, since ShopSlot's fields are package-private. Stock's lane
 * flags are static, so a flag one test sets stays set for the next unless the code resets it.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import unnamed.ShopScene;
import unnamed.SpriteAnim;
import unnamed.Stock;

/**
 * The rules the market's jobs rest on, run on a market built as the scene loop builds it, while
 * the loop waits at the choice of where to go.
 */
public class ShopRulesTest {
    private ShopScene shop;

    @Before
    public void aMarket() throws Exception {
        // SelectScene reads and writes no record, so parking the loop at state 4 keeps it off the
        // save this test rewrites.
        Game.toSelectScene();
        // Zero money, week, time bar and storage rows; in the Market record the three tutorial
        // flags at indexes 9 to 11 are set, so no tutorial is pending.
        Game.save(0, 0, 0, new int[0][], new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1});
        // The scene draws on an off-screen 240x320 image, so the game's own screen is left alone.
        shop = new ShopScene(Game.canvas, Image.createImage(240, 320).getGraphics());
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, not inherited ones.
     */
    private static Field field(Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private Object get(String name) throws Exception {
        return field(ShopScene.class, name).get(shop);
    }

    private void set(String name, Object value) throws Exception {
        field(ShopScene.class, name).set(shop, value);
    }

    private Object call(String name) throws Exception {
        Method method = ShopScene.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(shop);
    }

    /**
     * slots is read as an Object array and each slot's fields are reached through its own class.
     */
    private Object slot(int i) throws Exception {
        return ((Object[]) get("slots"))[i];
    }

    private int slotValue(int i, String name) throws Exception {
        return field(slot(i).getClass(), name).getInt(slot(i));
    }

    private void setSlot(int i, String name, int value) throws Exception {
        field(slot(i).getClass(), name).setInt(slot(i), value);
    }

    private int[][][] storage() throws Exception {
        return (int[][][]) get("storageRows");
    }

    @Test
    public void aGuestPicksTheSlotByItsWorthAndOrdersOneToAllThatRemain() throws Exception {
        // Lane 1's guest stands at the counter; slots 1 and 4 both serve it, and the slot with
        // worth above zero is the one picked.
        Stock.waiting1 = true;
        for (int back = 0; back < 2; back++) {
            setSlot(1, "value", back == 0 ? 8 : 0);
            setSlot(1, "remaining", 5);
            setSlot(4, "value", back == 0 ? 0 : 6);
            setSlot(4, "remaining", 4);
            boolean[] counts = new boolean[6];
            for (int i = 0; i < 200; i++) {
                set("pendingB", Byte.valueOf((byte) 0));
                call("autoBuy");
                assertEquals(back == 0 ? 1 : 4, ((int[]) get("slotIndex"))[1]);
                counts[((Byte) get("pendingB")).byteValue()] = true;
            }
            // Index 0 never shows, so an order is at least one; with 5 remaining counts 1 to 5
            // appear, with 4 remaining 5 never does.
            assertArrayEquals(back == 0 ? new boolean[]{false, true, true, true, true, true} : new boolean[]{false, true, true, true, true, false}, counts);
        }
        // A guest at a lane worth nothing waits, and the other lanes still pick.
        Stock.waiting0 = true;
        // Slot 0 has flowers but no worth, so lane 0's order must stay 0 while lane 1, still
        // waiting, gets a count above 0.
        setSlot(0, "remaining", 3);
        set("pendingB", Byte.valueOf((byte) 0));
        call("autoBuy");
        assertEquals(0, ((Byte) get("pendingA")).byteValue());
        assertTrue(((Byte) get("pendingB")).byteValue() > 0);
    }

    @Test
    public void aSlotIsWorthItsAmountAndBonusMovedByTheDiscount() throws Exception {
        // Area 0, row 0 holds item 1 with amount 2 and 5 remaining, the row slot 0's worth is
        // taken from.
        storage()[0][0] = new int[]{1, 2, 5};
        setSlot(0, "itemId", 1);
        // Traced pairs: at 15 the worth is 10; from 15 to 23 each unit of price costs one point
        // (20 gives 5, 23 gives 2), 24 gives 0, and below 15 both 12 and 1 give 13.
        int[][] priceAndWorth = {{15, 10}, {12, 13}, {1, 13}, {20, 5}, {23, 2}, {24, 0}};
        for (int i = 0; i < priceAndWorth.length; i++) {
            setSlot(0, "price", priceAndWorth[i][0]);
            call("updatePrice");
            assertEquals("price " + priceAndWorth[i][0], priceAndWorth[i][1], slotValue(0, "value"));
        }
    }

    @Test
    public void aSharedFlowerHasItsOwnListPriceInEveryArea() throws Exception {
        set("area", Byte.valueOf((byte) 1));
        // Item 30 with amount 2 in area 1; at price 15 the worth is the amount plus slot 0's
        // bonus.
        storage()[1][0] = new int[]{30, 2, 5};
        setSlot(0, "price", 15);
        call("updatePrice");
        assertEquals(2 + ((byte[]) get("slotBonus"))[0], slotValue(0, "value"));
        set("state", Byte.valueOf((byte) 12));
        // These loads and the draw with the buy panel on its second frame pass when they finish
        // without throwing in area 1.
        call("loadSprites");
        set("state", Byte.valueOf((byte) 13));
        call("loadSprites");
        ((SpriteAnim) get("buyPanel")).frame = 1;
        call("drawMarket");
    }

    @Test
    public void placingARowFromAFullListMovesTheRestUpAndEmptiesTheLast() throws Exception {
        int[][][] storage = storage();
        for (int row = 0; row < 15; row++) {
            // All 15 rows filled, items cycling 1 to 10, so no empty row is left to absorb the
            // shift.
            storage[0][row] = new int[]{row % 10 + 1, 1, 1};
        }
        set("cursor", Byte.valueOf((byte) 3));
        // Cursor 3 takes row 3 (item 4) onto slot 0; rows 4 to 14 move up one, so row 3 then holds
        // {5, 1, 1} and row 14 is zeroed.
        call("placeRow");
        assertEquals(4, slotValue(0, "itemId"));
        assertArrayEquals(new int[]{5, 1, 1}, storage[0][3]);
        assertArrayEquals(new int[]{0, 0, 0}, storage[0][14]);
    }

    private void buy(int item, int money, int quantity) throws Exception {
        short[] list = (short[]) get("stockList");
        // When the item is not listed the cursor keeps its last value, so the buy goes to whatever
        // it points at.
        for (byte i = 0; i < list.length; i++) {
            if (list[i] == item) {
                set("cursor", Byte.valueOf(i));
            }
        }
        set("money", Integer.valueOf(money));
        set("quantity", Integer.valueOf(quantity));
        call("buySelected");
    }

    private boolean listed(int item) throws Exception {
        short[] list = (short[]) get("stockList");
        for (int i = 0; i < list.length; i++) {
            if (list[i] == item) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theShopChecksMoneyAndStorageAndDropsWhatIsBoughtOut() throws Exception {
        set("state", Byte.valueOf((byte) 14));
        // Loading state 14's sprites fills stockList, which buy() searches.
        call("loadSprites");
        int[] bought = (int[]) get("purchased");
        int[] stock = (int[]) get("stockCounts");
        // Item 3 costs 50: with 49 note 4 shows and nothing changes; with 50 the money goes to 0,
        // purchased[2] counts it and the item leaves the list.
        buy(3, 49, 1);
        assertEquals(4, get("noteId"));
        assertEquals(49, get("money"));
        assertEquals(0, bought[2]);
        buy(3, 50, 1);
        assertEquals(12, get("noteId"));
        assertEquals(0, get("money"));
        assertEquals(1, bought[2]);
        assertFalse(listed(3));
        // Item 2, at 70, stays listed for three buys and is gone after purchased[1] reaches 3.
        for (int i = 0; i < 3; i++) {
            assertTrue(listed(2));
            buy(2, 70, 1);
            assertEquals(13, get("noteId"));
        }
        assertEquals(3, bought[1]);
        assertFalse(listed(2));
        // With 98 in stockCounts[0], three of item 7 are refused with note 9; two at 20 each fail
        // on 39 with note 4 and succeed on 40, filling the count to exactly 100.
        stock[0] = 98;
        buy(7, 1000, 3);
        assertEquals(9, get("noteId"));
        buy(7, 39, 2);
        assertEquals(4, get("noteId"));
        buy(7, 40, 2);
        assertEquals(6, get("noteId"));
        assertEquals(100, stock[0]);
        assertEquals(0, get("money"));
    }

    @Test
    public void whatStandsOnTheSlotsGoesToTheFirstEmptyRowWhileOneIsFree() throws Exception {
        int[][][] storage = storage();
        // Rows 0 and 2 of area 0 are taken and row 1 is empty, so slot 0's flowers belong in row 1
        // and row 3 must stay empty.
        storage[0][0] = new int[]{4, 1, 1};
        storage[0][2] = new int[]{6, 1, 1};
        setSlot(0, "itemId", 3);
        setSlot(0, "amount", 2);
        setSlot(0, "remaining", 4);
        setSlot(5, "area", 2);
        setSlot(5, "itemId", 7);
        setSlot(5, "amount", 1);
        setSlot(5, "remaining", 2);
        // Area 2 is full, so slot 5's row has nowhere to go and area 2 must come back unchanged.
        for (int row = 0; row < 15; row++) {
            storage[2][row] = new int[]{9, 1, 1};
        }
        call("restoreSlots");
        assertArrayEquals(new int[]{3, 2, 4}, storage[0][1]);
        assertArrayEquals(new int[]{0, 0, 0}, storage[0][3]);
        for (int row = 0; row < 15; row++) {
            assertArrayEquals(new int[]{9, 1, 1}, storage[2][row]);
        }
    }

    @Test
    public void theRecordsPackEveryRowAndFlagAndUnpackThemAgain() throws Exception {
        storage()[1][14] = new int[]{12, 3, 5};
        ((boolean[]) get("tutorialShown"))[2] = false;
        ((int[]) get("purchased"))[5] = 1;
        Method export = ShopScene.class.getDeclaredMethod("exportState", String.class);
        export.setAccessible(true);
        // Public packs area a, row r at index 6 + 15a + r as id + amount*100 + remaining*1000:
        // {12, 3, 5} at area 1, row 14 gives 5312 at index 35.
        int[] open = (int[]) export.invoke(shop, "Public");
        int[] market = (int[]) export.invoke(shop, "Market");
        assertEquals(51, open.length);
        assertEquals(5312, open[6 + 15 + 14]);
        // In the Market record purchased[5] lands at index 8 and tutorial flag 2 at index 11,
        // cleared here.
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0}, market);

        shop = new ShopScene(Game.canvas, Image.createImage(240, 320).getGraphics());
        Method load = ShopScene.class.getDeclaredMethod("importState", String.class, int[].class);
        load.setAccessible(true);
        // A new scene imports both arrays; the unseen tutorial flag leaves a tutorial pending.
        load.invoke(shop, "Public", open);
        load.invoke(shop, "Market", market);
        assertArrayEquals(new int[]{12, 3, 5}, storage()[1][14]);
        assertEquals(1, ((int[]) get("purchased"))[5]);
        assertFalse(((boolean[]) get("tutorialShown"))[2]);
        assertEquals(Boolean.TRUE, get("tutorialPending"));
    }

    @Test
    public void eachSaleAddsThePriceAndMoneyStopsAtWhatTheScreenShows() throws Exception {
        Stock.waiting1 = true;
        Stock.waiting2 = true;
        set("menuChoice", Byte.valueOf((byte) 2));
        // Each entry is lane, starting money and expected money: one sale at 20 takes 9990 to
        // 10010, while 99990 stops at 99999.
        int[][] laneMoneyAndLeft = {{1, 9990, 10010}, {2, 99990, 99999}};
        for (int i = 0; i < laneMoneyAndLeft.length; i++) {
            int lane = laneMoneyAndLeft[i][0];
            setSlot(lane, "price", 20);
            setSlot(lane, "remaining", 3);
            set(lane == 1 ? "pendingB" : "pendingC", Byte.valueOf((byte) 2));
            set("slotCursor", Byte.valueOf((byte) lane));
            set("money", Integer.valueOf(laneMoneyAndLeft[i][1]));
            call("useTool");
            assertEquals(laneMoneyAndLeft[i][2], get("money"));
            assertEquals(2, slotValue(lane, "remaining"));
            // One of the two ordered still waits, so the lane's order is not yet done.
            assertFalse(lane == 1 ? Stock.emptied1 : Stock.emptied2);
        }
        // Lane 2's order has one left; this second sale finishes it and marks the lane emptied.
        call("useTool");
        assertTrue(Stock.emptied2);
    }

    @Test
    public void aFreshRecordStillPagesThroughStorage() throws Exception {
        // With the record store gone the new scene starts from no saved rows, yet the storage
        // cursor still spans 5.
        RecordStore.deleteRecordStore("Save");
        shop = new ShopScene(Game.canvas, Image.createImage(240, 320).getGraphics());
        assertEquals(5, get("maxCursor"));
    }
}
