/*
 * Serves numbered strings from key=value text files without holding the text in memory. The
 * constructor scans each file once and records, for every integer key, the byte offset and length
 * of its value. getString later seeks to that span and decodes it as UTF-8. A fallback file
 * answers keys the primary lacks, and keys present in the primary are dropped from the fallback
 * index.
 */
package lib;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

final public class LocalizedResources {

  final public static String currentLanguage() {
    // A stored language setting wins; otherwise the default locale gives language and country
    // joined by an underscore, such as en_US.
    String lang = (String) UserSettings.get(null, "app", "language");
    if (lang == null) {
      return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }
    return lang;
  }

  private final ArrayMap primaryIndex;
  private final ArrayMap fallbackIndex;

  private final File primaryFile;
  private final File fallbackFile;

  private static void loadIndex(File file, ArrayMap results) {
    try {
      final GrowableByteBuffer buf = new GrowableByteBuffer(1024);
      try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
        long pos, n;
        boolean ok = true;
        while (ok) {
          ok = StreamUtils.readLine(raf, buf);
          // The line read when ok turns false is still processed; an empty buffer ends the scan.
          if (buf.size == 0) break;
          // drop trailing whitespace and control characters, remembering how many were removed
          final String line = new String(buf.buffer, 0, buf.size);
          int trailing = 0;
          for (int j = line.length(); --j >= 0 && line.charAt(j) <= ' ';) trailing++;
          // n remembers the stripped count, so a continued line can get those bytes back and the
          // offset below can skip them.
          buf.advance(-trailing);
          n = trailing;
          if (buf.size == 0) continue;
          if (buf.buffer[buf.size - 1] == '\\') {
            // A trailing backslash restores the stripped bytes and keeps the buffer, so the next
            // line is appended. The stored span then covers the backslash-newline pair, which
            // getString later turns into a newline.
            buf.advance((int) n);
            continue;
          }
          if (buf.buffer[0] == '#') {
            buf.clear();
            continue;
          }
          int i = -1;
          for (int j = 0; j < buf.size; j++) {
            if (buf.buffer[j] == '=') {
              i = j;
              break;
            }
          }
          if (i < 0) throw new IllegalArgumentException(new String(buf.buffer, 0, buf.size));
          int key = Integer.parseInt(new String(buf.buffer, 0, i, "ASCII"));
          int len = buf.size - i - 1;
          // The file pointer stands after the line, so stepping back over the value and the
          // stripped tail gives its start; e.g. pointer 6 after 12=Hi plus one newline, with len 2
          // and n 1, gives offset 3.
          pos = raf.getFilePointer() - len - n;
          if (pos > Integer.MAX_VALUE) throw new IndexOutOfBoundsException();
          final Pair entry = new Pair((int) pos, (char) len);
          // A non-null result from swapValue for the key aborts loading, with the key as the
          // message.
          if (results.swapValue(key, entry) != null)
            throw new UnsupportedOperationException(String.valueOf(key));
          buf.clear();
        }
      }
    } catch (IOException e) {
      throw rethrow(e);
    }
  }

  private static int computeCapacity(File f) {
    long n = f.length() / 64;
    // Gives one slot per 64 bytes of file, held between 1024 and 1048576; e.g. a 655360-byte file
    // gives 10240.
    return (int) (n > 1024 * 1024 ? 1024 * 1024 : n > 1024 ? n : 1024);
  }

  public LocalizedResources(File primary, File fallback) {
    this.primaryFile = primary;
    this.fallbackFile = fallback;
    this.primaryIndex = new ArrayMap(computeCapacity(primary));
    loadIndex(primary, primaryIndex);
    primaryIndex.copy2();
    if (fallback != null) {
      this.fallbackIndex = new ArrayMap(computeCapacity(fallback));
      loadIndex(fallback, fallbackIndex);
      // Keys taken from the primary index are removed from the fallback, so a key in both files is
      // read from the primary.
      for (int i = primaryIndex.size; --i >= 0;) {
        fallbackIndex.remove((Integer) primaryIndex.elementAt(i));
      }
    } else {
      this.fallbackIndex = new ArrayMap();
    }
    fallbackIndex.copy2();
  }

  public LocalizedResources(File primary) {
    this(primary, null);
  }

  private static byte[] readEntry(ArrayMap index, int key, File file) {
    try {
      Pair entry = (Pair) index.lookup(key);
      if (entry == null) return null;
      // The file is opened, seeked and closed on every lookup; an absent key yields null.
      final byte[] data = new byte[(Character) entry.second];
      try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
        raf.seek((Integer) entry.first);
        raf.readFully(data);
      }
      return data;
    } catch (IOException e) {
      throw rethrow(e);
    }
  }


  final public String getString(int key, String missing) {
    try {
      byte[] data = readEntry(primaryIndex, key, primaryFile);
      if ((data == null) && (fallbackFile != null))
        data = readEntry(fallbackIndex, key, fallbackFile);
      if (data == null) {
        // With no default given, a missing key throws, except key 0, which returns null.
        if ((missing == null) && (key != 0)) throw new IllegalArgumentException(String.valueOf(key));
        return missing;
      }
      return new String(data, "UTF-8").replace("\\\n", "\n");
    } catch (IOException e) {
      throw rethrow(e);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
