package lib;

import lombok.SneakyThrows;

public final class Player extends TrackListener implements Listener {
	
	public final ArrayMap tracks;
	private final Project project;
	private final View view;
	private final ScheduleRunner scheduleRunner;
	private double frameIntervalMs;
	public volatile long playbackTime = 0;
	private volatile double nextFrameDeadline = 0;
	private volatile boolean audioBusy = false;
	public volatile boolean renderEnabled;
	public BlockWriter audioPlayer;
	private WeightedBuffer audioBuffer;
	private final Object lock = new Object();
	public PlaybackClock clock;
	private float playbackSpeed = 1.0f;
	private byte frameCounter = 0;
	private int audioClipCount = 0;
	
	// The layer goes inverted into the high 16 bits, the position within the layer into the low bits
	private static int packIndex(final int row, final int column) {
		// Subtraction binds tighter than the shift, so this is ((65535 - row) << 16) | column. Row
		// 0, column 3 gives 0xFFFF0003, which is -65533 as an int. Higher rows give smaller keys,
		// and a column of 65536 or more would spill into the row bits.
		return 65535 - row << 16 | column;
	}
	
	public Player(final Project project, final View view) {
		this.tracks = new ArrayMap(-1, new HashCodeComparator());
		this.project = project;
		this.view = view;
		this.renderEnabled = view.getController().getControlLayer().getAudioButton().enabled;
		this.scheduleRunner = new ScheduleRunner(this);
	}
	
	public final void applyConfig() {
		this.view.getRenderer().setSize(this.project.width, this.project.height);
		// Frames per second to milliseconds per frame: 25 fps gives 40.0. The division is floating
		// point, so a rate of zero gives an infinite interval, not an exception.
		this.frameIntervalMs = 1000.0 / this.project.frameRate;
	}
	
	public final void rebuild(final boolean restorePosition, final boolean enableTrace) {
		final int targetIndex = this.view.getController().getIndex(315);
		final int targetType = this.view.getController().getIndex(316);
		final int secondaryIndex = this.view.getController().getIndex(317);
		final boolean playbackEnabled = this.view.getController().getControlLayer().getAudioButton().enabled;
		// Taken before anything is stopped or cleared, because resetPlayback below zeroes
		// playbackTime.
		final long checkpoint = this.playbackTime;
		int totalClips = 0;
		// Running playback means either a clock exists or the first track is running. It must be
		// stopped before its tracks and states are thrown away.
		boolean hasRecent = this.clock == null && (this.tracks.isEmpty() || !((Track)this.tracks.valueAt(0)).playing) ? false : true;
		if (hasRecent) {
			stop();
		}
		final ViewGroup trackSlice = this.project.sequence.root.getTopPage().getStatusPanel().getTrack().getViewGroup();
		// Counts entries of targetType across all layers of the last track. The count decides
		// whether audio output exists and is handed to every type-97 track.
		for (int resourceGroup = trackSlice.childCount(); --resourceGroup >= 0;) {
			final ObjectList tasks = trackSlice.get(resourceGroup).getNodes();
			for (int taskIdx = 0, taskCount = tasks.size(); taskIdx < taskCount; taskIdx++) {
				if (((AbstractMediaNode)tasks.get(taskIdx)).index == targetType) {
					totalClips++;
				}
			}
		}
		// No entries of that type, so the audio output is closed and the buffer dropped. Tracks
		// built below then get zero buffer sizes.
		this.audioClipCount = totalClips;
		if (totalClips == 0) {
			this.renderEnabled = false;
			if (this.audioPlayer != null) {
				this.audioPlayer.shutdown();
			}
			this.audioPlayer = null;
			this.audioBuffer = null;
			this.audioBusy = false;
		} else {
			final String playbackDevice = (String)((MainContainer)this.view.getController().host.parent).getAudioPanel().getDeviceChooser().getSelected();
			final Descriptor providerFactory = BlockWriter.lookup(BlockWriter.collectAll().asIterable(), playbackDevice, 4);
			final AudioFormat audioSpec = new AudioFormat(this.project.sampleRate, 32, this.project.channels);
			if (this.audioPlayer != null) {
				this.audioPlayer.shutdown();
			}
			this.audioPlayer = Features.createWriter(audioSpec, providerFactory, 1000.0, 100);
			if (Features.isAvailable() && playbackEnabled) {
				this.audioPlayer.setEnabled(true);
			}
			audioSpec.channels = this.project.channels;
			if (this.project.hasAudio) {
				this.audioBuffer = new WeightedBufferImpl(audioSpec.channels, audioSpec.sampleRate);
			} else {
				this.audioBuffer = new WeightedBuffer(audioSpec.channels, audioSpec.sampleRate);
			}
			// The buffer passes itself as the extra argument, and dispatch casts it back to a
			// WeightedBuffer.
			this.audioBuffer.setListener(this, this.audioBuffer);
		}
		// Old tracks and render states are released and emptied before the rebuild, so no stale
		// packed key survives.
		this.tracks.clearInPlace();
		final ScheduleRunner runner = this.scheduleRunner;
		for (final OrderedPair entry : (Iterable<OrderedPair>)runner.monitor.map.values()) {
			final Pair pair = entry;
			if (pair.second != null) {
				((BitmapFactory)pair.second).release();
			}
			((Chainable)pair.first).reversed();
		}
		runner.monitor.map.clear();
		runner.entries.reverse();
		// The view's layers and subtitle renderers are kept under the same keys, so they go too.
		this.view.shutdown();
		this.view.getRenderer().reset(false);
		this.view.getRenderer().setEnabled(false);
		// Layers run last to first, the same order as the count above. packIndex makes the key
		// from the layer and the position within it.
		for (int clipLayer = trackSlice.childCount(); --clipLayer >= 0;) {
			final ObjectList entityList = trackSlice.get(clipLayer).getNodes();
			for (int entityIndex = 0, entityCount = entityList.size(); entityIndex < entityCount; entityIndex++) {
				final Environment entity = (Environment)entityList.get(entityIndex);
				// Only entities whose index matches one of the three controller values take part
				// in playback.
				if (((AbstractMediaNode)entity).index != targetIndex && ((AbstractMediaNode)entity).index != targetType && ((AbstractMediaNode)entity).index != secondaryIndex) {
					continue;
				}
				switch (entity.getType()) {
					case 105: {
						final int key = Player.packIndex(clipLayer, entityIndex);
						final Nonuple state = new Nonuple(new ObjectList(), null, 0, 0, 0, 0, 0, 0, 0);
						this.scheduleRunner.resetState(entity, state);
						this.scheduleRunner.monitor.map.put(Integer.valueOf(key), state);
						this.scheduleRunner.entries.putPair(entity, new OrderedPair(Integer.valueOf(key), Boolean.FALSE));
						ScheduleRunner.applyOps(entity.attributes, state);
						break;
					}
					case 116: {
						this.view.getRenderer().attachChild(Player.packIndex(clipLayer, entityIndex), ((ImageItem)entity).getImage(true), entity.isVisible());
						break;
					}
					default: {
						final Track mediaTrack = new Track(this, entity, Player.packIndex(clipLayer, entityIndex), this.audioBuffer == null ? 0 : this.audioBuffer.grid.length, this.audioBuffer == null ? 0 : this.audioBuffer.columns());
						if (entity.getType() == 97) {
							mediaTrack.attach(this.audioBuffer, totalClips);
						}
						this.tracks.insert(entity, mediaTrack);
						break;
					}
				}
			}
		}
		// resetPlayback sets playbackTime to 0, so the checkpoint is restored after it. With
		// enableTrace the seek target is read from the live clock. Without it the stored value is
		// passed as is.
		if (restorePosition) {
			this.resetPlayback();
			this.playbackTime = checkpoint;
			if (enableTrace) {
				this.seek(this.getClock(), enableTrace);
			} else {
				this.seek(this.playbackTime, enableTrace);
			}
		} else {
			this.resetPlayback();
			this.playbackTime = 0;
		}
	}
	
	/**
	 * Lookup order is render states first, then tracks, then a key packed from the entity's own
	 * coordinates.
	 */
	public final int getNodeIndex(final Environment entity) {
		final Integer idx;
		if ((idx = this.scheduleRunner.lookupIndex(entity)) != null) {
			return idx;
		}
		final SyncedPlayer track;
		if ((track = (Track)this.tracks.lookup(entity)) != null) {
			return track.channelCount;
		}
		return packIndex(entity.getTrackIndex(), entity.getY());
	}
	
	@SneakyThrows
	public final void seek(final long targetMs, final boolean trimMedia) {
		// Collects tracks whose start lies after the target. They are reset now and positioned
		// only after they report finished.
		final Chainable stretchedNodes = new ObjectList(32);
		// The tracks are handed the target, and the sound and the clock start over at it, under the
		// buffer's lock, which dispatch holds: no block is timed by the new clock and the old
		// position or the reverse, and no track writes its sound from the target before both are
		// set. The clock is set before the tracks' threads wake, so none waits against the old one.
		synchronized (this.audioBuffer == null ? this.lock : this.audioBuffer.pending) {
			// A playing track may take the target at its next grab, before the sound is cleared, so
			// the clock is moved there first too (its frames from the target are not late by the old
			// one), and again below, once the cleared sound can start.
			if (trimMedia) this.playbackTime = System.currentTimeMillis() - (long)(targetMs / this.playbackSpeed) + 100;
			if (this.clock == null) {
				for (int index = this.tracks.size(); --index >= 0;) {
					final Environment entity = (Environment)this.tracks.elementAt(index);
					final Track track = (Track)this.tracks.valueAt(index);
					if (targetMs >= entity.getStartTime()) {
						track.seekMillis(targetMs);
						// A clip that has ended by then shows nothing.
						if (targetMs >= entity.getEndTime()) this.view.invalidate(track.channelCount);
					} else {
						track.pause();
						stretchedNodes.add(track);
					}
				}
			} else {
				this.clock.setPosition(targetMs);
			}
			if (this.audioBuffer != null) {
				this.audioBuffer.version = targetMs;
				this.audioPlayer.clear();
			}
			if (trimMedia) {
				// The clock restarts 100 ms of wall time before the target. At speed 1 and target
				// 5000, getClock() reads 4900 right after.
				this.playbackTime = System.currentTimeMillis() - (long)(targetMs / this.playbackSpeed) + 100;
			} else {
				this.playbackTime = (long)(targetMs / this.playbackSpeed);
			}
		}
		// Wakes threads blocked in waitForNode so they recheck against the new position, not the
		// old deadline.
		synchronized (this.lock) {
			this.lock.notifyAll();
		}
		for (int index = 0, entryCount = stretchedNodes.size(); index < entryCount; index++) {
			final Track node = (Track)stretchedNodes.get(index);
			while (!node.waiting) {
				Thread.sleep(2);
			}
			node.seekMillis(targetMs);
			node.pendingSeekTime = ((Environment)node.source).startTime;
			if (targetMs < ((Environment)node.source).startTime) {
				this.view.invalidate(((SyncedPlayer)node).channelCount);
			}
		}
		// A negative deadline lets the next video frame at any pts of zero or more trigger a
		// redraw.
		this.nextFrameDeadline = 0 - this.frameIntervalMs;
		this.view.getRenderer().clearFrames();
		// The view shows each track's frame at the target, also those the paused tracks drew at once.
		this.view.redraw(targetMs);
		if (trimMedia) {
			// Playing goes on from the target in every track, also in one that had ended.
			for (int index = this.tracks.size(); --index >= 0;) {
				((Track)this.tracks.valueAt(index)).resume();
			}
		}
		this.scheduleRunner.wakeUp();
	}
	
	/**
	 * Only tracks holding samples take part. The destination has one slot per project channel.
	 */
	private void mixAudio() {
		final float[] mixDestination = new float[this.project.channels];
		for (int index = this.tracks.size(); --index >= 0;) {
			if (((Track)this.tracks.valueAt(index)).effect != null) {
				WeightedBuffer.addInto(mixDestination, ((Track)this.tracks.valueAt(index)).pendingEffect);
			}
		}
		for (int index = this.tracks.size(); --index >= 0;) {
			final IntObjectMap sampleBlock = ((Track)this.tracks.valueAt(index)).effect;
			if (sampleBlock != null) {
				WeightedBuffer.normalize(((Track)this.tracks.valueAt(index)).pendingEffect, sampleBlock, mixDestination);
			}
		}
	}
	
	private void resetPlayback() {
		if (this.audioPlayer != null) {
			this.audioPlayer.start();
		}
		if (!this.tracks.isEmpty()) {
			final String threadTag = this.getClass().getSimpleName();
			for (int index = this.tracks.size(); --index >= 0;) {
				((Track)this.tracks.valueAt(index)).prepare();
				((Track)this.tracks.valueAt(index)).startThread(threadTag);
				if (((Environment)this.tracks.elementAt(index)).getType() == 115) {
					final DecoderOptions track = ((ReaderHolder)((Track)this.tracks.valueAt(index))).input;
					final int mode = track.getMaxSize();
					if (3 == mode || 2 == mode) {
						this.view.getRenderer().attachFromStream(((SyncedPlayer)((Track)this.tracks.valueAt(index))).channelCount, track, ((Environment)this.tracks.elementAt(index)).isVisible());
					} else if (1 == mode) {
						if (track.getLevel() > 0) {
							this.view.getRenderer().setRange(track.getMinSize(), track.getLevel());
						} else {
							this.view.getRenderer().setRange(track.getWidth(), track.getHeight());
						}
					}
				}
			}
		} else {
			// With no tracks, a standalone clock drives time, and its sync range is capped at the
			// timeline maximum.
			final PlaybackClock realtimeDriver = this.clock;
			this.clock = new PlaybackClock(this);
			this.clock.start(-1, true);
			this.clock.syncThreshold = ((PercentBar)this.view.getController().getBottomLayer()).maximum;
		}
		this.mixAudio();
		this.playbackTime = 0;
		this.nextFrameDeadline = 0;
		this.syncClock(0);
		// The schedule runner is started only when something is scheduled.
		if (!this.scheduleRunner.isEmpty()) {
			this.scheduleRunner.start(-1, true);
		}
	}
	
	public final void stop() {
		this.scheduleRunner.stop(true);
		if (this.audioBuffer != null) {
			// The listener is detached before the clock or tracks stop, so the buffer no longer
			// calls dispatch.
			this.audioBuffer.setListener((Listener)null, (Object)null);
		}
		if (this.clock == null) {
			for (int index = this.tracks.size(); --index >= 0;) {
				((Track)this.tracks.valueAt(index)).stop(true);
			}
		} else {
			this.clock.stop(true);
			// Clearing the clock makes later seek and stop calls act on the tracks directly.
			this.clock = null;
		}
		if (this.audioPlayer != null) {
			this.audioPlayer.shutdown();
		}
		this.view.shutdown();
	}
	
	@SneakyThrows
	public final void handleEvent(final Environment entity, final Effect effect) {
		final ScheduleRunner runner = this.scheduleRunner;
		final OrderedPair entry;
		if ((entry = (OrderedPair)runner.entries.lookup(entity)) != null) {
			final Nonuple state = (Nonuple)runner.monitor.map.get((Integer)entry.first);
			runner.resetState(entity, state);
			ScheduleRunner.applyOps(entity.attributes, state);
			((Chainable)state.first).flush();
			runner.render(runner.listener, entity, ((Integer)entry.first).intValue(), entry, state);
		}
		final Track node;
		if ((node = (Track)this.tracks.lookup(entity)) == null) {
			if (effect instanceof FontFamilyPicker) {
				final FontFamilyPicker event = (FontFamilyPicker)effect;
				this.view.getRenderer().dispatchOrQueue(this.getNodeIndex(entity), event.fontFamily, event.fontSize, event.fontWeight);
			}
			return;
		}
		// Effect 102 replaces the track. The old one must stop and drop its ready flag before a
		// new track takes over its index.
		if (effect.isActiveFor(102)) {
			final boolean playbackEnabled = this.view.getController().getControlLayer().duration;
			node.stop(true);
			while (node.ready) {
				Thread.sleep(1);
			}
			final Track container = new Track(this, entity, ((SyncedPlayer)node).channelCount, this.audioBuffer == null ? 0 : this.audioBuffer.grid.length, this.audioBuffer == null ? 0 : this.audioBuffer.columns());
			this.tracks.insert(entity, container);
			if (entity.getType() == 97) {
				container.attach(this.audioBuffer, this.audioClipCount);
			}
			container.pause();
			container.prepare();
			container.startThread(this.getClass().getSimpleName());
			// With playback on, the new track follows the live clock and drops frames decoded
			// before the jump.
			if (playbackEnabled) {
				container.seekMillis(this.getClock());
				container.resume();
			} else {
				container.seekMillis(this.playbackTime);
			}
		} else {
			// The track takes the clip's effects as they are now, which the view draws from then on.
			node.rebuildFilterGraph();
			node.pause();
		}
		this.mixAudio();
	}
	
	@Override
	protected final void onRender(final Environment entity, final int layerIndex, final int startX, final int startY, final int endX, final int endY, final int leftBound, final int topBound, final int rightBound, final int bottomBound, final int anchorX, final int anchorY, final int moveX, final int moveY, final double alpha, final BitmapFactory cache, final int blendingMode, final Chainable effects) {
		final View view = this.view;
		// Slots 8 and 9 hold width and height. queueVideo reads slots 0, 1, 8 and 9 as the copy
		// region.
		final int[] bounds = new int[] {startX, startY, endX, endY, leftBound, topBound, rightBound, bottomBound, endX - startX, endY - startY, anchorX, anchorY, moveX, moveY};
		BitmapFactory graphics2 = cache;
		if (graphics2 == null) {
			View.setBitmap(graphics2 = BitmapFactory.create(bounds[8], bounds[9], 256, true));
		}
		final ObjectList visualEffects = new ObjectList(effects.size());
		final ObjectList audioEffects = new ObjectList(effects.size());
		for (int index = 0, effectCount = effects.size(); index < effectCount; index++) {
			final Effect effect = (Effect)effects.get(index);
			if (effect.isRenderable()) {
				audioEffects.append(effect);
			} else {
				visualEffects.append(effect);
			}
		}
		final Sextuple sprite = new Decuple(bounds, graphics2, null, !entity.isVisible(), alpha, Boolean.FALSE, blendingMode & 15, entity.startTime, visualEffects, audioEffects);
		Pair planes;
		// The bitmap previously in this layer is released only when it differs from the one now
		// stored, so a reused cache survives.
		planes = (Sextuple)view.layers.get(layerIndex);
		view.layers.set(layerIndex, sprite);
		if (planes != null && planes.second != graphics2) {
			// Under the bitmap's lock, so a frame being copied into it is done first.
			synchronized (planes.second) {
				((BitmapFactory)planes.second).release();
			}
		}
		this.view.redraw(this.getClock());
	}
	
	@Override
	protected final void onStart(final Environment entity, final int value) {
		this.view.setActive(entity.isVisible(), value, true);
		if (entity.getType() == 97) {
			this.audioBusy = true;
		} else if (entity.getType() == 105 && Player.isReady(this.view, this.tracks) && !this.scheduleRunner.isEmpty()) {
			this.view.redraw(this.getClock());
		}
	}
	
	/**
	 * False while any type-118 track is still playing in the view.
	 */
	private static boolean isReady(final View view, final ArrayMap tracks) {
		for (int index = tracks.size(); --index >= 0;) {
			if (((Environment)tracks.elementAt(index)).getType() != 118 || !view.isPlaying(((SyncedPlayer)((Track)tracks.valueAt(index))).channelCount)) {
				continue;
			}
			return false;
		}
		return true;
	}
	
	@Override
	protected final void onStop(final Environment entity, final int value) {
		this.view.setActive(entity.isVisible(), value, false);
		if (this.clock != null) {
			this.view.redraw(this.getClock());
			return;
		}
		if (this.audioBuffer != null && entity.getType() == 97 && this.audioBuffer.allNegative()) {
			this.audioBusy = false;
		}
		try {
			// Looping back starts only once the audio buffer reports all negative (or there is
			// none) and no type-118 track is playing.
			if (this.audioBuffer != null && !this.audioBuffer.allNegative() || !Player.isReady(this.view, this.tracks)) {
				return;
			}
			synchronized (this.tracks) {
				if (this.view.getController().getControlLayer().duration) {
					// The play button shows the stop, without an event.
					this.view.getController().getControlLayer().setBusy(false, false);
				} else {
					return;
				}
			}
			// The entity's own track is taken out so seek(0) leaves it alone. It is rewound
			// directly and put back.
			final Track node = (Track)this.tracks.remove(entity);
			this.seek(0, false);
			if (node == null) {
				if (entity.getType() == 105) {
					this.scheduleRunner.wakeUp();
				}
			} else {
				node.seekTo(0);
				// A clip that starts later shows nothing at the start, as in seek.
				if (0 < entity.getStartTime()) this.view.invalidate(node.channelCount);
				this.tracks.insert(entity, node);
			}
			// The bar goes back to the start with the tracks, whatever syncClock's count stands at.
			this.view.getController().getBottomLayer().setValue(0, 0, true, true);
		} catch (Exception e) {
			// Failures while looping are logged, not passed back to the caller.
			BaseLogger.log((byte) 6, e);
		}
	}
	
	@Override
	protected final void onFinish(final Environment entity, final int value, final boolean removeState) {
		if (removeState) {
			final View view;
			Pair tuple;
			if ((tuple = (Pair)(view = this.view).layers.remove(Integer.valueOf(value))) == null) {
				tuple = (Pair)view.overlays.remove(Integer.valueOf(value));
			}
			if (tuple != null) {
				((BitmapFactory)tuple.second).release();
			}
		} else if (entity.getType() == 115) {
			this.view.getRenderer().clearFrames();
		}
	}
	
	@SneakyThrows
	private boolean waitForNode(final Track node, final long targetTime) {
		// Returns true when the target time has already passed, meaning the caller is late.
		final long delta = targetTime - this.getClock();
		if (delta < 0) {
			return true;
		}
		// Object.wait(0) would block with no timeout, so a target of exactly now returns at once.
		if (delta == 0) {
			return false;
		}
		synchronized (this.lock) {
			// Returns early when seek calls notifyAll. The result then says whether the track
			// finished meanwhile. A wait that outlasted a Pause and Play goes on until the clock,
			// which Play restarted, reaches the time; a seek or a pause still ends it.
			for (long wait = delta; wait > 0 && node.playing && !node.isPaused() && node.pendingSeek < 0; wait = targetTime - this.getClock()) {
				this.lock.wait(wait);
			}
		}
		return !node.playing;
	}
	
	@Override
	protected final void queueVideo(final int offset, final long framePts, final Track node, final FrameBuffer frame) {
		if (!node.playing) {
			return;
		}
		// While audio is busy, a late frame is dropped unless pendingSeekTime has been passed. A
		// frame that gets through pushes it 1000 ms on, so at most one late frame per second is
		// shown. A paused track's frame is the one a seek asked for, never late, and it does not
		// wait for its time (a seek while playing reads a later clip's first frame).
		final boolean paused = node.isPaused();
		if (!paused && this.waitForNode(node, framePts) && this.audioBusy) {
			if (node.pendingSeekTime > framePts) {
				return;
			}
			node.pendingSeekTime = framePts + 1000;
		}
		// A frame whose track was paused while it waited for its time is not shown, nor one whose
		// wait a seek ended: the track reads from the target next.
		if (node.isPaused() != paused || node.pendingSeek >= 0) return;
		final Sextuple overlay;
		if ((overlay = (Sextuple)this.view.layers.get(offset)) != null) {
			final int[] region = (int[])overlay.first;
			final BitmapFactory graphics = (BitmapFactory)overlay.second;
			final int[] overlayLayer = (int[])overlay.third;
			final int[] extracted;
			// The copy and the dirty flag are made under the bitmap's lock, so readers never see a
			// half-copied region.
			synchronized (graphics) {
				// A layer that onRender replaced meanwhile has released its bitmap.
				if (view.layers.get(offset) != overlay) return;
				extracted = FrameCopy.extractRegion(frame, region[0], region[1], region[8], region[9], graphics, overlayLayer);
				overlay.sixth = Boolean.TRUE;
			}
			overlay.third = extracted;
		}
		// Redraws are limited to one per frame interval. Video sets the timeline only when audio
		// is not busy, and not from a paused track's frame, which a seek asked for at its source
		// time.
		if (framePts >= this.nextFrameDeadline) {
			this.nextFrameDeadline = framePts + this.frameIntervalMs;
			this.view.redraw(framePts);
			if (!this.audioBusy && !paused) {
				try {
					this.syncClock(framePts);
				} catch (Exception e) {
					BaseLogger.log((byte) 4, e);
				}
			}
		}
	}
	
	@Override
	protected final void applyOverlay(final BitmapFactory graphics, final int area) {
		Sextuple effectItem;
		if ((effectItem = (Sextuple)this.view.layers.get(area)) == null) {
			effectItem = (Sextuple)this.view.overlays.get(area);
		}
		if (effectItem != null) {
			effectItem.sixth = Boolean.TRUE;
			effectItem.second = graphics;
		}
	}
	
	@Override
	protected final void onSubtitle(final int entityCode, final String text, final int fontSize, final int backgroundColor) {
		this.view.getRenderer().dispatchOrQueue(entityCode, text, fontSize, backgroundColor);
	}
	
	@Override
	@SneakyThrows
	protected final void queueAudio(final int offset, final long playTime, final Track node, final FrameBuffer frame) {
		// Late audio is dropped, not played out of time; a paused track's is the one a seek asked
		// for, passed on at once. One whose track was paused while it waited for its time waits,
		// parked like a paused grab, for Play and then for its time again; it is dropped when a
		// seek read the track meanwhile (that read replaced the frame's subtitle). One whose wait a
		// seek ended while playing is dropped too: the track reads the target's cue next.
		final boolean paused = node.isPaused();
		final Object subtitle = frame.subtitle;
		boolean late = false;
		while (!paused && !(late = this.waitForNode(node, playTime)) && node.isPaused()) {
			node.waiting = true;
			while (node.isPaused() && node.playing && frame.subtitle == subtitle) Thread.sleep(2);
			node.waiting = false;
			if (frame.subtitle != subtitle) return;
		}
		if (late && !paused || node.isPaused() != paused || node.pendingSeek >= 0) {
			return;
		}
		final ContainerNode graphics = this.view.getRenderer();
		if (1 == node.input.getMaxSize()) {
			if (node.input.getPosition() == 0) {
				graphics.seek(0);
				return;
			}
			node.input.decodeObject(frame.subtitle, frame.extra, graphics.getX());
			graphics.mixer.setAudio(node.input.createReader());
			graphics.seek(node.input.getPosition());
		} else {
			// In modes other than 1, the frame bytes are decoded as UTF-8 text and passed on.
			graphics.updateChild(offset, new String(frame.subtitle.array(), "UTF-8"), playTime, node.input);
		}
	}
	
	@Override
	protected final int getOffset() {
		// Requires an audio buffer. With no buffer this throws.
		return this.audioBuffer.grid.length;
	}
	
	@Override
	protected final long getClock() {
		// Wall time since playbackTime, scaled by speed: 1500 ms elapsed at speed 2 reads 3000.
		return (long)((System.currentTimeMillis() - this.playbackTime) * this.playbackSpeed);
	}
	
	public final void setPlaybackSpeed(final float playbackSpeed, final boolean mute) {
		if (mute) {
			// Muted changes keep the clock reading continuous. A clock of 3000 at new speed 1.5
			// sets playbackTime to now - 2000, which reads 3000 again.
			final long p = (long)(this.getClock() / playbackSpeed);
			this.playbackTime = System.currentTimeMillis() - p;
		} else {
			// Rescales the stored value by old/new speed, truncating twice.
			this.playbackTime = (long)((long)(this.playbackTime * this.playbackSpeed) / playbackSpeed);
		}
		this.playbackSpeed = playbackSpeed;
	}
	
	final void syncClock(final long targetMs) {
		// The counter resets when it passes 10, so the timeline moves on every 11th call and the
		// byte never overflows.
		this.frameCounter++;
		if (this.frameCounter > 10) {
			this.frameCounter = 0;
			this.view.getController().getBottomLayer().setValue(targetMs, 0, true, true);
		}
	}
	
	@Override
	public final void dispatch(final int ignored, final Object packet, final Object autoLock) {
		final float[][] pcmBuffer = (float[][])packet;
		final WeightedBuffer autoSync = (WeightedBuffer)autoLock;
		try {
			final long playPos = autoSync.version;
			// Sleeps until the buffer's position is due on the clock. Audio that is already late
			// is written at once.
			final long waitTime = playPos - this.getClock();
			if (waitTime > 0) {
				Thread.sleep(waitTime);
			}
			this.syncClock(playPos);
			if (this.renderEnabled) {
				this.audioPlayer.write(pcmBuffer);
			}
		} catch (InterruptedException e) {
			// Being interrupted, or any write failure, stops the whole player.
			this.stop();
		} catch (Exception e) {
			BaseLogger.log((byte) 4, e);
			this.stop();
		}
	}
}
