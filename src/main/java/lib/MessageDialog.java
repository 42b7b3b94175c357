/*
 * Shows a message in a modal, read-only text dialog when a display is available, and always prints
 * it to standard error.
 */
package lib;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class MessageDialog extends WindowAdapter {
	/**
	 * Any failure while checking, such as missing AWT support, counts as headless.
	 */
	private static boolean isHeadless () {
		try {
			return GraphicsEnvironment.isHeadless();
		} catch (final Throwable ok) { // No AWT support =>
			return true; // No screen reachable
		}
	}

	@Override
	public final void windowClosing (final WindowEvent ev) {
		ev.getWindow().dispose();
	}

	/**
	 * setVisible blocks until the dialog closes; the listener disposes it on closing, which ends
	 * the wait.
	 */
	public static void showMessage (final MainWindow parent, final String title, final String message) {
		if (!MessageDialog.isHeadless()) {
			final Dialog dialog;
			(dialog = new Dialog(parent, title, true)).setLocationByPlatform(true);
			final TextArea window;
			(window = new TextArea(message)).setFont(new Font(null, Font.PLAIN, 20));
			window.setEditable(false);
			dialog.add(window);
			dialog.pack();
			dialog.addWindowListener(new MessageDialog());
			dialog.setVisible(true);
		}
		System.err.println(message);
	}
}
