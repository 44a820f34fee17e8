/*
 * Reads and discards a header of one byte and four shorts; a read failure is printed, not thrown.
 */
package unnamed;

import java.io.DataInputStream;

public final class HeaderReader {

  public HeaderReader(DataInputStream dataInput) {
    try {
      dataInput.readByte();
      dataInput.readShort();
      dataInput.readShort();
      dataInput.readShort();
      dataInput.readShort();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
