/*
 * Reads and discards a header of one modified-UTF-8 string and four shorts; a read failure is
 * printed, not thrown.
 */
package unnamed;

import java.io.DataInputStream;

public final class NameHeaderReader {

  public NameHeaderReader(DataInputStream dataInput) {
    try {
      dataInput.readUTF();
      dataInput.readShort();
      dataInput.readShort();
      dataInput.readShort();
      dataInput.readShort();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
