package lib;

import java.io.File;

import org.bytedeco.ffmpeg.global.avformat;

/**
 * A panel that displays the preview of the currently focused file.
 */
public final class FilePreviewer extends FileRef {
	/** The tool-tip currently shown, or NULL. */
	private TextLabel toolTip = null;
	/** The controller that handles the resulting commands. */
	private final MessageController owner;

	/** Time limit in milliseconds when searching a video for a preview frame. */
	private final int previewMs;

	/**
	 * Initializes a new instance of FilePreviewer.
	 * <p>
	 * @param strings a collection of strings provided by host environment
	 * @param commands the controller that will handle the resulting commands
	 * @param select the button to use for file selection
	 */
	FilePreviewer (LocalizedResources strings, MessageController commands,
				   ImageButton select) {
		super(strings.getString(1101, null), select,
				UiHelpers.iconFile("picture.png"),
				UiHelpers.iconFile("film.png"),
				UiHelpers.iconFile("music.png"),
				UiHelpers.iconFile("edit.png"),
				UiHelpers.iconFile("file.png"));

		// Without app.video_preview_ms the frame search is limited to 10 000 ms. A configured
		// value must be an Integer for the cast.
		previewMs = (Integer) JsonConfigLoader.lookupOrDefault(
				"app", "video_preview_ms", Integer.valueOf(10_000));
		this.owner = commands;
	}

	/**
	 * Creates a tool-tip widget and attaches it to the specified root widget.
	 * <p>
	 * @param toolTip the existing tool-tip or NULL to create a new one
	 * @param root   the widget to append the tool-tip to
	 * @param text   the message to display on the tool-tip
	 * @param detach whether the tool-tip should be detached
	 * @param posX   the X position of the tool-tip in pixels
	 * @param posY   the Y position of the tool-tip in pixels
	 * @return the new or existing tool-tip, or NULL once detached
	 */
	public static TextLabel buildToolTip (TextLabel toolTip,
										  ScrollPanel root, String text,
										  boolean detach, int posX, int posY) {
		// A new tool-tip is built only when none is passed in, so repeated requests reuse it.
		if (toolTip == null) {
			toolTip = new PlainTextBoxButton();
			toolTip.setName("ToolTip");
			toolTip.setText(text, true, true);

			toolTip.style.setBorderSizeAndColor(1, 0x123456);
			if (ColorSearch.isTransparent(toolTip.style.colorNormalBackground)) toolTip.style.setNormalColors(0x123456, 0xFFDDDDDD);

			WidgetUtils.layoutPopup((PlainTextBoxButton) toolTip, root, posX, posY);
		}

		// Detaching runs after creation. With no tool-tip and detach set, one is built, attached
		// and removed, and NULL is returned.
		if (detach) {
			WidgetUtils.relocate(toolTip, root);
			toolTip = null;
		}
		return toolTip;
	}

	/*---------------------.
	| Enforce exclusivity. |
	`---------------------*/

	/**
	 * Opens a file unless a track of the timeline already uses it.
	 * <p>
	 * @param file   the file to open
	 * @param action the action to open the file with
	 * @param useAlt passed on to the base implementation
	 * @return the result of the base implementation
	 * @throws UnsupportedOperationException if a track already uses the file
	 */
	@Override
	public final synchronized boolean openUnlessLocked (File file, Action action, boolean useAlt) {
		ViewGroup tracks = owner.commands.getTopPage().getStatusPanel()
										 .getTrack().getViewGroup();
		AbstractMediaNode open = null;
		// Search the tracks from last to first for one that uses the file.
		for (int i = tracks.childCount(); --i >= 0; ) {
			if ((open = tracks.getTrackAt(i).getMedia().findByFile(file)) != null) break;
		}
		// Only a file that no track references reaches the base implementation. Otherwise the
		// message names the media of the highest-indexed matching track.
		if (open == null) {
			return super.openUnlessLocked(file, action, useAlt);
		}

		throw new UnsupportedOperationException(tracks.root.strings.getString(1000021, null) +
												'\n' + open.getLabel2());
	}

	/**
	 * Resets the scroll icon after a file was opened.
	 * <p>
	 * @param mode the opening mode; mode 1 skips the refresh
	 */
	private synchronized void refreshPanels (int mode) {
		if (mode == 1) return;

		// Reset the scroll icon when the timeline has content.
		EditorScreen panel = owner.commands.getTopPage().getStatusPanel();
		// The scroll icon is reset only when the timeline already holds content.
		if (panel.getTrack().getViewGroup().hasContent()) {
			panel.getWorkspace().getMainMenu().getBrowser().getIconBar()
				 .getScrollIcon().onPress(0, -1, -1);
		}
	}

	/** {@inheritDoc} */
	@Override
	public final boolean openFileForMode (File file, Action action, boolean useAlt,
									int mode) {
		// Project files bypass the base class and always count as opened.
		if (file.getName().endsWith(".v2mx")) {
			switch (mode) {
				// Mode 0 loads the project into the timeline's track group. Other modes hand the
				// action to the loader instead.
				case 0:
					owner.fileLoader.open(file, owner.commands.getTopPage()
															  .getStatusPanel()
															  .getTrack()
															  .getViewGroup());
					break;
				default: {
					Project fileLoader = owner.fileLoader;
					owner.commands.getTopPage().getStatusPanel().getTrack().getViewGroup();
					fileLoader.load(file, action);
					break;
				}
			}

			return true;
		}

		if (super.openFileForMode(file, action, useAlt, mode)) {
			// Put the workspace in front on the main screen while previewing.
			MainScreen root;
			// Two children means the workspace is already in front, so it is inserted only once.
			if (isPreviewing() && (root = owner.commands).childCount() != 2) {
				root.add(root.getWorkspace(), 0);
				root.invalidate();
			}

			return true;
		}

		return false;
	}

	/**
	 * Opens dropped files; project files go to the file loader, others are previewed.
	 * <p>
	 * @param files  the files to open
	 * @param parent the track container used when the timeline has content
	 */
	public final synchronized void openDroppedFiles (Chainable files,
											   ViewGroup parent) {
		ViewGroup tracks = owner.commands.getTopPage().getStatusPanel()
										 .getTrack().getViewGroup();
		EditorScreen panel = owner.commands.getTopPage().getStatusPanel();

		for (int i = 0, cnt = files.size(); i < cnt; ++i) {
			// Project files go to the given parent when the timeline has content, otherwise into
			// the timeline's track group.
			if (((File) files.get(i)).getName().endsWith(".v2mx")) {
				if (tracks.hasContent()) owner.fileLoader.open((File) files.get(i), parent);
				else owner.fileLoader.open((File) files.get(i), tracks);
			}
			else {
				openFileForMode((File) files.get(i), lastLabel,
								false, 0);
				IconBar icons = panel.getWorkspace().getMainMenu().getBrowser()
									 .getIconBar();
				ImageButton scroll = (ImageButton) icons.childAt(
						UiHelpers.indexOfItem(icons, Integer.valueOf(111)));

				// The scroll icon is reset only when the previewer has more than one child.
				if (childCount() > 1) scroll.onPress(0, -1, -1);
			}
		}

		requestRedraw((Widget) this);
	}

	/*------------------.
	| Media extraction. |
	`------------------*/

	/**
	 * Finds the first frame in the stream that has a pixel which is not near black.
	 * <p>
	 * @param reader the frame reader to read from
	 * @param limit  the time in milliseconds to seek to if the stream starts past it
	 * @return the first non-blank frame or NULL if there is none
	 */
	public static BitmapFactory findFirstVisibleFrame (FrameReader reader,
													   long limit) {
		// If the reader's timestamp for 1 000 is past the limit, scanning starts at the limit.
		if (reader.readTimestamp(1_000L) > limit) reader.seekMillis(limit);

		boolean solid;
		BitmapFactory tmp = null;
		// The previous buffer is passed back in. When the reader returns NULL, the scan ends
		// without a frame.
		while ((tmp = reader.readBuffer(tmp, true)) != null) {
			solid = false;
			for (int px : tmp.toPixels(null, true)) {
				// A pixel is visible when any channel reaches 0x20, so 0x1F1F1F stays dark and
				// 0x250A0A counts. The top byte is masked off.
				if (MathUtil.inRange(px & 0xFF0000, 0x200000, 0xFF0000) ||
						MathUtil.inRange(px & 0x00FF00, 0x2000, 0x00FF00) ||
						MathUtil.inRange(px & 0x0000FF, 0x20, 0x0000FF)) {
					solid = true;
					break;
				}
			}

			if (solid) return tmp;
		}

		return null;
	}

	/**
	 * Extracts a thumbnail frame from a media file.
	 * <p>
	 * @param file   the media file to preview
	 * @param limit  the time limit for finding a visible frame in ms
	 * @param height the desired thumbnail height in pixels
	 * @return the extracted frame or NULL if none was found
	 */
	public static BitmapFactory extractThumbnailFrame (String file, long limit, int height) {
		FrameReader frames = new FrameReader(file, true, null, false, null);
		frames.prepare();

		try {
			// Only continue if the input is ready and its codecs can be read.
			DecoderOptions demux = frames.input;
			if (demux.isValid() && ((demux instanceof LosslessRgbIndexedCodec) ||
									readMediaInfo(demux, 0, demux.sizeOf(demux.getOffset())) != null)) {
				// Keep the aspect ratio for the requested height.
				double scale = (double) frames.getHeight() / height;
				int width = scale < 1d ? (int) (frames.getWidth() / scale) :
										 (int) (frames.getWidth() / scale);

				frames.setLayout(512);
				frames.setSize(width, height);
				return findFirstVisibleFrame(frames, limit);
			}
		}
		finally { frames.stop(false); }
		return null;
	}

	/*---------------------------.
	| Media file type detection. |
	`---------------------------*/


	/**
	 * Picks a shown file's label for import; any other action (the remove button, 109) takes the
	 * picked file out of the strip.
	 */
	public final void open (Action label) {
		if (label.parent == this) lastLabel = label;
		else if (lastLabel != null) {
			remove(lastLabel);
			lastLabel = null;
			invalidate();
		}
	}

	/**
	 * Picks the label at from among the shown files, or none when from is out of range, such as
	 * -1. anchor and to are not used: one label at most is picked.
	 */
	public final void setSelection (int anchor, int from, int to) {
		lastLabel = from >= 0 && from < childCount() && childAt(from) instanceof Action ? (Action) childAt(from) : null;
	}

	/** The file of the picked label. */
	public final File getFile () {
		return getFileOf(lastLabel);
	}

	/** Redraws the strip after files were opened. */
	public final void flush () {
		requestRedraw((Widget) this);
	}

	public static Quadruple readMediaInfo (DecoderOptions input,
							   		  	   int start, int track) {
		if (input instanceof LosslessRgbIndexedCodec) return new Quadruple(
				"v2pLFN", track, input.labelOf(track),
				input.typeOf(track));

		ArrayMap codecs = new ArrayMap();
		CodecSupport.collectCodecs(input, false, start, track, codecs);
		Pair pair;
		// Only the first codec table entry is used, and NULL there means no result.
		if ((pair = (Pair) codecs.valueAt(0)) == null) {
			return null;
		}

		// Read the first selectable stream.
		Chainable codecs_ = (Chainable) pair.second;
		for (int i = 0, l = codecs_.size(); i < l; ++i) {
			if ((Boolean) ((Quadruple) codecs_.get(i)).third) {
				Pair sel;
				return new Quadruple((String) pair.first, track,
									 (String) (sel = (Pair) codecs_.get(i)).first,
									 (String) sel.second);
			}
		}

		return null;
	}

	/**
	 * Returns the extracted and converted media stream used by this editor.
	 * <p>
	 * @param file the file entry of the file to preview
	 * @return the media instance used by the specified file or NULL
	 */
	public final PixelSource getMediaForFile (File file) {
		if (file == null) return null;

		int idx;
		// Shown children are searched first. The last opened label covers a file that isn't a
		// child.
		if ((idx = indexOf(file)) >= 0) return ((ImageLabel) childAt(idx)).getImage();
		else if (file.equals(getFileOf(lastLabel))) return ((ImageLabel) lastLabel).getImage();

		return null;
	}

	/**
	 * Conditionally transforms and labels a file entry for display.
	 * <p>
	 * @param file   the file to display
	 * @param select the button to use when selecting files
	 * @param mode   the opening mode
	 * @return the label showing the file
	 */
	@Override
	public final ImageLabel openFileInMode (File file, Action select, int mode) {
		if (select == null) {
			// Without a button, the icon bar's item 111 is used, so the parent must be a
			// FileBrowser.
			IconBar icons = ((FileBrowser) parent).getIconBar();
			select = (ImageButton) icons.childAt(
					UiHelpers.indexOfItem(icons, Integer.valueOf(111)));
		}

		ImageLabel target = (ImageLabel) super.openFileInMode(file, select, mode);

		// Skip the preview in mode 1 when the file can't be read.
		if (mode == 1 && !file.canRead()) return target;

		// Probe media files for a video or audio stream.
		int state = (Integer) target.tag;
		// State 3 from the base class is probed further. Indexed-codec names stay 3; otherwise a
		// video stream keeps 3, audio only gives 4, and neither gives 1.
		if (state == 3) {
			if (LosslessRgbIndexedCodec.isSupportedFormat(file.getName())) {
				state = 3;
			}
			else {
				// Open and probe the file.
				MediaDemuxer probe = new MediaDemuxer();
				probe.open(file.getPath());

				// Find a usable video or audio stream.
				if (probe.findStreamOfType(0) >= 0) {
					state = 3;
				}
				else if (probe.findStreamOfType(1) >= 0) {
					state = 4;
				}
				else state = 1;
				avformat.avformat_close_input(probe.formatContext);
			}
		}

		// States 2 to 4 become lastLabel and refresh the panels. Any other state only gets a text
		// layer.
		switch (state) {
			case 2:
				target.gravity = 35;
				target.scaleMode = 4;
				if (CharScanner.equalsIgnoreCase(
						"gif", PathUtils.getExtension(file.getName())
				)) {
					target.setOption(((Action) target).hintCode, Integer.valueOf(3));
				}

				target.setImageFile(file);
				lastLabel = target;
				refreshPanels(mode);
				break;
			case 3:
				// Extract a preview frame from the video.
				Renderer adapt = WidgetUtils.getAnchor((Widget) this).getRenderer();
				adapt.useFont(select.style.getFont());
				target.getScaledWidth(adapt);
				int h = target.getScaledHeight(adapt);
				final BitmapFactory tmp;
				// If no visible frame is found within previewMs, the label keeps the image from
				// the base class.
				if ((tmp = extractThumbnailFrame(file.getPath(), previewMs, h)) != null) {
					ImageLabel scaled;
					(scaled = target.setScale(0f, 0f))
									.scaleMode = 1;
					scaled.gravity = 1;
					target.setImageFile((File) null).applyImage(tmp, true);
				}
				lastLabel = target;
				refreshPanels(mode);
				break;
			case 4:
				UiHelpers.initLayer(target, 0, target.imageFile.getName(),
									null, '\n');
				lastLabel = target;
				refreshPanels(mode);
				break;
			default:
				UiHelpers.initLayer(target, 0, target.imageFile.getName(), null,
									'\n');
				break;
		}

		return target;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onRequest (Probe msg) {
		// Every request passes through the tool-tip. The message's terminal flag detaches it, and
		// cost and bound give its position.
		toolTip = buildToolTip(toolTip, this, owner.strings.getString(108, null),
							   msg.terminal, msg.cost, msg.bound);
		// A drop hands on the timeline's track container, so a project dropped on clips opens as Open does.
		if (msg.index == 4 && msg.payload != null) {
			openDroppedFiles((Chainable) msg.payload, owner.commands.getTopPage().getStatusPanel().getTrack().getViewGroup());
			return true;
		}
		return super.onRequest(msg);
	}
}
