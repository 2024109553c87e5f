/*
 * Accumulates the content of one chunk in memory as little-endian bytes. ChunkWriter builds a
 * buffer around a fresh encoder, lets the chunk fill it through the write methods, then calls
 * toByteArray and prefixes the result with the chunk id and size. The encoder, byte stream and
 * LittleEndianOutput are shared by every write for the buffer's lifetime.
 */
package app.chunk.io;

import app.io.LittleEndianOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;

public class ChunkBuffer {
   CharsetEncoder     encoder;
   ByteArrayOutputStream bos;
   LittleEndianOutput leo;
   
   /* package */ ChunkBuffer(CharsetEncoder encoder) {
      this.encoder = encoder;
      bos = new ByteArrayOutputStream();
      leo = new LittleEndianOutput(bos);
   }
   
   /**
    * Flushes leo first so that bytes it may still hold reach bos before the copy is taken.
    */
   public byte[] toByteArray() throws IOException {
      leo.flush();
      return bos.toByteArray();
   }
   
   /*--------------------------------------------------------------------------------------------------------*
    |   WRITERS
    *--------------------------------------------------------------------------------------------------------*/
   
   public void writeByte(byte val) {
      leo.writeByte(val);
   }
   
   public void writeInt(int val) {
      leo.writeInt(val);
   }
   
   /**
    * Writes the lower 40 bits of the value, low byte first.
    */
   public void writeLong40(long val) {
      // For 0x0102030405 the bytes are 05 04 03 02 01; any bits above the lowest 40 are dropped.
      leo.writeByte((byte) ((val >>> 0) & 0xFF));
      leo.writeByte((byte) ((val >>> 8) & 0xFF));
      leo.writeByte((byte) ((val >>> 16) & 0xFF));
      leo.writeByte((byte) ((val >>> 24) & 0xFF));
      leo.writeByte((byte) ((val >>> 32) & 0xFF));
   }
   
   public void writeShort(short val) {
      leo.writeShort(val);
   }
   
   public void writeString(String value) throws IOException {
      if (value == null || value.isEmpty()) {
         leo.write(0); // writes 0 length
      } else { // length followed by the encoded bytes
         CharBuffer chb = CharBuffer.wrap(value);
         // Encodes with the supplied encoder, which ChunkWriter sets to skip unmappable
         // characters, so the length prefix counts encoded bytes rather than chars.
         ByteBuffer bbuf = encoder.encode(chb);
         leo.write(bbuf.remaining());
         leo.write(bbuf.array(), bbuf.arrayOffset() + bbuf.position(), bbuf.remaining());
      }
   }
   
   public void writeLong(long val) {
      leo.writeLong(val);
   }
   
   public void writeInt24(int val) {
      leo.writeByte((byte) (val & 0xFF));
      leo.writeByte((byte) ((val >> 8) & 0xFF));
      leo.writeByte((byte) ((val >> 16) & 0xFF));
   }
   
   public void writeByteInt(int val) {
      // Keeps only the low 8 bits, so 300 is written as 0x2C.
      leo.writeByte((byte) val);
   }
   
   public void writeShortInt(int val) {
      leo.writeShort((short) val);
   }
   
}
