/*
 * Represents one stream of a media file as a timeline element, and holds its metadata: index,
 * disposition, language, title, channels, sample rate and duration. An instance can be built
 * directly, read back from a DataReader in the order writeState writes, or copied. On the first
 * bounds change, a cacheable stream allocates a bitmap and starts a background WaveformRenderer
 * with this object as its listener; dispatch hands each LocalWaveform to convertFrame, which draws
 * into the bitmap that paintContent shows under the base content. Playback goes through a lazily
 * created Features coder, which handleCommand drives and releases.
 */
package lib;

import java.io.File;

public class MediaStream extends Environment implements Listener
{
	/**
	 * Stream number inside the file, passed on to the waveform renderer, the playback coder and
	 * the player layer.
	 */
	public final int streamIndex;
	public int disposition;
	public String languageCode;
	String title;
	public final int channels;
	public final int sampleRate;
	public final long duration;
	/**
	 * Stays null until the first onBoundsChanged on a cacheable stream and is never cleared
	 * afterwards, so the renderer is started at most once per instance.
	 */
	private BitmapFactory frameBuffer;
	/**
	 * Null until getOrCreateCoder runs, and set back to null each time handleCommand releases it;
	 * any command that needs it creates a fresh one.
	 */
	private Features coder;

	public MediaStream(int streamIndex, int disposition, String languageCode, String title, long offset, File file, int start, int count, ObjectList labels, int channels, int sampleRate, long duration)
	{
		super(file, start, count, labels, offset);
		this.streamIndex = streamIndex;
		this.disposition = disposition;
		this.languageCode = languageCode;
		this.title = title;
		this.channels = channels;
		this.sampleRate = sampleRate;
		this.duration = duration;
	}
	/**
	 * Reads fields after the base state in the exact order writeState writes them, so the two
	 * methods must change together.
	 */
	protected MediaStream(DataReader reader, Graph timeline, String name, File file)
	{
		super(reader, timeline, name, file);
		streamIndex = reader.readInt();
		disposition = reader.readInt();
		languageCode = reader.readString(-1);
		title = reader.readString(-1);
		channels = reader.readInt();
		sampleRate = reader.readInt();
		duration = reader.readLong();
	}
	/**
	 * Copies only the metadata, not frameBuffer or coder, so a copy starts with no waveform bitmap
	 * and no playback.
	 */
	protected MediaStream(MediaStream other)
	{
		super(other);
		streamIndex = other.streamIndex;
		disposition = other.disposition;
		languageCode = other.languageCode;
		title = other.title;
		channels = other.channels;
		sampleRate = other.sampleRate;
		duration = other.duration;
	}
	public MediaStream copy()
	{
		return new MediaStream(this);
	}
	@Override
	public void writeState(DataWriter writer)
	{
		super.writeState(writer);
		writer.writeInt(streamIndex);
		writer.writeInt(disposition);
		writer.writeString(languageCode);
		writer.writeString(title);
		writer.writeInt(channels);
		writer.writeInt(sampleRate);
		writer.writeLong(duration);
	}
	/**
	 * Gates waveform rendering in onBoundsChanged; a subclass returning false never allocates
	 * frameBuffer and so paints no waveform.
	 */
	protected boolean isCacheable() {
		return true;
	}
	/**
	 * Synchronized on this stream so that dispatch calls arriving from the renderer convert one at
	 * a time into the shared bitmap.
	 */
	private synchronized void convertFrame(LocalWaveform converter, BitmapFactory bitmap) {
		short[][][] table = converter.getTable();
		GraphicsCanvas canvas = bitmap.getFormat();
		LocalWaveform.convert(table, canvas, bitmap.toPixels(null, false), style.colorSelected, style.colorSelectedBackground);
		// The canvas is reset after conversion, and relayout then requests a repaint so
		// paintContent picks up the new pixels.
		canvas.reset();
		relayout(this, null);
	}
	@Override
	public final void onBoundsChanged(int x, int y, int width, int height) {
		if (frameBuffer == null && isCacheable()) {
			// Width comes from the anchor widget rather than this element's bounds, while height
			// follows the element.
			frameBuffer = BitmapFactory.create(WidgetUtils.getAnchor((Widget) this).getWidth(),
				bounds.height, 256, true);
			int margin = LocalWaveform.leadOffset(1);
			// Rows left for the waveform are the bitmap height minus the lead margin and one more
			// row.
			int rows = frameBuffer.height() - margin - 1;
			try {
				WaveformRenderer worker = new WaveformRenderer(getOwner(), 0,
					getFile().getAbsolutePath(), rows, this, Integer.MAX_VALUE, frameBuffer);
				worker.setBufferCount(1);
				worker.setStreamIndex(streamIndex);
				worker.prepare();
				// The thread is named after the worker class and marked daemon at 1 percent
				// priority, so it never keeps the JVM alive.
				Thread thread = new Thread(worker, worker.getClass().getSimpleName());
				thread.setDaemon(true);
				LibUtils.setPriorityPercent(thread, 1);
				thread.start();
			}
			catch (Exception e) {
				// Failure is only logged; super.onBoundsChanged still runs.
				BaseLogger.log((byte) 4, e);
			}
		}
		super.onBoundsChanged(x, y, width, height);
	}
	@Override
	public void paintContent(Painter painter)
	{
		if (frameBuffer != null) {
			// Drawn before super.paintContent so the base element paints on top.
			ImageFilters.render(frameBuffer, 3, painter, 1, bounds.width, bounds.height);
		}
		super.paintContent(painter);
	}
	/**
	 * Protected so subclasses can supply another coder; this one selects streamIndex and loads the
	 * same file and stream into the player's first main layer.
	 */
	protected Features createCoder(ExtraData data, String device) {
		AudioPlayback playback = new AudioPlayback(data.getTimeline(), data.playerContainer.getBottomLayer(), data.getPlayButton(),
			(Descriptor) BlockWriter.collectAll().peek(), device, getFile().getAbsolutePath(), languageCode);
		playback.selectAudioStream(streamIndex);
		data.playerContainer.getMainLayer().getFirstLayer().load(playback, getFile(), streamIndex);
		return playback;
	}
	private final Features getOrCreateCoder(ExtraData data)
	{
		if (coder == null) {
			// The device argument is whatever the session's audio panel chooser currently has
			// selected, cast to String.
			coder = createCoder(data, (String) getTrack().view.controller.session.getTopPage().getAudioPanel().getDeviceChooser().getSelected());
		}
		return coder;
	}
	protected final Features getCoder() {
		return coder;
	}
	/**
	 * Codec type 118 maps to kind 0 and 97 to kind 1, and any other type throws. A null source
	 * means this stream, whose coder must already exist because its context is read directly. With
	 * reset set, disposition 0 is passed instead of the stored one.
	 */
	public final void applyChanges(ObjectListOption option, MediaStream source, boolean reset, boolean apply)
	{
		int kind;
		switch (getCodecType()) {
		case 118:
			kind = 0;
			break;
		case 97:
			kind = 1;
			break;
		default:
			throw new IllegalArgumentException(String.valueOf(getCodecType()));
		}
		if (source == null) source = this;
		CodecSupport.populateCodecOption(source.coder.context, reset, kind, reset ? 0 : disposition, languageCode, option, getOwner(), apply);
	}
	@Override
	public final void handleCommand(int command, ExtraData data, Action event)
	{
		switch (command) {
		case -36:
			getOrCreateCoder(data).setLevel(((SliderNumber) event).value);
			break;
		// These three commands drop playback entirely: release the coder, detach the timeline and
		// unselect the play button; they do nothing when no coder exists.
		case -35: case -33: case -42:
			if (coder != null) {
				coder.release(true);
				coder = null;
				data.getTimeline().setParent((ReaderHolder) null);
				data.getPlayButton().setSelected(false);
			}
			break;
		case 308:
			// The page list depends on codec type; this class reports 97, so the other branches
			// apply only to subclasses that override getCodecType.
			switch (getCodecType()) {
			case 97: {
				ObjectList pages = new ObjectList();
				pages.add(new CodecOptionsPage());
				pages.add(new LogFileExporter());
				pages.add(new FormatProbe());
				pages.add(new MetadataExport());
				pages.add(new TranscribeTask());
				GraphBuilder.buildGraph(event, this, getTrack().view, pages);
				break;
			}
			case 118: {
				ObjectList pages = new ObjectList();
				pages.add(new ExportHelper());
				pages.add(new GifExport());
				pages.add(new MediaInfoTask());
				pages.add(new CodecOptionsPage());
				pages.add(new LogFileExporter());
				pages.add(new FormatProbe());
				pages.add(new MetadataExport());
				GraphBuilder.buildGraph(event, this, getTrack().view, pages);
				break;
			}
			case 115: {
				ObjectList pages = new ObjectList();
				pages.add(new CodecOptionsPage());
				pages.add(new FormatProbe());
				pages.add(new MetadataExport());
				GraphBuilder.buildGraph(event, this, getTrack().view, pages);
				break;
			}
			default:
				throw new UnsupportedOperationException(String.valueOf(getCodecType()));
			}
			break;
		case 301:
			getOrCreateCoder(data).setLevel(((PercentBar) data.playerContainer.getBottomLayer()).value);
			break;
		case 303:
			// Playback is stopped by unselecting play before stepping one frame back;
			// ControlDragTask gets the same direction, -1.
			data.getPlayButton().setSelected(false);
			getOrCreateCoder(data).step(-1);
			new ControlDragTask(this, (ImageButton) event, -1).start();
			break;
		case 305:
			data.getPlayButton().setSelected(false);
			getOrCreateCoder(data).step(1);
			new ControlDragTask(this, (ImageButton) event, 1).start();
			break;
		case 304:
			if (((Flagged) event).isChecked()) {
				getOrCreateCoder(data).resume();
			}
			else {
				getOrCreateCoder(data).pause();
			}
			break;
		case -34:
		{
			if (coder != null) {
				coder.release(true);
				coder = null;
				data.getPlayButton().setSelected(false);
			}
			handleCommand(313, data, (TextSelect) data.childAt(UiHelpers.indexOfItem(data, 313)));
			Features features = getOrCreateCoder(data);
			features.pause();
			features.prepare();
			if (Features.isExclusive() && data.getOptions().autoPlay) {
				features.setPlaying(true);
			}
		}
		break;
		case 313:
		{
			ObjectListOption option = (ObjectListOption) event;
			getOrCreateCoder(data).setSpeed(((Float) option.getSelected()).floatValue());
			break;
		}
		case 318:
			getOrCreateCoder(data).setPlaying(((Flagged) event).isChecked());
			if (Features.isExclusive() && ((Flagged) event).isChecked()) {
				data.
				getPlayButton().setSelected(false);
			}
			break;
		// Integer.MIN_VALUE only releases the coder, leaving the timeline and play button
		// untouched.
		case -2147483648:
			if (coder != null) {
				coder.release(true);
				coder = null;
			}
			break;
		default:
			throw new UnsupportedOperationException(String.valueOf(command));
		}
	}
	@Override
	public int getCodecType() {
		return 97;
	}
	@Override
	public final boolean isSelectable() {
		return true;
	}
	@Override
	public final boolean isAttachable() {
		return true;
	}
	@Override
	public final boolean isSeekable() {
		return true;
	}
	@Override
	public final void dispatch(int what, Object source, Object target) {
		convertFrame((LocalWaveform) source, (BitmapFactory) target);
	}

	@Override
	public Environment duplicate() {
		return copy();
	}

}
