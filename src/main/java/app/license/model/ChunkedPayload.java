/*
 * Pairs a byte array with an array of byte arrays; the constructor keeps both references and
 * copies neither.
 */
package app.license.model;

public class ChunkedPayload {
   public byte[] data;
   public byte[][] chunks;

   public ChunkedPayload(byte[] data, byte[][] chunks) {
      this.data = data;
      this.chunks = chunks;
   }
}
