package lib;

/**
 * Holds subtitle renderers keyed by index and draws them over the scaled image. Each entry pairs a
 * renderer with a flag; when the flag is true, painting skips that renderer.
 */
public class ContainerNode extends ScaledImage {

	public ReaderHolder parent2;

	public final ArrayMap children = new ArrayMap(8);

	// font settings received for indices that have no renderer yet
	private final ArrayMap pendingCalls = new ArrayMap(children.count());
	public long frameTime;

	private final IntRect bounds3 = new IntRect();

    public final void reset(boolean cleanPurge) {
        super.release();
		if (cleanPurge) {
        	link(null, true);
        }

        // Every renderer is reset before the map is cleared, because after reset() the renderers
        // can no longer be reached through this node.
        for (int idx = children.size(); --idx >= 0; ((SubtitleRenderer)
                ((OrderedPair)children.valueAt(idx)).first).reset());
        children.clearInPlace();
		// Pending font settings are dropped too, so a later attach at the same index does not pick
		// up settings sent before the reset.
		pendingCalls.clearInPlace();
    }

	/**
	 * Set a private node parent.
	 * 
	 * @param parent - The parent element.
	 */
	public final void setParent(ReaderHolder parent) {
		parent2 = parent;

		// Every parent change, including to null, drops all renderers and queued font settings,
		// and unlinks the node.
		reset(true);
		if (parent != null) {
			((MainPanel) this.parent).showScene(this);
		}
	}

	/**
	 * Applies the font to the renderer at this index. If none is attached yet, the settings are
	 * queued for attachChild.
	 */
	public final void dispatchOrQueue(int anIndex, String aFamily, int aStyle, int aSize) {
		Pair iter;
		if (null != (iter = (OrderedPair) children.lookup(anIndex))) {
			((SubtitleRenderer) iter.first).setFont(aFamily, aStyle, aSize);
		} else {
			pendingCalls.patch(anIndex, new Triple(aFamily, aStyle, aSize));
		}
	}

	public final void attachChild(int anIndex, SubtitleRenderer hRenderer, boolean isActive) {
		Triple iter;
		Pair lookup;

		// the pair holds the renderer and whether painting skips it
		if (null != (lookup = (OrderedPair) children.swapValue(anIndex, new OrderedPair(hRenderer, isActive ? Boolean.FALSE : Boolean.TRUE)))) {
			// A replaced renderer passes its font to the new one and is then reset. The queued
			// settings are not consulted in this case.
			hRenderer.copyFontFrom((SubtitleRenderer) lookup.first);
			((SubtitleRenderer) lookup.first).reset();
		} else if (null != (iter = (Triple) pendingCalls.remove(anIndex))) {
			hRenderer.setFont((String) iter.first, ((Integer) iter.second).intValue(), ((Integer) iter.third).intValue());
		}
	}

	public final void attachFromStream(int anIndex, DecoderOptions aStream, boolean isActive) {
		AssRenderer payload;
		attachChild(anIndex, (payload = new AssRenderer()), isActive);
		payload.loadScript(aStream.translate("UTF-8"));
	}

	public final void updateChild(int anIndex, String aPayload, long sInterval,
														DecoderOptions hClock) {
		Pair lookup;
		// An unknown index is ignored. The entry must hold an AssRenderer, as attachFromStream
		// creates.
		if (null == (lookup = (Pair) children.lookup(anIndex))) {
			return;
		}

		((AssRenderer) lookup.first).setScript(aPayload, sInterval, sInterval + hClock.getPosition());
	}

	/** The player below the panel that holds this layer, whose controls drive playback. */
	public final PlayerContainer getContent() {
		return ((MainPanel) parent).getParentScene();
	}

	/** The size of the project's frame that the player shows here. */
	public int width, height;

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** A picture subtitle: decoded into canvas, of which region is drawn over the frame. */
	private BitmapFactory canvas;
	private final IntRect region = new IntRect();
	private boolean subtitleShown;
	/** Takes the region of each picture subtitle; the node itself. */
	public final ContainerNode mixer = this;

	/** Sizes the picture subtitles' canvas to the stream's frame. */
	public final void setRange(int width, int height) {
		if (canvas != null) canvas.release();
		canvas = BitmapFactory.create(width, height, 256, true);
	}

	/** The canvas that the next picture subtitle is decoded into. */
	public final BitmapFactory getX() {
		if (canvas == null) setRange(width, height);
		return canvas;
	}

	public final void setAudio(IntRect area) {
		region.set(area.x, area.getY(), area.width, area.height);
	}

	/** A picture subtitle that shows for duration; 0 clears it. */
	public final void seek(long duration) {
		subtitleShown = duration != 0;
		requestLayout(false);
	}

	/** Off hides the picture subtitle until the next one arrives. */
	public final void setEnabled(boolean on) {
		if (!on) seek(0);
	}

	/** After a seek: every line the renderers drew goes; the renderers and the view's frame stay. */
	public final void clearFrames() {
		for (int idx = children.size(); --idx >= 0;)
			((SubtitleRenderer) ((OrderedPair) children.valueAt(idx)).first).reset();
	}

	/**
	 * Hook to shrink the drawing area. The default keeps the layout size.
	 */
	protected int adjustX(int aVector) { return aVector; }

	protected int adjustY(int aVector) { return aVector; }

	@Override public void paintContent(Painter hCanvas) {
		super.paintContent(hCanvas);
		try {
			int width = layoutBounds.width;
			int height = layoutBounds.height;
			int maxWidth = adjustX(width);
			int maxHeight = adjustY(height);

			int curid = ((ImageViewer)this).scaleMode;
			int alpha = ((ImageViewer)this).opacity;
			if (subtitleShown && canvas != null && region.width > 0)
				hCanvas.drawImage(canvas, region.x, region.getY(), region.x + region.width, region.getY() + region.height,
						region.x * width / canvas.width(), region.getY() * height / canvas.height(),
						(region.x + region.width) * width / canvas.width(), (region.getY() + region.height) * height / canvas.height());
			int count = children.size();
			for (int idx = 0; idx < count; idx++) {
				Pair iter = (OrderedPair) children.valueAt(idx);
				// True means the renderer was attached inactive.
				if (((Boolean) iter.second).booleanValue()) {
					continue;
				}
				((SubtitleRenderer) iter.first).draw(hCanvas, frameTime,
					maxWidth, maxHeight, curid, alpha, width, height);
			}
		} catch (Exception error) {
			// An exception from one renderer is logged, and the renderers after it are not drawn
			// in this frame.
			BaseLogger.log((byte)4, this, error);
		}
	}

	@Override public final void updateBounds() {
		bounds3.set(layoutBounds.x, layoutBounds.getY(),
					layoutBounds.width, layoutBounds.height);
		WidgetUtils.setBounds(this, bounds3);
	}

	@Override public final void onBoundsChanged(int width, int height, int cx, int cy) {
		super.onBoundsChanged(width, height, cx, cy);
		// Only a looping ReaderHolder parent is resized and gets the temporary scale mode.
		if (parent2 != null && ((ReaderHolder)parent2).looping) {
			parent2.setSize(layoutBounds.width, layoutBounds.height);

			// switch the scale mode for a while, the thread restores it
			int curid = ((ImageViewer)this).scaleMode;
			((ImageViewer)this).scaleMode = 5;
			// The mode read above is put back after the thread's delay.
			new DelayedRestore(this, getClass().getSimpleName(), curid).start();
		}
	}
}
