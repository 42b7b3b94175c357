/*
 * Adapts the abstract callbacks to a host. Every option and window predicate answers false, the
 * lifecycle hooks do nothing, and only apply and onResize are left for subclasses to implement.
 * Most public methods forward to the HostCallbacks held in host. So setHost must run before any of
 * them except getSettings, setSettings and setHost, or they throw NullPointerException. Besides
 * host, the only state the class owns is the BitmapFactory kept in settings.
 */
package lib;

import java.io.FilenameFilter;

public abstract class AbstractHost
extends ExtendedCallbacks {
    /**
     * Public and mutable; setHost replaces it, and while it is null every forwarding method below
     * throws.
     */
    public HostCallbacks host;
    private BitmapFactory settings;


    /**
     * Subclasses override only the predicates they support; any left as they are report false for
     * every option.
     */
    @Override
    protected boolean isEnabled(int option) {
        return false;
    }


    @Override
    protected boolean isLocked(int option) {
        return false;
    }


    @Override
    protected boolean checkState(int option, boolean defaultVal, boolean current) {
        return false;
    }


    @Override
    protected boolean hasOptionTriple(int option, int arg1, int arg2) {
        return false;
    }


    @Override
    protected boolean hasOptionPair(int option, int arg1) {
        return false;
    }


    @Override
    protected boolean applyOption(int option, int arg1, int arg2) {
        return false;
    }


    @Override
    protected boolean resetOption(int option, int arg1, int arg2) {
        return false;
    }


    @Override
    protected boolean checkWindow(int index, int position, int ftime, int ltime) {
        return false;
    }


    protected abstract void apply(GraphicsCanvas canvas, boolean newSize);


    /**
     * Default handler returns false for every event; subclasses override it to react.
     */
    protected boolean handleEvent(boolean state, int eventType, Object target, int x, int y, int key, int modifiers) {
        return false;
    }


    protected void onStart() {
    }


    protected void onStop() {
    }


    protected void onPause() {
    }


    protected void onResume() {
    }


    protected void onReset() {
    }


    protected void onClose() {
    }


    protected abstract void onResize(int width, int height);


    public BitmapFactory getSettings() {
        return this.settings;
    }


    /**
     * The host is told to update its icon only when one is attached, so settings may be set before
     * setHost. Returns this for chaining.
     */
    public AbstractHost setSettings(BitmapFactory settings) {
        this.settings = settings;
        if (this.host != null) {
            this.host.updateIcon();
        }
        return this;
    }


    /**
     * This compiles only because Footer is a subtype of Clipboard; the host supplies the object.
     */
    public Clipboard getClipboard() {
        return this.host.getFooter();
    }


    public void scan(String targetPath, String machineName, String specialPath, int extrapoints, FilenameFilter filter, Listener callback, Object cookie) {
        this.host.scan(targetPath, machineName, specialPath, extrapoints, filter, callback, cookie);
    }


    public void setHost(HostCallbacks host) {
        this.host = host;
    }


    public int getWidth() {
        return this.host.getScreenWidth();
    }


    public int getHeight() {
        return this.host.getScreenResolution();
    }


    public Renderer getRenderer() {
        return this.host.getCanvas();
    }


    public void setSize(boolean user, int width, int height) {
        this.host.setCaretPosition(width, height);
    }


    public void refresh() {
        this.host.closeWindow();
    }


    public final int query(int reason, Object extra) {
        return this.host.query(reason, extra);
    }


    public final void post(Object newtitle) {
        this.host.applyCursor(newtitle);
    }


    public final void reportError(Throwable t) {
        this.host.reportError(t);
    }
}
