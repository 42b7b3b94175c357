/*
 * Reads and writes clipboard text; reading can fail with an unsupported flavor or an I/O error.
 */
package lib;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public interface Clipboard {
   String readText() throws UnsupportedFlavorException, IOException;

   void writeText(String text);
}
