/*
 * Reads and writes plain text on the system clipboard of the toolkit given at construction,
 * fetching that clipboard afresh on each call.
 */
package lib;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Text access to the system clipboard of the window's toolkit.
 */
public final class Footer implements Clipboard {
	private final Toolkit toolkit;

	public Footer(Toolkit toolkit) {
		this.toolkit = toolkit;
	}

	public String readText() throws UnsupportedFlavorException, IOException {
		// Throws UnsupportedFlavorException when the clipboard currently holds no text, so callers
		// must be ready for non-text content.
		return (String) toolkit.getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	public void writeText(String text) {
		StringSelection selection = new StringSelection(text);
		toolkit.getSystemClipboard().setContents(selection, selection);
	}
}
