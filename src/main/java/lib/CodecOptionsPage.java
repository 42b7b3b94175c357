/*
 * Builds an export options card for a media item and turns it into an encode task. attach lays out
 * a grid of label and value rows, with video rows first and audio rows after them. It then adds a
 * title and a check box in a new top row and wires listeners that refill lists when the encoder or
 * format changes. attachWithParent probes the settings, checks the two stream lists in the saved
 * metadata, adds one header entry per child stream and submits a MatroskaTrackTask. Listeners find
 * widgets by position, so the row order must stay fixed.
 */
package lib;

import java.io.File;

/** Utils for creating encoder parameter widgets and default possibles. */
public class CodecOptionsPage extends GraphBuilder {
	/**
	 * One shared instance serves every encoder list, since it keeps no state of its own.
	 */
	private static final PixelFormatPopulator pixelFormatPopulator = new PixelFormatPopulator();
	private static final FormatOptionApplier formatApplier = new FormatOptionApplier();

	/** Throws unless both stream lists of the profile are present and non-empty. */
	static void checkStreamsPresent(Tree profile, LocalizedResources res) {
		if (profile.lookup(-5452717) == null || ((Chainable<Long>)profile.lookup(-5452717)).isEmpty()
		 || profile.lookup(-13792021) == null    || ((Chainable<Long>)profile.lookup(-13792021)).isEmpty())
			throw new UnsupportedOperationException(res.getString(0x2a9d, null));
	}

	/**
	 * Walks from the last index to the first; every entry must be a String path or the cast
	 * throws.
	 */
	public static void deleteFiles(ObjectList name) {
		for (int a = name.size(); --a >= 0;) {
			new File((String)name.get(a)).delete();
		}
	}

	/** Selects the first configured entry under the given key that the dropdown contains. */
	public static void selectFormatOption(TextSelect b, String key) {
		// Names are tried in configured order, so earlier ones win: with mp4 then mkv configured
		// and only mkv in the dropdown, mkv is chosen. If no name is found the selection stays as
		// it is.
		final JsonArray names = (JsonArray)JsonConfigLoader.lookupWithClass(CodecOptionsPage.class, "app", key, JsonArray.class, null, false);
		for (int a = 0, count = names.size(); a < count; ++a) {
			int r; if ((r = b.indexOf(names.getString(a, ""))) >= 0) {
				b.setSelectedIndex(r, false, false);
				break;
			}
		}
	}


	public static void appendQualityItems(ObjectListOption items, FocusContainer dst, double fps, IntSize scl, MessageController context) {
		final LocalizedResources res = context.strings; final GridLayout layout = (GridLayout)dst.layout;
		// Allowed output formats come from the app configuration, with an empty array when the key
		// is unset.
		final String[] ff; final JsonArray prefs = (JsonArray)JsonConfigLoader.lookupOrDefault("app", "encode_file_format", new JsonArray());
		for (int a = (ff = new String[prefs.size()]).length; --a >= 0;) {
			ff[a] = prefs.getString(a, (String) null);
		}
		ExportHelper.writeOptions(dst, res, scl, -1, -1, ff);
		CodecOptionsPage.selectFormatOption((TextSelect)WidgetUtils.findChild(dst, TextSelect.class, true, 0, false, 0), "file_format_default");
		{
			// Each row is built the same way: the label opens a new row in column 0, then setChild
			// puts the value in column 1 of that last row, so the label must be added first.
			TextLabel label; layout.addChild(0, (label = new TextLabel().setText(res.getString(0x177e, null), true, true)));
			dst.add(label, -1);
		}
		dst.add(layout.setChild(1, layout.getRowCount() - 1, new TextField((byte)3, (byte) 0).setText(Double.toString(fps), true, true)), -1);
		{
			TextLabel label; layout.addChild(0, (label = new TextLabel().setText(res.getString(0x177d, null), true, true)));
			dst.add(label, -1);
		}
		// Changing the encoder makes pixelFormatPopulator refill the lists of the next two rows.
		dst.add(layout.setChild(1, layout.getRowCount() - 1, items.createItem(CodecOptionsPage.pixelFormatPopulator, 0)), -1);
		{
			TextLabel label; layout.addChild(0, (label = new TextLabel().setText(res.getString(0x1797, null), true, true)));
			dst.add(label, -1);
		}
		dst.add(layout.setChild(1, layout.getRowCount() - 1, new ObjectListOption().addOption("0", null)), -1);
		{
			TextLabel label; layout.addChild(0, (label = new TextLabel().setText(res.getString(0x1781, null), true, true)));
			dst.add(label, -1);
		}
		dst.add(layout.setChild(1, layout.getRowCount() - 1, new ObjectListOption()), -1);
		// Runs only after both lists exist, since the populator finds them by their position after
		// the encoder list.
		CodecOptionsPage.pixelFormatPopulator.dispatch(0, items, 0);
		{
			TextLabel label; layout.addChild(0, (label = new TextLabel().setText(res.getString(0x177f, null), true, true)));
			dst.add(label, -1);
		}
		dst.add(layout.setChild(1, layout.getRowCount() - 1, new ByteSizeInput().setText("2M", true, true).setTooltip(res.getString(0x1780, null))), -1);
	}

	static void appendDisplayItems(FocusContainer dst, MediaStream src, ArchiveItem arch, MessageController context) {
		if (arch == null) return;
		final ObjectListOption items = new ObjectListOption();
		arch.applyChanges(items, (MediaStream)src, true, true);
		CodecOptionsPage.appendQualityItems(items, dst, arch.frameRate, new IntSize(arch.width, arch.height), context);
	}

	/** @param separate <code>true</code> to insert a separator before the added rows. */
	public static void appendResolutionItems(ObjectListOption items, FocusContainer dst, int nc, int sr, boolean separate, MessageController context) {
		final LocalizedResources res = context.strings; final GridLayout layout = (GridLayout)dst.layout;
		// attach asks for a separator only when video rows were already added above.
		if (separate) {
			final Separator xpanel; layout.addChild(0, (xpanel = new Separator(1)));
			dst.add(xpanel, -1);
		}
		{
			TextLabel label; layout.addChild(0, (label = new TextLabel().setText(res.getString(0x178a, null), true, true)));
			dst.add(label, -1);
		}
		// Channel count and sample rate appear as plain integers, such as 2 and 48000.
		dst.add(layout.setChild(1, layout.getRowCount() - 1, new TextField((byte)1, (byte) 0).setText(Integer.toString(nc), true, true)), -1);
		{
			TextLabel label; layout.addChild(0, (label = new TextLabel().setText(res.getString(0x1788, null), true, true)));
			dst.add(label, -1);
		}
		dst.add(layout.setChild(1, layout.getRowCount() - 1, new TextField((byte)2, (byte) 0).setText(Integer.toString(sr), true, true)), -1);
		{
			TextLabel label; layout.addChild(0, (label = new TextLabel().setText(res.getString(0x1785, null), true, true)));
			dst.add(label, -1);
		}
		dst.add(layout.setChild(1, layout.getRowCount() - 1, items.createItem(CodecOptionsPage.pixelFormatPopulator, 0)), -1);
		{
			TextLabel label; layout.addChild(0, (label = new TextLabel().setText(res.getString(0x1797, null), true, true)));
			dst.add(label, -1);
		}
		dst.add(layout.setChild(1, layout.getRowCount() - 1, new ObjectListOption().addOption("0", null)), -1);
		{
			TextLabel label; layout.addChild(0, (label = new TextLabel().setText(res.getString(0x1789, null), true, true)));
			dst.add(label, -1);
		}
		dst.add(layout.setChild(1, layout.getRowCount() - 1, new ObjectListOption()), -1);
		CodecOptionsPage.pixelFormatPopulator.dispatch(0, items, 0);
		{
			TextLabel label; layout.addChild(0, (label = new TextLabel().setText(res.getString(0x1787, null), true, true)));
			dst.add(label, -1);
		}
		dst.add(layout.setChild(1, layout.getRowCount() - 1, new ByteSizeInput().setText("128K", true, true)), -1);
	}

	@Override final int getType() { return 0x2719; }

	@Override final void attach(Cell dst, MessageController context, MediaStream src) {
		dst.layout = new FlowLayout((byte)0x10);
		final LocalizedResources res = context.strings;
		// A missing video item changes the frame track argument, drops the audio separator and
		// leaves the format handlers unlinked.
		final ArchiveItem video = (ArchiveItem)AbstractMediaNode.findChild(src, 118, false);
		ExportHelper.addFrameTrack((dst), res, new ObjectList(), ExportHelper.normalizeId(0x2719), -1, video == null ? 0x2a96 : -1);
		final FocusContainer card = new FocusContainer(); dst.add(card, -1);
		final GridLayout layout; card.layout = layout = new GridLayout();
		CodecOptionsPage.appendDisplayItems(card, src, video, context);
		CodecOptionsPage.appendAudioItems(card, src, video != null, context);
		final CheckBox enable_all;
		// The new row 0 and container positions 0 and 1 put the title and check box first;
		// attachWithParent reads the box back from column 1 of row 0.
		layout.insertRow(0);
		card.add(layout.setChild(0, 0, new TextLabel().setText(res.getString(0x2904, null), true, true)), 0);
		(enable_all = new CheckBox()).setText(res.getString(0x2aa1, null), true, true).setTooltip(res.getString(0x2aa2, null));
		// The card is the listener parameter, so MkvFlagListener can find the format dropdown
		// inside it.
		enable_all.createItem(new MkvFlagListener(this), card);
		card.add(layout.setChild(1, 0, enable_all), 1);
		if (video != null) {
			/* Prefer mkv when a child archive item has a disposition other than 27. */
			boolean found = false;
			// Stops at the first archive item child whose disposition is not 27: children with 27
			// and 3 select mkv, while only 27s keep the configured default.
			for (int a = 0, count = src.children.size(); a < count; ++a) {
				final Object child;
				if ((child = src.children.get(a)) instanceof ArchiveItem && ((MediaStream)child).disposition != 27) {
					found = true;
					break;
				}
			}
			if (found) {
				((TextSelect)WidgetUtils.findChild(card, TextSelect.class, true, 0, false, 0)).selectItem("mkv");
			}
		}
		this.applyOptionHandlers(card, video != null);
	}

	@Override final void attachWithParent(Cell dst, MessageController context, MediaStream src, Action param) {
		final EncoderSettings current;
		final int vt;
		{
			current = FormatProbe.probeStreamInfo(dst, 3, true, context, src, 1);
		}
		// Fills the metadata from the bottom layer before both stream lists are required to be
		// present and non-empty.
		context.commands.getTopPage().getVideoPanel().getDocument().getBottomLayer().saveValues(current.metadata); CodecOptionsPage.checkStreamsPresent(current.metadata, context.strings);
		// The first value of the first header triple picks the rule: 10902 needs a start time
		// unless the title is v2pLFN, and 10903 or 10904 need both lists to have equal size.
		if ((vt = (int)((Triple)current.header.get(0)).first) == 10902) {
			if (current.startTime == Integer.MIN_VALUE && !"v2pLFN".equals(current.title)) {
				throw new UnsupportedOperationException(context.strings.getString(0x2aa5, null));
			}
		}
		else if (vt == 10903 || vt == 10904) {
			if (((Chainable<Long>)current.metadata.lookup(-5452717)).size() != ((Chainable<Long>)current.metadata.lookup(-13792021)).size()) {
				// The message shows both counts, for example 3 : 2 when the lists hold three and
				// two entries.
				throw new UnsupportedOperationException(context.strings.getString(0x2a9d, null) + '\n' + context.strings.getString(0x132, null) + ' ' + ((Chainable<Long>)current.metadata.lookup(-5452717)).size() + " : " + context.strings.getString(0x133, null) + ' ' + ((Chainable<Long>)current.metadata.lookup(-13792021)).size());
			}
		}
		for (final Chainable<Long> ck : (Iterable<Chainable<Long>>)current.metadata.values()) ck.trim();
		// The check box sits in column 1 of row 0 of the card, which must be the cell's last
		// child.
		current.userData = ((CheckBox)((GridLayout)((Cell)dst.childAt(dst.childCount() - 1)).layout).getChild(1, 0)).checked;
		final int tc = src.children.size();
		// Stream entries follow the probed header entries, one per MediaStream child in child
		// order.
		for (int a = 0; a < tc; ++a) {
			if (src.children.get(a) instanceof MediaStream) {
				final MediaStream stream = (MediaStream)src.children.get(a);
				/* Record the stream index, codec type and language. */
				current.header.add(new Triple(stream.streamIndex, stream.getCodecType(), stream.languageCode));
			}
		}
		// The task title joins this page's localized label and the source file name.
		final String filePath = context.strings.getString(0x2719, null) + ' ' + src.getFile().getName();
		context.screen.getTopPage().getAudioPanel().controlPanel.submit(MatroskaTrackTask.class, filePath, new Object[]{current});
	}

	/**
	 * Links the format dropdown, the first TextSelect, to the lists at TextSelect positions 1 and
	 * 4; it returns early without a video item.
	 */
	public static void applyOptionHandlers(FocusContainer dst, boolean enabled) {
		if (!enabled) return;
		final TextButton b = (TextSelect)WidgetUtils.findChild(dst, TextSelect.class, true, 0, false, 0);
		final ObjectListOption primary = (ObjectListOption) WidgetUtils.findChild(dst, TextSelect.class, true, 1, false, 0),
													   secondary = (ObjectListOption) WidgetUtils.findChild(dst, TextSelect.class, true, 4, false, 0);
		b.createItem(CodecOptionsPage.formatApplier, new ObjectListOption[]{primary, secondary});
	}

	static void appendAudioItems(FocusContainer dst, MediaStream src, boolean sep, MessageController context) {
		/* Nothing to add without a child stream of type 97. */
		final MediaStream source;
		if ((source = (MediaStream)AbstractMediaNode.findChild(src, 97, false)) == null) return;
		final ObjectListOption items = new ObjectListOption();
		// Fills the audio encoder list from that stream before the rows are built.
		source.applyChanges(items, (MediaStream)src, true, true);
		final long duration = source.duration;
		CodecOptionsPage.appendResolutionItems(items, dst, source.channels, source.sampleRate, sep, context);
	}
}
