/*
 * Plain holder of package-visible int and boolean fields, with no behaviour.
 */
package unnamed;

public final class Cursor {
  boolean enabled = false;
  int selected = 0;
  int row;
  int scroll = 0;
  int column;
  int step = 0;
  int delay = 0;
  int repeat = 0;
}
