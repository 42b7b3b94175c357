package lib;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The preview viewport that a Player renders into: the rendered layers and overlays by index, and
 * which of them are playing. The layers it shows paint through dispatch.
 */
public class View implements Listener {
	/** The bitmap that new layers draw into until they have a cache of their own. */
	private static BitmapFactory bitmap;

	public final IntObjectMap layers = new IntObjectMap(), overlays = new IntObjectMap();
	/** The layers playing now, by their packed index. */
	private final Set<Integer> playing = ConcurrentHashMap.newKeySet();
	private int width, height, background;
	/** The clock time of the frame last drawn. */
	private long shownAt;

	/** The preview layer that shows this view; the subtitles are drawn over it. */
	public final ContainerNode renderer = MainPanel.shouldShowFps() ? new ShowLayerWithFps(this) : new ShowLayer(this);

	public ContainerNode getRenderer() {
		return renderer;
	}

	/** The preview layer, as the filter overlays measure it. */
	public ContainerNode getContainer() {
		return renderer;
	}

	/** The player below the panel that shows this view, whose controls and bar drive playback. */
	public PlayerContainer getController() {
		return ((MainPanel) renderer.parent).getParentScene();
	}

	/** The panel that shows this view's layer. */
	public MainPanel getSurface() {
		return (MainPanel) renderer.parent;
	}


	public static void setBitmap(BitmapFactory bitmap) {
		View.bitmap = bitmap;
	}

	/** Sizes the view for the project's frame and background. */
	public void setup(int width, int height, int background) {
		this.width = width;
		this.height = height;
		this.background = background;
		// The layer's frame: the player draws into it, and an effect dialog previews over it.
		((ImageWidget) renderer).setImage(BitmapFactory.create(width, height, 256, true), false);
		// The frame is shown whole, fitted into the layer and centred.
		((ImageViewer) renderer).scaleMode = 5;
	}

	public int getLayerWidth() {
		return width;
	}

	public int getLayerHeight() {
		return height;
	}

	/** Shows the layer of a clip, or hides it when on is false (a track's visibility button). */
	public void select(int index, boolean on) {
		Sextuple layer = (Sextuple) layers.get(index);
		if (layer != null) layer.fourth = Boolean.valueOf(!on);
		redraw(shownAt);
	}

	public void setActive(boolean visible, int index, boolean active) {
		if (active && visible) playing.add(index);
		else playing.remove(index);
		// A clip whose track ended shows nothing until its next frame.
		if (!active) invalidate(index);
	}

	public boolean isPlaying(int index) {
		return playing.contains(index);
	}

	/** Drops what a layer showed until its next frame (Sextuple.sixth), and draws the view again. */
	public void invalidate(int index) {
		Sextuple layer = (Sextuple) layers.get(index);
		if (layer != null) layer.sixth = Boolean.FALSE;
		redraw(shownAt);
	}

	/** The picture run through the clip's effects at time, on a copy when any effect is on. */
	private static BitmapFactory applyEffects(long time, Decuple layer, BitmapFactory picture) {
		for (ObjectList effects : new ObjectList[] {(ObjectList) layer.ninth, (ObjectList) layer.tenth})
			for (int i = 0, n = effects.size(); i < n; i++) {
				Effect effect = (Effect) effects.get(i);
				if (!effect.isInTimeRange(time)) continue;
				if (picture == layer.second) picture = BitmapFactory.copyOf(picture, picture.getChannels(), false);
				picture = effect.process(time, (Long) layer.eighth, picture, 0, 0, null);
			}
		return picture;
	}

	/**
	 * Draws the shown layers into the layer's frame, lowest track first, each layer's picture from
	 * its source region onto its place in the frame, and shows the frame. The layer paints under
	 * the same lock, so it never shows a half-drawn frame.
	 */
	public synchronized void redraw(long time) {
		shownAt = time;
		// A stream's player that had the layer detached it (ContainerNode.reset) and its frame went.
		if (((ImageWidget) renderer).getImage() == null && width > 0) setup(width, height, background);
		// The subtitle renderers drawn over the frame show the lines of this time.
		renderer.frameTime = time;
		BitmapFactory frame = (BitmapFactory) ((ImageWidget) renderer).getImage();
		if (frame == null) return;
		GraphicsCanvas canvas = frame.getFormat();
		canvas.setColor(background);
		canvas.fillRect(0, 0, width, height);
		for (int i = 0; i < layers.size; i++) {
			Sextuple layer = (Sextuple) layers.values[i];
			if (layer == null || Boolean.TRUE.equals(layer.fourth) || !Boolean.TRUE.equals(layer.sixth)) continue;
			int[] bounds = (int[]) layer.first;
			Resource picture = (Resource) layer.second;
			synchronized (picture) {
				// A clip's effects run on a copy of its picture, so the next redraw starts from the
				// frame again.
				if (layer instanceof Decuple) picture = applyEffects(time, (Decuple) layer, (BitmapFactory) picture);
				canvas.drawImage(picture, 0, 0, bounds[8], bounds[9], bounds[4], bounds[5], bounds[6], bounds[7]);
			}
			if (picture != layer.second) ((BitmapFactory) picture).release();
		}
		canvas.reset();
		((ImageWidget) renderer).refresh();
	}

	public void shutdown() {
		playing.clear();
		layers.clearValues();
		overlays.clearValues();
	}

	/** A layer asks to be painted: the background fills it. */
	@Override
	public void dispatch(int index, Object layer, Object painter) {
		Painter p = (Painter) painter;
		p.setColor(background);
		p.fillRect(0, 0, ((Widget) layer).layoutBounds.width, ((Widget) layer).layoutBounds.height);
	}
}
