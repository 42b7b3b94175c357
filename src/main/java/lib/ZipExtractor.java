/*
 * Writes one zip entry read from the given stream into a file or directory under a destination
 * root. It serves as a ResultCaller whose call casts its arguments and returns Boolean.TRUE on
 * success. Entry names are resolved to canonical paths and rejected if they fall outside the root.
 * Files are overwritten, filled through a caller-supplied copy buffer, and given the entry's
 * modification time. Failures are rethrown unchanged.
 */
package lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

public final class ZipExtractor implements ResultCaller
{
  private final FilenameFilter filter = null;

  public final File destination;
  private final byte[] buffer;

  public ZipExtractor(File destination, byte[] buffer) {
    this.destination = destination;
    this.buffer = buffer;
  }

  public final Boolean extractEntry(InputStream source, ZipEntry entry) {
    try {
      FilenameFilter filter = this.filter;
      File entryName = new File(destination, entry.getName());
      // Refuse entries whose names lead outside the destination directory
      String root = destination.getCanonicalPath();
      // The added separator makes /tmp/out2/x fail the prefix test against /tmp/out; equals still
      // admits the root itself, as for an entry named ".".
      String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
      String path = entryName.getCanonicalPath();
      if (!path.equals(root) && !path.startsWith(rootPrefix)) {
        throw new IOException("Entry is outside of the target directory: " + entry.getName());
      }
      if (entry.isDirectory()) {
        entryName.mkdirs();
      } 
      else {
        // FileOutputStream does not create missing directories, so the parents are made first;
        // false truncates any existing file.
        entryName.getParentFile().mkdirs();
        try (FileOutputStream target = new FileOutputStream(entryName, false)) {
          StreamUtils.copyStream(source, target, buffer);
        }
        // This runs after try-with-resources has closed the file, so the writes do not overwrite
        // the timestamp.
        entryName.setLastModified(entry.getTime());
      }
      return Boolean.TRUE;

    } 
    catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @Override
  public final Object call(int f, Object source, Object entry) {
    // The flag is ignored, and arguments of the wrong type throw ClassCastException.
    return extractEntry((InputStream) source, (ZipEntry) entry);
  }

  // Rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
