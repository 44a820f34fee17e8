package unnamed;

/**
 * One market slot: the storage row placed on it (area, item id, amount, flowers remaining), its
 * sale price, its worth to guests and the fertilizer kind on it (0 for none).
 */
public final class ShopSlot {
    /**
     * Fields are package-private; the tests reach them by reflection.
     */
    boolean occupied;
    int area;
    int itemId;
    int amount;
    int remaining;
    int price;
    int value;
    int fertilizer;
}
