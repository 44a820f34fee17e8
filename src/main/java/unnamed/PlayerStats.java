/*
 * Plain holder of package-visible counters and flags, with no behaviour.
 */
package unnamed;

public final class PlayerStats {
  boolean enabled = false;
  boolean active = true;
  int lives;
  int level;
  int timer;
  int count;
  int speed;
  int health;
  int ammo;
  int coins = 0;
  int index;
}
