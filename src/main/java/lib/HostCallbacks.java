/*
 * The host operations that AbstractHost forwards to. They cover screen size, the canvas, window
 * title, cursor and icon updates, error reporting, queries, the footer used as a clipboard, and a
 * file scan that reports back to a Listener.
 */
package lib;

import com.pelmelio.v2mixer.main.AWT_1080;

import java.io.FilenameFilter;

public interface HostCallbacks {
    public int getScreenWidth();

    public int getScreenResolution();

    public String getWindowTitle();

    public void closeWindow();

    public GraphicsCanvas getCanvas();

    public void flush();

    public void setCaretPosition(int width, int height);

    public void applyCursor(Object message);

    public int getCursorType();

    public void updateIcon();

    public void attach(AWT_1080 launcher, MessageController controller);

    public void reportError(Throwable error);

    public int query(int reason, Object extra);

    public Footer getFooter();

    public void scan(String targetPath, String machineName, String specialPath, int extrapoints, FilenameFilter filter, Listener callback, Object cookie);
}
