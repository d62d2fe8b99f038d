/*
 * Converts bytes to a 64-symbol text form and back: encode packs every 3 input bytes into 4
 * symbols from ENCODE_TABLE, and decode maps each character through DECODE_TABLE to its 6-bit
 * value and repacks the values into bytes. The static initializer makes DECODE_TABLE the inverse
 * of ENCODE_TABLE. Both methods handle the final group on its own, so 1 or 2 trailing bytes get
 * padding.
 */
package app.license.model;

public class Base642 {
   public static final byte[] ENCODE_TABLE = new byte[]{65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
   /**
    * Only 128 slots: in decode, a char code of 128 or more throws ArrayIndexOutOfBoundsException,
    * and codes left unset decode as 0.
    */
   public static final byte[] DECODE_TABLE = new byte[128];

   static {
      // Gives three code ranges the consecutive values 0-25, 26-51 and 52-61, and two single codes
      // the values 62 and 63.
      for(int upper = 65; upper <= 90; ++upper) {
         DECODE_TABLE[upper] = (byte)(upper - 65);
      }

      for(int lower = 97; lower <= 122; ++lower) {
         DECODE_TABLE[lower] = (byte)(26 + (lower - 97));
      }

      for(int digit = 48; digit <= 57; ++digit) {
         DECODE_TABLE[digit] = (byte)(52 + (digit - 48));
      }

      DECODE_TABLE[43] = 62;
      DECODE_TABLE[47] = 63;
   }

   /**
    * Size follows the padding: an 8-char input gives 6 bytes with no padding, (2-1)*3+2 = 5 with
    * one trailing '=', and 4 with two. Inputs shorter than 2 chars make charAt throw.
    */
   public static byte[] decode(String encoded) {
      int size;
      if (encoded.charAt(encoded.length() - 2) == '=') {
         size = (encoded.length() / 4 - 1) * 3 + 1;
      } else if (encoded.charAt(encoded.length() - 1) == '=') {
         size = (encoded.length() / 4 - 1) * 3 + 2;
      } else {
         size = encoded.length() / 4 * 3;
      }

      byte[] output = new byte[size];
      int in = 0;

      // every quad except the last one, which is handled below with its padding
      for(int out = 0; in < encoded.length() - 4; out += 3) {
         byte c0 = DECODE_TABLE[encoded.charAt(in)];
         byte c1 = DECODE_TABLE[encoded.charAt(in + 1)];
         byte c2 = DECODE_TABLE[encoded.charAt(in + 2)];
         byte c3 = DECODE_TABLE[encoded.charAt(in + 3)];
         // Three bytes come from four 6-bit values: c0 with the top 2 bits of c1, the low 4 bits
         // of c1 with the top 4 of c2, and the low 2 bits of c2 with c3. The byte cast drops the
         // higher bits.
         output[out] = (byte)(c0 << 2 | c1 >> 4);
         output[out + 1] = (byte)(c1 << 4 | c2 >> 2);
         output[out + 2] = (byte)(c2 << 6 | c3);
         in += 4;
      }

      // These padding tests must match the ones that chose size, because they decide which final
      // output slots are written.
      if (encoded.charAt(encoded.length() - 2) == '=') {
         byte c0 = DECODE_TABLE[encoded.charAt(encoded.length() - 4)];
         byte c1 = DECODE_TABLE[encoded.charAt(encoded.length() - 3)];
         output[output.length - 1] = (byte)(c1 >> 4 | c0 << 2);
      } else if (encoded.charAt(encoded.length() - 1) == '=') {
         byte c0 = DECODE_TABLE[encoded.charAt(encoded.length() - 4)];
         byte c1 = DECODE_TABLE[encoded.charAt(encoded.length() - 3)];
         byte c2 = DECODE_TABLE[encoded.charAt(encoded.length() - 2)];
         output[output.length - 2] = (byte)(c0 << 2 | c1 >> 4);
         output[output.length - 1] = (byte)(c2 >> 2 | c1 << 4);
      } else {
         byte c0 = DECODE_TABLE[encoded.charAt(encoded.length() - 4)];
         byte c1 = DECODE_TABLE[encoded.charAt(encoded.length() - 3)];
         byte c2 = DECODE_TABLE[encoded.charAt(encoded.length() - 2)];
         byte c3 = DECODE_TABLE[encoded.charAt(encoded.length() - 1)];
         output[output.length - 3] = (byte)(c0 << 2 | c1 >> 4);
         output[output.length - 2] = (byte)(c1 << 4 | c2 >> 2);
         output[output.length - 1] = (byte)(c3 | c2 << 6);
      }

      return output;
   }

   public static byte[] encode(byte[] data) {
      // Output holds 4 symbols per started 3-byte group: 5 bytes leave remainder 2 and give
      // (1+1)*4 = 8. An empty array gives an empty result.
      int remainder = data.length % 3;
      byte[] output;
      if (remainder == 0) {
         output = new byte[4 * data.length / 3];
      } else {
         output = new byte[(data.length / 3 + 1) * 4];
      }

      int fullLength = data.length - remainder;
      int in = 0;

      for(int out = 0; in < fullLength; out += 4) {
         // Masking with 255 turns each byte into 0-255, so the shifts do not carry sign bits into
         // the indices.
         int b0 = 255 & data[in];
         int b1 = 255 & data[in + 1];
         int b2 = 255 & data[in + 2];
         output[out] = (byte)ENCODE_TABLE[63 & b0 >>> 2];
         output[out + 1] = (byte)ENCODE_TABLE[63 & (b0 << 4 | b1 >>> 4)];
         output[out + 2] = (byte)ENCODE_TABLE[63 & (b1 << 2 | b2 >>> 6)];
         output[out + 3] = (byte)ENCODE_TABLE[b2 & 63];
         in += 3;
      }

      if (remainder != 0) {
         // One leftover byte gives 2 symbols plus two padding bytes; two leftover bytes give 3
         // symbols plus one.
         if (remainder == 1) {
            int b0 = 255 & data[data.length - 1];
            output[output.length - 4] = (byte)ENCODE_TABLE[63 & b0 >>> 2];
            output[output.length - 3] = (byte)ENCODE_TABLE[63 & (b0 << 4)];
            output[output.length - 2] = 61;
            output[output.length - 1] = 61;
         } else if (remainder == 2) {
            int b0 = 255 & data[data.length - 2];
            int b1 = 255 & data[data.length - 1];
            output[output.length - 4] = (byte)ENCODE_TABLE[63 & b0 >>> 2];
            output[output.length - 3] = (byte)ENCODE_TABLE[63 & (b0 << 4 | b1 >>> 4)];
            output[output.length - 2] = (byte)ENCODE_TABLE[63 & (b1 << 2)];
            output[output.length - 1] = 61;
         }
      }

      return output;
   }
}
