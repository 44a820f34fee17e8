/*
 * Steps Vehicle guests with update() and checks their positions and the static lane flags on
 * Stock. Before each test the select scene is entered, a Stock is constructed and the guest
 * picture is loaded. A test that needs a lane worth stopping at sets that lane's total first.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import unnamed.Stock;
import unnamed.Vehicle;

/** A guest's claim of a lane, its stop at the counter and its release, through the lane flags. */
public class VehicleTest {
    private Image picture;

    @Before
    public void freeLanes() throws Exception {
        Game.toSelectScene();
        new Stock();
        picture = Image.createImage("/images/menu/guest0.png");
    }

    /**
     * Stops after 400 updates, so a guest that never reaches x fails the assertion rather than
     * looping forever.
     */
    private static void walkTo(Vehicle guest, int x) {
        for (int i = 0; i < 400 && guest.getX() != x; i++) {
            guest.update();
        }
        assertEquals(x, guest.getX());
    }

    @Test
    public void aGuestClaimsTheLaneStopsAtTheCounterAndLeavesWhenEmptied() {
        Stock.total1 = 100;
        Vehicle guest = new Vehicle(picture, 24, 48, 1, 0, Game.canvas);
        // Made with the same arguments as the first guest, but moved only once the first holds
        // lane 1.
        Vehicle other = new Vehicle(picture, 24, 48, 1, 0, Game.canvas);
        walkTo(guest, 90);
        assertTrue(Stock.occupied1);
        assertTrue(guest.waitingLane1);
        for (int i = 0; i < 60 && !guest.atCounter; i++) {
            guest.update();
        }
        assertEquals(130, guest.getY());
        assertTrue(Stock.waiting1);
        // At the counter, a further update leaves the guest at 90, 130 while the lane is not
        // emptied.
        guest.update();
        assertEquals(90, guest.getX());
        assertEquals(130, guest.getY());

        // The second guest walks past the held lane to 91 without its waitingLane1 being set.
        walkTo(other, 91);
        assertFalse(other.waitingLane1);

        // Emptying lane 1 frees it on the guest's next update, which clears occupied1 and
        // waiting1. The update after that moves the guest from 90 to 91.
        Stock.emptied1 = true;
        guest.update();
        assertFalse(Stock.occupied1);
        assertFalse(Stock.waiting1);
        guest.update();
        assertEquals(91, guest.getX());
    }

    @Test
    public void aGuestPassesALaneWorthNothing() {
        Vehicle guest = new Vehicle(picture, 24, 48, 1, 1, Game.canvas);
        walkTo(guest, 30);
        assertFalse(Stock.occupied0 || Stock.occupied1 || Stock.occupied2);
    }

    @Test
    public void aGuestLeavingTheThirdLaneWalksOnOnePixelAStep() {
        Stock.total2 = 100;
        Vehicle guest = new Vehicle(picture, 24, 48, 1, 1, Game.canvas);
        walkTo(guest, 130);
        for (int i = 0; i < 60 && !guest.atCounter; i++) {
            guest.update();
        }
        Stock.emptied2 = true;
        // The first update releases the lane and the second moves the guest from 130 to 129.
        guest.update();
        guest.update();
        assertEquals(129, guest.getX());
    }
}
