package app.chunk.io;

import androidx.annotation.NonNull;

import app.axis.AxisType;
import app.chunk.Chunk;
import app.io.LittleEndianOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Serializes a chunk as a two-byte id, a size, then the content. Any other formats are left to the
 * given chunk format.
 */
public class ChunkWriter<DT, TI> {
   private static final Logger logger = LoggerFactory.getLogger(ChunkWriter.class);
   
   Charset charset;
   @NonNull
   private AxisType<?, DT, TI>                                           chunkFormat;
   
   public ChunkWriter(Charset charset, @NonNull AxisType<?, DT, TI> chunkFormat) {
      this.charset = charset;
      this.chunkFormat = chunkFormat;
   }
   
   /** Writes the two byte chunk id, the size of the chunk content and the content to the stream. */
   public void write(OutputStream out, Chunk<DT, TI> chunk) throws IOException {
      if (logger.isDebugEnabled())
         logger.debug("Writing chunk of type [{}], description={}", chunk.getChunkId(), chunk.describe(chunkFormat));
      LittleEndianOutput leo = new LittleEndianOutput(out);
      // A fresh encoder per call, because a CharsetEncoder keeps state between encode calls.
      CharsetEncoder encoder = charset.newEncoder();
      // Characters the charset cannot map are dropped rather than failing the write.
      encoder.onUnmappableCharacter(CodingErrorAction.IGNORE);
      ChunkBuffer cb = new ChunkBuffer(encoder);
      // The content is built in memory first because its size goes before it in the stream.
      chunk.readChunk(cb, chunkFormat);
      byte[] chunkArr = cb.toByteArray();
      // contents above 65535 bytes need the long size layout
      boolean hasLongSize = chunkArr.length > 65535;
      // it is safe to just work with the bytes as this is the ascii format
      byte[] idArr = chunk.getChunkId().getBytes(Charset.forName("US-ASCII"));
      // the long size layout is marked by bit 0x20 of the first id byte
      if (hasLongSize) {
         // For a letter id this gives the lowercase form, e.g. 'A' (0x41) becomes 'a' (0x61).
         idArr[0] = (byte) (idArr[0] | 0x20);
      }
      // Only the first two id bytes are written, so the id needs at least two ASCII characters.
      leo.write(idArr, 0, 2);
      if (hasLongSize) {
         leo.writeInt(chunkArr.length);
      } else {
         leo.writeLowShort(chunkArr.length);
      }
      leo.write(chunkArr);
      // Flushes so the whole chunk reaches the stream before the method returns.
      leo.flush();
      logger.debug("Successfully wrote chunk of type [{}]", chunk.getChunkId());
   }
   
}
