/*
 * Reads the byte rate from a WAVE file's format chunk and the size of its data chunk, walking the
 * chunks that follow the RIFF and WAVE tags.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The header of a RIFF/WAVE file; the constructor throws when the file is none.
 */
class Wave {
  private long dataSize = -1;
  private long byteRate = 0;

  Wave(File file) throws IOException {
    DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
    try {
      if (!readId(in).equals("RIFF"))
        throw new IOException("no RIFF file: " + file);
      readInt(in);
      if (!readId(in).equals("WAVE"))
        throw new IOException("no WAVE file: " + file);
      while (dataSize < 0) {
        String id = readId(in);
        long size = readInt(in);
        if (id.equals("data"))
          dataSize = size;
        else {
          // Chunks are padded to an even length, so an odd size such as 17 reads 18 bytes and the
          // next id stays aligned.
          byte[] chunk = new byte[(int) (size + (size & 1))];
          in.readFully(chunk);
          // byte rate: bytes 8 to 11 of the format chunk
          if (id.equals("fmt ") && size >= 16)
            byteRate = (chunk[8] & 0xff) | (chunk[9] & 0xff) << 8
              | (chunk[10] & 0xff) << 16 | (long) (chunk[11] & 0xff) << 24;
        }
      }
      // A zero rate, for example when no format chunk came before the data chunk, would make
      // getSeconds divide by zero.
      if (byteRate <= 0)
        throw new IOException("no wave format: " + file);
    }
    finally {
      in.close();
    }
  }

  private static String readId(DataInputStream in) throws IOException {
    byte[] id = new byte[4];
    in.readFully(id);
    return new String(id, "ISO-8859-1");
  }

  /**
   * Reads a little-endian unsigned value: bytes 0x10 0x27 0 0 give 10000.
   */
  private static long readInt(DataInputStream in) throws IOException {
    long value = 0;
    for (int i = 0; i < 4; i++)
      value |= (long) in.readUnsignedByte() << (8 * i);
    return value;
  }

  /**
   * The play length in seconds.
   */
  long getSeconds() {
    // Whole seconds, rounded down: 352800 data bytes at 176400 bytes per second give 2.
    return dataSize / byteRate;
  }
}
