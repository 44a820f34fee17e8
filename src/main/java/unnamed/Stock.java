package unnamed;

/**
 * Lane flags shared by the market and its guests, one set for each of the three lanes: occupied
 * while a guest has claimed the lane, total the worth of the lane's slots (the chance in 100 that
 * a passing guest turns in), emptied when the guest's order is done and it may leave, and waiting
 * while a guest stands at the counter.
 */
public final class Stock {
    /**
     * Static, so all markets and guests share one set; lane n uses the fields ending in n.
     */
    public static boolean occupied0, occupied1, occupied2;
    public static int total0, total1, total2;
    public static boolean emptied0, emptied1, emptied2;
    public static boolean waiting0, waiting1, waiting2;

    /** A new market starts with every lane free. */
    public Stock() {
        // These are statics, so making another Stock resets the lanes of any market already
        // running.
        occupied0 = occupied1 = occupied2 = false;
        total0 = total1 = total2 = 0;
        emptied0 = emptied1 = emptied2 = false;
        waiting0 = waiting1 = waiting2 = false;
    }
}
