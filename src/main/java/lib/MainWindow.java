/*
 * Hosts an Anchor context in an AWT frame, turning window, keyboard, input-method, mouse, wheel
 * and drag-and-drop events into CallbackDispatch calls and serving the context's host requests
 * such as file dialogs, cursors, desktop actions and error reports. The frame's position, size and
 * screen are kept per title in UserSettings: findSavedScreen picks the screen at construction,
 * restoreBounds applies the saved rectangle when shown, and saveBounds writes it back on close.
 * The first resize reads the frame insets and starts the context, and from then on painting and
 * mouse coordinates are shifted by those insets. Most input handlers catch any Throwable and pass
 * it to reportError, which uses the handler set by attach or else a message dialog.
 */
package lib;

import com.pelmelio.v2mixer.main.AWT_1080;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodRequests;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.List;

public final class MainWindow
	extends		Frame
	implements	DropTargetListener,
				ComponentListener,
				InputMethodListener,
				KeyListener,
				MouseListener,
				MouseMotionListener,
				MouseWheelListener,
				WindowListener,
				InputMethodRequests,
				HostCallbacks
{
	/**
	 * Returns the screen whose bounds match the saved width dw and height dh, preferring one whose
	 * device id equals di: with two 1920x1080 screens A then B and di equal to B, A is found
	 * first, then B replaces it and ends the loop. Without an id match the last size match wins;
	 * with no saved section, no match or an IOException it returns null, and the Frame constructor
	 * then uses the default screen.
	 */
	private static GraphicsConfiguration findSavedScreen (final String title) {
		try {
			// Keeps the IOException handler below valid.
			if (false)
				throw (IOException) null;
			final JsonObject section = (JsonObject) UserSettings.get(null, "melib", "code", title);
			if (section == null)
				return null;
			GraphicsConfiguration found = null;
			for (final GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
				final GraphicsConfiguration configuration = device.getDefaultConfiguration();
				final Rectangle bounds = configuration.getBounds();
				if (bounds.width == section.getInt("dw", 0)) {
					if (bounds.height == section.getInt("dh", 0)) {
						found = configuration;
						if (section.getString("di", "").equals(device.getIDstring()))
							break;
					}
				}
			}
			return found;
		} catch (final IOException e) {
			BaseLogger.log((byte) 6, e);
			return null;
		}
	}

	/**
	 * Saved x and y are relative to the screen origin, so a screen at x 1920 and a stored x of 100
	 * place the frame at 2020. Without a saved section only a preferred size is set, from
	 * applyPercent with 80 on the screen's width and height. Any exception is logged and leaves
	 * the defaults in place.
	 */
	static void restoreBounds (final MainWindow window) {
		final String title = window.getTitle();
		try {
			final JsonObject section = (JsonObject) UserSettings.get(null, "melib", "code", title);
			if (section == null) {
				window.setPreferredSize(new Dimension(
						/* width: */
						LibUtils.applyPercent(window.getGraphicsConfiguration().getBounds().width, 80)
					,	/* height: */
						LibUtils.applyPercent(window.getGraphicsConfiguration().getBounds().height, 80)
				));
			} else {
				// Turns off platform placement so the setLocation below is kept.
				window.setLocationByPlatform(false);
				final Rectangle bounds = window.getGraphicsConfiguration().getBounds();
				window.setLocation(
						/* X: */
						section.getInt("x", 0) + bounds.x
					,	/* Y: */
						section.getInt("y", 0) + bounds.y
				);
				// A missing w or h falls back to the same screen-based default as a first run.
				window.setPreferredSize(new Dimension(
						/* width: */
						section.getInt("w", LibUtils.applyPercent(window.getGraphicsConfiguration().getBounds().width, 80))
					,	/* height: */
						section.getInt("h", LibUtils.applyPercent(window.getGraphicsConfiguration().getBounds().height, 80))
				));
				// After applying, the window's entry is removed from its parent section until
				// saveBounds stores it again.
				final String[] path = { "melib", "code", title };
				final String[] parentPath = new String[2];
				System.arraycopy(path, 0, parentPath, 0, 2);
				final JsonObject parent = (JsonObject) UserSettings.getInstance().getPath(null, parentPath);
				if (parent != null)
					parent.remove(path[2]);
			}
		} catch (final Exception e) {
			BaseLogger.log((byte) 6, e);
		}
	}

	/**
	 * Stores the position relative to the current screen plus that screen's size and id, the
	 * reverse of restoreBounds and the keys findSavedScreen matches. A fully maximized frame is
	 * not saved, and nothing is written when JsonConfigLoader.canReadConfig is false.
	 * getLocationOnScreen needs the frame showing, so callers run this before hiding it; failures
	 * are only logged.
	 */
	private static void saveBounds (final MainWindow window) {
		if ((window.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH)
			return;
		if (!JsonConfigLoader.canReadConfig())
			return;
		try {
			final GraphicsConfiguration screen = window.getGraphicsConfiguration();
			final JsonObject section = new JsonObject();
			section.put("x", window.getLocationOnScreen().x - screen.getBounds().x)
				.put("y", window.getLocationOnScreen().y - screen.getBounds().y)
				.put("w", window.getWidth())
				.put("h", window.getHeight())
			;
			section.put("dw", screen.getBounds().width)
				.put("dh", screen.getBounds().height)
				.put("di", screen.getDevice().getIDstring())
			;
			UserSettings.store(section, "melib", "code", window.getTitle());
		} catch (final Exception e) {
			BaseLogger.log((byte) 4, e);
		}
	}

	/**
	 * The hosted context; every dispatch goes to it, and the constructor tells it this frame is
	 * its host.
	 */
	final Anchor				context;

	/**
	 * Holds the last frame size seen by componentResized and, in its x and y, the caret position
	 * set by setCaretPosition for getTextLocation.
	 */
	private final IntRect		viewport;
	/**
	 * Null until the first resize, which is how componentResized tells the first one apart and
	 * starts the context; handlers that subtract insets expect it set.
	 */
	private Insets				insets;
	/**
	 * Set by attach together with errorContext; while null, reportError logs and shows a dialog.
	 */
	private AWT_1080			errorHandler;
	private MessageController	errorContext;

	/**
	 * Picks the saved screen before the frame exists, links the context to this host, then
	 * registers the frame as its own listener for each event kind it handles. Focus traversal keys
	 * are off so Tab reaches keyPressed instead of moving focus, and the DropTarget routes drops
	 * on the frame to this listener.
	 */
	public MainWindow (final Anchor context, final String title) {
		super(title, MainWindow.findSavedScreen(title));
		this.viewport = new IntRect();
		this.context = context;
		context.setHost(this);
		addWindowListener(this);
		addComponentListener(this);
		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		addInputMethodListener(this);
		enableInputMethods(true);
		setFocusTraversalKeysEnabled(false);
		new DropTarget(this, this);
		updateIcon();
	}

	/**
	 * Sizes the window from its saved bounds before it opens; the first resize then starts the
	 * context.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public final void show () {
		MainWindow.restoreBounds(this);
		pack();
		super.show();
	}

	@Override
	public final boolean isFocusable () {
		return true;
	}

	/**
	 * Moves the Graphics origin past the frame decorations so the context draws in the same client
	 * coordinates the mouse handlers report; the passed Graphics itself is translated.
	 */
	private GraphicsCanvas wrapGraphics (final Graphics g) {
		g.translate(insets.left, insets.top);
		final GraphicsCanvas buffer = CanvasFactory.wrap(g);
		buffer.setHint(18);
		return buffer;
	}

	@Override
	public final void paint (final Graphics g) {
		CallbackDispatch.dispatchApply(context, wrapGraphics(g), false);
	}

	/**
	 * Differs from paint only in the flag passed to the context; overriding update skips AWT's
	 * default clearing before paint.
	 */
	@Override
	public final void update (final Graphics g) {
		CallbackDispatch.dispatchApply(context, wrapGraphics(g), true);
	}

	@Override
	public final InputMethodRequests getInputMethodRequests () {
		return this;
	}

	/**
	 * Takes focus on open so key events reach the frame.
	 */
	@Override
	public final void windowOpened (final WindowEvent ev) {
		requestFocus();
	}

	@Override
	public final void windowActivated (final WindowEvent ev) {
		CallbackDispatch.dispatchReset(context);
	}

	@Override
	public final void windowDeactivated (final WindowEvent ev) {
		CallbackDispatch.dispatchClose(context);
	}

	@Override
	public final void windowIconified (final WindowEvent ev) {
		CallbackDispatch.dispatchResume(context);
	}

	@Override
	public final void windowDeiconified (final WindowEvent ev) {
		CallbackDispatch.dispatchPause(context);
	}

	/**
	 * Bounds are saved while the frame still shows, then it is hidden, the context is stopped and
	 * the frame's native resources are freed.
	 */
	@Override
	public final void windowClosing (final WindowEvent ev) {
		MainWindow.saveBounds(this);
		setVisible(false);
		CallbackDispatch.dispatchStop(context);
		dispose();
	}

	@Override
	public final void windowClosed (final WindowEvent ev) {
	}

	@Override
	public final void caretPositionChanged (final InputMethodEvent ev) {
	}

	/**
	 * Sends only the committed characters, one by one through the same call as keyTyped;
	 * uncommitted composed text is ignored. With text abc of which 2 are committed, a and b are
	 * sent.
	 */
	@Override
	public final void inputMethodTextChanged (final InputMethodEvent ev) {
		try {
			final CharacterIterator it = ev.getText();
			if (it == null)
				return;
			char ch = it.first();
			// The first character is read before the loop and the next one after each send, so
			// exactly the committed count is dispatched.
			for (int length = ev.getCommittedCharacterCount(); --length >= 0; ch = it.next())
				CallbackDispatch.dispatchFlagB(context, ch);
		} catch (final Throwable e) {
			reportError(e);
		}
	}

	/**
	 * Committed and selected text are not exposed; these requests return null or 0.
	 */
	@Override
	public final AttributedCharacterIterator cancelLatestCommittedText (final AttributedCharacterIterator.Attribute[] attrs) {
		return null;
	}

	@Override
	public final AttributedCharacterIterator getCommittedText (
		final int beginIndex,
		final int endIndex,
		final AttributedCharacterIterator.Attribute[] attrs
	) {
		return null;
	}

	@Override
	public final int getCommittedTextLength () {
		return 0;
	}

	@Override
	public final int getInsertPositionOffset () {
		return 0;
	}

	@Override
	public final TextHitInfo getLocationOffset (final int x, final int y) {
		return null;
	}

	@Override
	public final AttributedCharacterIterator getSelectedText (final AttributedCharacterIterator.Attribute[] attrs) {
		return null;
	}

	/**
	 * Tells the input method where to place its candidate window. A caret y of 0 gives the window
	 * origin sized by getWidth and getHeight. Otherwise it gives a 1x1 box at the caret in
	 * screen terms: window at (100, 200), caret (10, 20) and insets left 8, top 30 give (118,
	 * 250).
	 */
	@Override
	public final Rectangle getTextLocation (final TextHitInfo offset) {
		final Point location = getLocationOnScreen();
		if (viewport.getY() == 0)
			return new Rectangle(
					/* X: */
					location.x
				,	/* Y: */
					location.y
				,	/* width: */
					viewport.getWidth()
				,	/* height: */
					viewport.getHeight()
			);
		else
			return new Rectangle(
					/* X: */
					location.x + (viewport.getX() + insets.left)
				,	/* Y: */
					location.y + (viewport.getY() + insets.top)
				,	/* width: */
					1
				,	/* height: */
					1
			);
	}

	@Override
	public final void componentShown (final ComponentEvent ev) {
	}

	@Override
	public final void componentHidden (final ComponentEvent ev) {
	}

	@Override
	public final void componentMoved (final ComponentEvent ev) {
	}

	private int minusHorizontalInsets (final int value) {
		return value - insets.left - insets.right;
	}

	private int minusVerticalInsets (final int value) {
		return value - insets.top - insets.bottom;
	}

	/**
	 * Runs only when the frame size actually changed. The size passed to the context excludes the
	 * insets: an 800x600 frame with insets left 8, right 8, top 30 and bottom 8 gives 784x562. The
	 * first call reads the insets and starts the context before its first resize; later calls
	 * reread them, resize and repaint.
	 */
	@Override
	public final void componentResized (final ComponentEvent ev) {
		if (ev.getComponent().getWidth() == viewport.width && ev.getComponent().getHeight() == viewport.height)
			return;
		viewport.setSize(ev.getComponent().getWidth(), ev.getComponent().getHeight());
		try {
			if (insets == null) {
				insets = getInsets();
				CallbackDispatch.dispatchStart(context);
				CallbackDispatch.dispatchResize(context, minusHorizontalInsets(viewport.width), minusVerticalInsets(viewport.height));
			} else {
				insets = getInsets();
				CallbackDispatch.dispatchResize(context, minusHorizontalInsets(viewport.width), minusVerticalInsets(viewport.height));
				repaint();
			}
		} catch (final Throwable e) {
			reportError(e);
		}
	}

	// Maps an AWT key code to the library's key code; 0 means "ignore".
	private static int mapKeyCode (final int inValue) {
		switch (inValue) {
		case KeyEvent.VK_UNDEFINED:
		case KeyEvent.VK_WINDOWS:
			return 0;
		case KeyEvent.VK_BACK_SPACE:
			return 8;
		case KeyEvent.VK_TAB:
			return 9;
		case KeyEvent.VK_ENTER:
			return 10;
		case KeyEvent.VK_SHIFT:
			return 29;
		case KeyEvent.VK_CONTROL:
			return 28;
		case KeyEvent.VK_ALT:
			return 30;
		case KeyEvent.VK_PAUSE:
			return 14;
		case KeyEvent.VK_ESCAPE:
			return 27;
		case KeyEvent.VK_SPACE:
			return 32;
		case KeyEvent.VK_PAGE_UP:
			return 5;
		case KeyEvent.VK_PAGE_DOWN:
			return 6;
		case KeyEvent.VK_END:
			return 12;
		case KeyEvent.VK_HOME:
			return 11;
		case KeyEvent.VK_LEFT:
			return 3;
		case KeyEvent.VK_UP:
			return 1;
		case KeyEvent.VK_RIGHT:
			return 4;
		case KeyEvent.VK_DOWN:
			return 2;
		case KeyEvent.VK_F1:
			return 15;
		case KeyEvent.VK_F2:
			return 16;
		case KeyEvent.VK_F3:
			return 17;
		case KeyEvent.VK_F4:
			return 18;
		case KeyEvent.VK_F5:
			return 19;
		case KeyEvent.VK_F6:
			return 20;
		case KeyEvent.VK_F7:
			return 21;
		case KeyEvent.VK_F8:
			return 22;
		case KeyEvent.VK_F9:
			return 23;
		case KeyEvent.VK_F10:
			return 24;
		case KeyEvent.VK_F11:
			return 25;
		case KeyEvent.VK_F12:
			return 26;
		case KeyEvent.VK_DELETE:
			return 127;
		case KeyEvent.VK_PRINTSCREEN:
			return 31;
		case KeyEvent.VK_INSERT:
			return 7;
		case KeyEvent.VK_BACK_QUOTE:
			return 0x60; // GRAVE ACCENT
		case KeyEvent.VK_QUOTE:
			return 0x27; // APOSTROPHE
		}
		// Keys not listed keep their code when MathUtil.inRange accepts it for 33 to 95, as VK_A
		// (65) does; any other code gets bit 0x1000 set, so VK_NUMPAD0 (96) becomes 4192, which
		// stays above 0 and is still dispatched.
		return (
				MathUtil.inRange(inValue, 33, 95)
			? // Keep as character code:
				inValue
			: // Mark as a non-character key:
				inValue | 0x1000
		);
	}

	/**
	 * Keys mapped to 0 are dropped; the event is consumed when the context reports it handled the
	 * key.
	 */
	@Override
	public final void keyPressed (final KeyEvent ev) {
		try {
			final int keyCode = mapKeyCode(ev.getKeyCode());
			if (keyCode > 0 && CallbackDispatch.dispatchFlagA(this.context, keyCode))
				ev.consume();
		} catch (final Throwable e) {
			reportError(e);
		}
	}

	/**
	 * Also passes the Control and Alt states, and consumes the event on a true reply.
	 */
	@Override
	public final void keyReleased (final KeyEvent ev) {
		try {
			final int keyCode = mapKeyCode(ev.getKeyCode());
			if (keyCode > 0 && CallbackDispatch.dispatchCheckState(context, keyCode, ev.isControlDown(), ev.isAltDown()))
				ev.consume();
		} catch (final Throwable e) {
			reportError(e);
		}
	}

	/**
	 * Events without a key char are skipped; the rest go through the same call as committed
	 * input-method text.
	 */
	@Override
	public final void keyTyped (final KeyEvent ev) {
		try {
			final char ch = ev.getKeyChar();
			if (ch != KeyEvent.CHAR_UNDEFINED)
				if (CallbackDispatch.dispatchFlagB(this.context, ch))
					ev.consume();
		} catch (final Throwable e) {
			reportError(e);
		}
	}

	@Override
	public final void mouseClicked (final MouseEvent ev) {
	}

	@Override
	public final void mouseEntered (final MouseEvent ev) {
		// Nothing
	}

	@Override
	public final void mouseExited (final MouseEvent ev) {
		// Nothing
	}

	/**
	 * Devices with at most two buttons keep AWT's numbers unchanged.
	 */
	private static int mapMouseButton (final int button) {
		if (MouseInfo.getNumberOfButtons() <= 2)
			return button;
		else
			switch (button) {
			case 2:
				return 3;	// BUTTON2 (middle) => 3
			case 3:
				return 2;	// BUTTON3 (right) => 2
			default:
				return button;
			}
	}

	/**
	 * Coordinates are shifted into the client area that wrapGraphics draws into: a press at frame
	 * (50, 60) with insets left 8 and top 30 reaches the context as (42, 30).
	 */
	@Override
	public final void mousePressed (final MouseEvent ev) {
		try {
			CallbackDispatch.dispatchOptionTriple(
					this.context
				,	mapMouseButton(ev.getButton()), ev.getX() - insets.left, ev.getY() - insets.top
			);
		} catch (final Throwable e) {
			reportError(e);
		}
	}

	@Override
	public final void mouseReleased (final MouseEvent ev) {
		try {
			CallbackDispatch.dispatchResetOption(
					this.context
				,	mapMouseButton(ev.getButton()), ev.getX() - insets.left, ev.getY() - insets.top
			);
		} catch (final Throwable e) {
			reportError(e);
		}
	}

	@Override
	public final void mouseMoved (final MouseEvent ev) {
		try {
			CallbackDispatch.dispatchOptionPair(this.context, ev.getX() - insets.left, ev.getY() - insets.top);
		} catch (final Throwable e) {
			reportError(e);
		}
	}

	/**
	 * Drag events take the button from the held-button mask, checked in order 1, 2, 3, so with
	 * left and right both held, button 1 is reported; with none of these held, 4 passes through
	 * mapMouseButton unchanged.
	 */
	@Override
	public final void mouseDragged (final MouseEvent ev) {
		try {
			final int exm = ev.getModifiersEx(), button;
			if ((exm & InputEvent.BUTTON1_DOWN_MASK) != 0)
				button = mapMouseButton(MouseEvent.BUTTON1);
			else
			if ((exm & InputEvent.BUTTON2_DOWN_MASK) != 0)
				button = mapMouseButton(MouseEvent.BUTTON2);
			else
			if ((exm & InputEvent.BUTTON3_DOWN_MASK) != 0)
				button = mapMouseButton(MouseEvent.BUTTON3);
			else
				button = mapMouseButton(4);
			CallbackDispatch.dispatchApplyOption(this.context, button, ev.getX() - insets.left, ev.getY() - insets.top);
		} catch (final Throwable e) {
			reportError(e);
		}
	}

	/**
	 * Sends the wheel rotation with the event's button and client coordinates.
	 */
	@Override
	public final void mouseWheelMoved (final MouseWheelEvent ev) {
		try {
			CallbackDispatch.dispatchWindow(
					this.context
				,	mapMouseButton(ev.getButton()), ev.getWheelRotation(), ev.getX() - insets.left, ev.getY() - insets.top
			);
		} catch (final Throwable e) {
			reportError(e);
		}
	}

	@Override
	public final void dragEnter (final DropTargetDragEvent ev) {
		// Nothing
	}

	/**
	 * Unlike the mouse handlers, it passes the raw frame location and the left and top insets
	 * separately; a null location sends zeros for all four, as dragExit does.
	 */
	private boolean dispatchDrop (final boolean isDrop, final int type, final Object data, final Point location) {
		return (
			location == null
			? CallbackDispatch.dispatchEvent(this.context, isDrop, type, data, 0, 0, 0, 0)
			: CallbackDispatch.dispatchEvent(
					this.context, isDrop, type, data, location.x, location.y, insets.left, insets.top
			)
		);
	}

	@Override
	public final void dragExit (final DropTargetEvent ev) {
		try {
			dispatchDrop(true, 1, null, null);
		} catch (final Throwable e) {
			reportError(e);
		}
	}

	/**
	 * The context decides while dragging: a true reply accepts a copy, and false rejects the drag.
	 */
	@Override
	public final void dragOver (final DropTargetDragEvent ev) {
		try {
			final DropTargetDragEvent local = ev;
			// Flavor codes are 2 for text, 3 for an image, 4 for a file list and 1 for none; a file
			// list is preferred, since X11 offers a file drag as text too.
			final int flavor =
					local.isDataFlavorSupported(DataFlavor.javaFileListFlavor) ? 4
				: ev.isDataFlavorSupported(DataFlavor.stringFlavor) ? 2
				: local.isDataFlavorSupported(DataFlavor.imageFlavor) ? 3
				: 1
			;
			if (dispatchDrop(false, flavor, null, ev.getLocation()))
				ev.acceptDrag(DnDConstants.ACTION_COPY);
			else
				ev.rejectDrag();
		} catch (final Throwable e) {
			reportError(e);
		}
	}

	/**
	 * Uses the same flavor order as dragOver, accepts the copy before reading the transfer data,
	 * and hands the context a string, a decoded bitmap or the file list copied into an ObjectList.
	 * A drop with none of these flavors is rejected and returns without dropComplete; the others
	 * end with dropComplete(true).
	 */
	@Override
	public final void drop (final DropTargetDropEvent ev) {
		try {
			final DropTargetDropEvent local = ev;
			switch (
					local.isDataFlavorSupported(DataFlavor.javaFileListFlavor) ? 4
				: ev.isDataFlavorSupported(DataFlavor.stringFlavor) ? 2
				: local.isDataFlavorSupported(DataFlavor.imageFlavor) ? 3
				: 1
			) {
			case 2:
				ev.acceptDrop(DnDConstants.ACTION_COPY);
				dispatchDrop(
						true, 2
					,	ev.getTransferable().getTransferData(DataFlavor.stringFlavor), ev.getLocation()
				);
				break;
			case 3:
				ev.acceptDrop(DnDConstants.ACTION_COPY);
				dispatchDrop(
						true, 3
					,	BitmapFactory.decode((Image) ev.getTransferable().getTransferData(DataFlavor.imageFlavor))
					,	ev.getLocation()
				);
				break;
			case 4:
				ev.acceptDrop(DnDConstants.ACTION_COPY);
				final List list = (List) ev.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				dispatchDrop(
						true, 4
					,	new ObjectList(list.size()).appendAll(list)
					,	ev.getLocation()
				);
				break;
			default:
				ev.rejectDrop();
				return;
			}
			ev.dropComplete(true);
		} catch (final Throwable e) {
			reportError(e);
		}
	}

	@Override
	public final void dropActionChanged (final DropTargetDragEvent ev) {
		// Nothing
	}

	/**
	 * Stores the last used directory under key d in the same section as the per-title window
	 * entries; scan reads it when no path is given.
	 */
	private static void rememberDirectory (final String dirname) {
		UserSettings.store(dirname, "melib", "code", "d");
	}

	/**
	 * The low four bits of flags give the FileDialog mode, and any bit in the next four turns on
	 * multiple selection. setVisible blocks until the modal dialog closes, after which focus is
	 * taken back.
	 */
	@Override
	public final void scan (
		final String path, final String suggestion, final String caption, final int flags, final FilenameFilter filter,
		final Listener consumer, final Object context
	) {
		final FileDialog overlay;
		(overlay = new FileDialog(this, caption, flags & 0x0F)).setFilenameFilter(filter);
		if (path == null) {
			overlay.setDirectory((String) UserSettings.get(null, "melib", "code", "d"));
		} else
			overlay.setDirectory(path);
		overlay.setFile(suggestion);
		// Picking three files calls the consumer with indexes 0, 1 and 2 and then once with
		// 0x80000000 and no file, while cancelling calls it once with -1. The remembered directory
		// is the first file's parent.
		final int mode = flags & 0xF0;
		if (mode > 0) {
			overlay.setMultipleMode(true);
			overlay.setVisible(true);
			requestFocus();
			final File[] list;
			if ((list = overlay.getFiles()).length == 0)
				consumer.dispatch(-1, null, context);
			else {
				rememberDirectory(list[0].getParentFile().getAbsolutePath());
				int i = 0;
				for (final File file : list) {
					consumer.dispatch(i, file, context);
					++i;
				}
				consumer.dispatch(0x80000000, null, context);
			}
		} else {
			// A null file name means the dialog was cancelled and -1 is sent; otherwise the chosen
			// directory is remembered and the file is sent with index 0.
			overlay.setVisible(true);
			requestFocus();
			final String file;
			if ((file = overlay.getFile()) == null)
				consumer.dispatch(-1, null, context);
			else {
				rememberDirectory(overlay.getDirectory());
				consumer.dispatch(0, new File(overlay.getDirectory(), file), context);
			}
		}
	}

	@Override
	public final Footer getFooter () {
		return new Footer(getToolkit());
	}

	/**
	 * Unlike paint, this Graphics is not translated by the insets, so its origin is the frame's
	 * outer corner.
	 */
	@Override
	public final GraphicsCanvas getCanvas () {
		return CanvasFactory.wrap(getGraphics());
	}

	@Override
	public final int getScreenWidth () {
		return getGraphicsConfiguration().getBounds().width;
	}

	@Override
	public final int getScreenResolution () {
		return getToolkit().getScreenResolution();
	}

	@Override
	public final String getWindowTitle () {
		return getTitle();
	}

	/**
	 * Same as windowClosing but without stopping the context.
	 */
	@Override
	public final void closeWindow () {
		MainWindow.saveBounds(this);
		setVisible(false);
		dispose();
	}

	/**
	 * 1 browses the operand as a URI, 3 opens and 4 edits it as a file, 5 browses a fixed URI with
	 * the operand appended as product id, and 6 and 7 browse fixed settings URIs. Success gives 0
	 * and any other operation, including 2, gives -9. A bad URI gives -1000, an IOException -1204,
	 * and anything else, such as Desktop being unsupported, -122, each after logging.
	 */
	@Override
	public final int query (final int operation, final Object operand) {
		try {
			switch (operation) {
			case 1:
				Desktop.getDesktop().browse(new URI(String.valueOf(operand)));
				break;
			case 3:
				Desktop.getDesktop().open(new File(String.valueOf(operand)));
				break;
			case 4:
				Desktop.getDesktop().edit(new File(String.valueOf(operand)));
				break;
			case 5:
				Desktop.getDesktop().browse(new URI("ms-windows-store://pdp/?ProductId=" + operand));
				break;
			case 6: // display-properties
				Desktop.getDesktop().browse(new URI("ms-settings:display"));
				break;
			case 7: // sound-properties
				Desktop.getDesktop().browse(new URI("ms-settings:sound"));
				break;
			default:
				return -9;
			}
			return 0;
		} catch (final URISyntaxException e) {
			BaseLogger.log((byte) 6, e);
			return -1000;
		} catch (final IOException e) {
			BaseLogger.log((byte) 6, e);
			return -1204;
		} catch (final Exception e) {
			BaseLogger.log((byte) 6, e);
			return -122;
		}
	}

	@Override
	public final void flush () {
		repaint();
	}

	@Override
	public final void setCaretPosition (final int x, final int y) {
		viewport.setPosition(x, y);
	}

	/**
	 * 0 and null clear the frame's own cursor, other integers pick a predefined cursor type, and
	 * any other object is cast to Cursor, which throws if it is not one.
	 */
	@Override
	public final void applyCursor (final Object cursor) {
		if (cursor != null && cursor instanceof Integer) {
			final int type;
			if ((type = (Integer) cursor) == 0)
				setCursor(null);
			else
				setCursor(Cursor.getPredefinedCursor(type));
		} else
			setCursor((Cursor) cursor);
	}

	@Override
	public final int getCursorType () {
		return getCursor().getType();
	}

	@Override
	public final void attach (final AWT_1080 handler, final MessageController context) {
		errorHandler = handler;
		errorContext = context;
	}

	/**
	 * Without an attached handler the error is logged and shown in a modal dialog titled like the
	 * frame; otherwise it goes to the handler with 0 and the attached context.
	 */
	@Override
	public final void reportError (final Throwable e) {
		if (errorHandler == null) {
			BaseLogger.log((byte) 4, e);
			MessageDialog.showMessage(this, getTitle(), e.toString());
		} else
			errorHandler.dispatch(0, e, errorContext);
	}

	/**
	 * The icon changes only when the context's settings return a bitmap, whose handle must be an
	 * AWT Image.
	 */
	@Override
	public final void updateIcon () {
		final BitmapFactory icon;
		if ((icon = context.getSettings()) != null)
			setIconImage((Image) icon.getHandle());
	}
}
