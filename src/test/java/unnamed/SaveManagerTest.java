/*
 * Runs SaveManager against the "Save" record store, which is deleted before each test. A load from
 * a missing store creates it with three records and returns a zeroed array sized by category: 64
 * for Garden, 51 for Public. Each saved category loads back unchanged, and an unknown name loads
 * null.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import com.fenvinix.title.Game;

public class SaveManagerTest {
    private SaveManager save = new SaveManager();

    @Before
    public void noStore() throws Exception {
        Game.start();
        // Deleting throws when no store exists, and that case is ignored.
        try {
            RecordStore.deleteRecordStore("Save");
        } catch (Exception e) {
        }
    }

    @Test
    public void aMissingStoreIsCreatedWithItsThreeRecords() throws Exception {
        assertArrayEquals(new int[64], save.load("Garden"));
        RecordStore store = RecordStore.openRecordStore("Save", false);
        assertEquals(3, store.getNumRecords());
        store.closeRecordStore();
        assertArrayEquals(new int[51], save.load("Public"));
    }

    @Test
    public void eachCategoryComesBackAsSaved() {
        int[] market = {1, 2, 3, 4, 5, 6, 7, 8, 9, 1, 0, 1};
        save.save("Market", market);
        int[] open = new int[51];
        // Public's first and last slots and Garden's last slot, which holds a negative value,
        // check both ends of each record.
        open[0] = 99999;
        open[50] = 9312;
        save.save("Public", open);
        int[] garden = new int[64];
        garden[63] = -7;
        save.save("Garden", garden);
        assertArrayEquals(market, save.load("Market"));
        assertArrayEquals(open, save.load("Public"));
        assertArrayEquals(garden, save.load("Garden"));
    }

    @Test
    public void anUnknownCategoryLoadsNull() {
        assertNull(save.load("Other"));
    }
}
