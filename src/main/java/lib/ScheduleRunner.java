package lib;

import java.io.IOException;
import java.util.Map;

/**
 * Service thread that starts and stops scheduled items against the player's clock. Between checks
 * it waits on monitor, which wakeUp can interrupt early.
 */
public final class ScheduleRunner extends ServiceThread
{
	final Player listener;
	final ObjectMap monitor = new ObjectMap();
	final ObjectMap entries = new ObjectMap();
	private long waitMillis = 10L;

	/**
	 * Returns a 256-channel copy when the image has another channel count or is premultiplied with
	 * transparency. When a copy is made the input is released, so callers must use only the
	 * returned buffer.
	 */
	public static PixelBuffer toArgb(PixelBuffer image)
	{
		if (image.getChannels() != 256 ||
				(image.isPremultiplied() && !image.isOpaque()))
		{
			PixelBuffer copy = PixelBuffer.copyOf(image, 256, true);
			image.release();
			return copy;
		}
		return image;
	}

	ScheduleRunner(Player listener)
	{
		this.listener = listener;
	}

	public Integer lookupIndex(ScheduledItem range)
	{
		Pair film;
		if ((film = (Pair) entries.lookup(range)) != null)
		 return (Integer) film.first;
		return null;
	}

	public boolean hasPending()
	{
		return this.monitor.isEmpty();
	}

	/**
	 * The old buffer is released before it is replaced, so state owns exactly one buffer.
	 * Resetting waitMillis to 10 makes the run loop poll again soon.
	 */
	void resetState(ScheduledItem range, Nonuple state)
	{
		((JsonList) state.overlays).reversed();
		if (state.buffer != null)
		 ((PixelBuffer) state.buffer).release();
		state.buffer = toArgb(((PlainItem) range).getImage());
		state.codecId = 0;
		state.marginX = 0;
		state.marginY = 0;
		state.rectOffset = 0;
		state.rectWidth = 0;
		state.rectHeight = 0;
		state.rectMode = 0;
		waitMillis = 10;
	}

	/**
	 * Lets run() recompute its wait at once after entries change, instead of sleeping up to 60 s.
	 */
	void wakeUp()
	{
		synchronized (monitor)
		{
			monitor.notifyAll();
		}
	}

	/**
	 * The destination rectangle is the source size shifted by the margins. For example, marginX 5
	 * and width 100 give x from 5 to 105. The item is then marked inactive through onStop.
	 */
	void render(Player listener, ScheduledItem range, int channel, OrderedPair film, Nonuple state)
	{
		int width = ((PixelBuffer) state.buffer).getWidth();
		int height = ((PixelBuffer) state.buffer).getHeight();
		listener.onRender(range, channel, 0, 0, width, height,
				(Integer) state.marginX, (Integer) state.marginY,
				(Integer) state.marginX + width,
				(Integer) state.marginY + height,
				(Integer) state.rectOffset, (Integer) state.rectWidth,
				(Integer) state.rectHeight, (Integer) state.rectMode, 1.0,
				(PixelBuffer) state.buffer, (Integer) state.codecId,
				(JsonList) state.overlays);
		listener.applyOverlay((PixelBuffer) state.buffer, channel);
		setActive(range, film, false);
	}

	/**
	 * Codec options are applied in a separate first pass, so every FilterView below places with
	 * the final codecId whatever its position in the list.
	 */
	static void applyOps(CellGrid decorations, Nonuple pending)
	{
		for (Effect spot : decorations.asIterable())
		 if (spot instanceof CodecOption)
		  pending.codecId = ((CodecOption) spot).codecId;
		for (Effect spot1 : decorations.asIterable())
		 if (spot1 instanceof SizedFilter)
		 {
		  SizedFilter cover = (SizedFilter) spot1;
		  PixelBuffer image = (PixelBuffer) pending.buffer;
		  pending.buffer = Compositor.crop(image, cover.left, cover.top,
				  cover.width, cover.height);
		  image.release();
		 } else if (spot1 instanceof FilterView)
		 {
		  OffsetParams request = (FilterView) spot1;
		  pending.marginX = request.marginX;
		  pending.marginY = request.marginY;
		  PixelBuffer scaled = (PixelBuffer) pending.buffer;
		  // Placing only when the target size differs avoids a copy when the buffer already has
		  // that size.
		  if (request.offsetX != scaled.getWidth() ||
		   request.offsetY != scaled.getHeight())
		  {
		   pending.buffer = Compositor.place(scaled, (Integer) pending.codecId,
				   request.offsetX, request.offsetY);
		   scaled.release();
		  }
		 } else if (spot1 instanceof RectScaleFilter)
		 {
		  RectOptions rect = (RectScaleFilter) spot1;
		  pending.rectOffset = rect.offset;
		  pending.rectWidth = rect.width;
		  pending.rectHeight = rect.height;
		  pending.rectMode = rect.mode;
		 } else if (spot1 instanceof BlendFilter)
		 {
		  PixelBuffer sprite = (PixelBuffer) pending.buffer;
		  pending.buffer = spot1.process(0L, 0L, sprite, 0, 0,
				  new int[] {0, 0, sprite.getWidth(), sprite.getHeight(), 0, 0,
					  sprite.getWidth(), sprite.getHeight(),
					  sprite.getWidth(), sprite.getHeight(), 0, 0, 0, 0});
		 } else if (spot1.isActiveFor(118))
		 ((JsonList) pending.overlays).add(Effect.copy(spot1));
	}

	/**
	 * The listener is notified before the flag is recorded.
	 */
	private void setActive(ScheduledItem range, OrderedPair film, boolean active)
	{
		if (active)
		 listener.onStart(range, (Integer) film.index);
		else
		 listener.onStop(range, (Integer) film.index);
		film.active = active;
	}

	@Override
	public void run()
	{
		try
		{
			ScheduleRunner self = this;
			// Each entry is rendered once before scheduling starts.
			for (Map.Entry entry : self.entries.values())
			{
				self.render(self.listener, (ScheduledItem) entry.getKey(), (Integer) ((OrderedPair) entry.getValue()).index, (OrderedPair) entry.getValue(), (Nonuple) self.monitor.lookup((Integer) ((OrderedPair) entry.getValue()).index));
			}
			while (isRunning())
			{
				long clock = listener.getClock();
				// Scheduling runs only while the clock is at most 86,400,000 ms (24 h). Otherwise
				// the loop polls every 10 ms.
				if (clock <= 86400000L)
				{
					// The wait starts at 60 s and each entry lowers it to its next boundary. For
					// example, start 5000 and clock 3000 give a wait of 2000.
					waitMillis = 60000L;
					for (Map.Entry entry : entries.values())
					{
						ScheduledItem label = (ScheduledItem) entry.getKey();
						long untilStart = label.startTime - clock;
						long untilEnd = label.getEndTime() - clock;
						// An item is active on [start, end). At untilEnd == 0 it is stopped.
						if (untilStart <= 0 && untilEnd > 0)
						{
							if (!(Boolean) ((OrderedPair) entry.getValue()).active)
							{
								setActive(label, (OrderedPair) entry.getValue(), true);
								((OrderedPair) entry.getValue()).active = Boolean.TRUE;
							}
							waitMillis = MathUtil.min(untilEnd, waitMillis);
						} else
						{
							if ((Boolean) ((OrderedPair) entry.getValue()).active)
							{
								setActive(label, (OrderedPair) entry.getValue(), false);
								((OrderedPair) entry.getValue()).active = Boolean.FALSE;
							}
							if (untilStart > 0)
							 waitMillis = MathUtil.min(untilStart, waitMillis);
							else if (untilEnd < 0)
							 waitMillis = MathUtil.min(-untilEnd, waitMillis);
						}
					}
				} else
				 waitMillis = 10L;
				synchronized (monitor)
				{
					// Every value chosen above is positive, so this never becomes an unbounded
					// wait(0).
					monitor.wait(waitMillis);
				}
			}
		} catch (InterruptedException ignored)
		{
		} catch (IOException plaintext)
		{
			Logger.log((byte) 4, plaintext);
		}
	}

	@Override
	public String threadName()
	{
		return getClass().getSimpleName();
	}
}
