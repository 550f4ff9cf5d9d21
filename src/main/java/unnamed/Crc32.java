/*
 * Computes the standard CRC-32 checksum of a byte range using a 256-entry table that the static
 * initializer fills once from the reflected polynomial; the range is cut off at the array's end,
 * and the result is returned unsigned in a long.
 */
package unnamed;

public final class Crc32 {
   private static final int[] crcTable = new int[256];

   public static long crc32(byte[] data, int offset, int length) {
      int crc = -1;

      for (int end = Math.min(offset + length, data.length); offset < end; ++offset) {
         crc = crcTable[(crc ^ data[offset]) & 255] ^ crc >>> 8;
      }

      return (crc ^ 0xffffffffL) & 0xffffffffL;
   }

   static {
      for (int n = 0; n < 256; ++n) {
         int c = n;
         int bit = 8;

         while (true) {
            --bit;
            if (bit < 0) {
               crcTable[n] = c;
               break;
            }

            if ((c & 1) != 0) {
               c = 0xedb88320 ^ c >>> 1;
            } else {
               c >>>= 1;
            }
         }
      }

   }
}
