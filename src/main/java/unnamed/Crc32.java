/*
 * Computes the CRC-32 of a byte range with the reflected polynomial 0xEDB88320, building the
 * 256-entry lookup table on the first call.
 */
package unnamed;

final class Crc32 {

  private static int[] crcTable;


  static int crc32(byte[] data, int offset, int length) {
    int crc = -1;

    if (crcTable == null) {
      crcTable = new int[256];

      for (int i = 0; i < 256; ++i) {
        int c = i;
        for (int bit = 0; bit < 8; ++bit) {
          if ((c & 1) == 1) {
            c = 0xEDB88320 ^ (c >>> 1);
          } else {
            c >>>= 1;
          }
        }
        crcTable[i] = c;
      }
    }

    // Covers data[offset] to data[offset+length-1], one table lookup per byte.
    for (int i = offset; i < length + offset; ++i) {
      crc = crcTable[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
    }

    return ~crc;
  }

}
