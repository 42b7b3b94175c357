/*
 * Keeps a map of scheduled items, each paired with an index and a shown flag, and a second map
 * from each index to a nine-slot render state; that second map is also the wait lock. run renders
 * every entry once, then loops. While the listener's clock is at most 86400000, it starts items
 * whose window contains the clock, stops those outside it, and waits until the nearest start or
 * end, up to 60 s; otherwise it polls every 10 ms. applyOps turns a list of effects into state
 * slots, which render passes to the listener. wakeUp cuts a wait short.
 */
package lib;

import java.io.IOException;
import java.util.Map;

public final class ScheduleRunner extends ServiceThread
{
	final Player listener;
	final ObjectMap monitor = new ObjectMap();
	final ObjectMap entries = new ObjectMap();
	private long waitMillis = 10L;

	/**
	 * Returns the image unchanged when getChannels is 256 and it is not a loaded image with
	 * transparency. Otherwise it makes a converted copy and releases the original, so callers must
	 * use only the returned image.
	 */
	public static BitmapFactory toArgb(BitmapFactory image)
	{
		if (image.getChannels() != 256 ||
				(image.isLoaded() && !image.isOpaque()))
		{
			BitmapFactory copy = BitmapFactory.copyOf(image, 256, true);
			image.release();
			return copy;
		}
		return image;
	}

	ScheduleRunner(Player listener)
	{
		this.listener = listener;
	}

	/**
	 * Returns the index stored with the item, or null when the item is not scheduled.
	 */
	public Integer lookupIndex(Environment range)
	{
		Pair film;
		if ((film = (Pair) entries.lookup(range)) != null)
		 return (Integer) film.first;
		return null;
	}

	public boolean isEmpty()
	{
		return this.monitor.isEmpty();
	}

	/**
	 * Replaces the image slot with a fresh converted copy of the item's image, releasing the old
	 * one, and zeroes the numeric slots that applyOps fills.
	 */
	void resetState(Environment range, Nonuple state)
	{
		((Chainable) state.first).reversed();
		if (state.second != null)
		 ((BitmapFactory) state.second).release();
		state.second = toArgb(((PlainItem) range).getImage());
		state.third = 0;
		state.fourth = 0;
		state.fifth = 0;
		state.sixth = 0;
		state.seventh = 0;
		state.eighth = 0;
		state.ninth = 0;
		waitMillis = 10;
	}

	/**
	 * Wakes run from its timed wait so it checks the schedule again at once.
	 */
	void wakeUp()
	{
		synchronized (monitor)
		{
			monitor.notifyAll();
		}
	}

	/**
	 * Draws the state image at the offset in slots four and five at its own size. For example, a
	 * 100x50 image at offset 10,20 fills 10,20 to 110,70. Then it applies the overlay and marks
	 * the item stopped.
	 */
	void render(Player listener, Environment range, int channel, OrderedPair film, Nonuple state)
	{
		int width = ((BitmapFactory) state.second).width();
		int height = ((BitmapFactory) state.second).height();
		listener.onRender(range, channel, 0, 0, width, height,
				(Integer) state.fourth, (Integer) state.fifth,
				(Integer) state.fourth + width,
				(Integer) state.fifth + height,
				(Integer) state.sixth, (Integer) state.seventh,
				(Integer) state.eighth, (Integer) state.ninth, 1.0,
				(BitmapFactory) state.second, (Integer) state.third,
				(Chainable) state.first);
		listener.applyOverlay((BitmapFactory) state.second, channel);
		setActive(range, film, false);
	}

	static void applyOps(ArrayVector decorations, Nonuple pending)
	{
		// The first pass sets the codec id from the last CodecOption, so a later resize uses it
		// whatever the list order; the second pass applies the other effects in list order.
		for (Effect spot : (Iterable<Effect>) decorations.asIterable())
		 if (spot instanceof CodecOption)
		  pending.third = ((CodecOption) spot).codecId;
		for (Effect spot1 : (Iterable<Effect>) decorations.asIterable())
		 if (spot1 instanceof SizedFilter)
		 {
		  // Crop and resize release the image they replace.
		  SizedFilter cover = (SizedFilter) spot1;
		  BitmapFactory image = (BitmapFactory) pending.second;
		  pending.second = ImageScaler.crop(image, cover.left, cover.top,
				  cover.width, cover.height);
		  image.release();
		 } else if (spot1 instanceof FilterView)
		 {
		  OffsetParams request = (FilterView) spot1;
		  pending.fourth = request.marginX;
		  pending.fifth = request.marginY;
		  BitmapFactory scaled = (BitmapFactory) pending.second;
		  // Resizes only when the requested size differs from the current one; margins are stored
		  // either way.
		  if (request.offsetX != scaled.width() ||
		   request.offsetY != scaled.height())
		  {
		   pending.second = ImageScaler.resize(scaled, (Integer) pending.third,
				   request.offsetX, request.offsetY);
		   scaled.release();
		  }
		 } else if (spot1 instanceof RotateEffect)
		 {
		  RotateEffect rect = (RotateEffect) spot1;
		  pending.sixth = rect.angle;
		  pending.seventh = rect.pivotX;
		  pending.eighth = rect.pivotY;
		  pending.ninth = rect.flip;
		 } else if (spot1 instanceof BlendFilter)
		 {
		  BitmapFactory sprite = (BitmapFactory) pending.second;
		  // The blend output replaces the image slot, with a region array covering the whole
		  // sprite at the origin.
		  pending.second = spot1.process(0L, 0L, sprite, 0, 0,
				  new int[] {0, 0, sprite.width(), sprite.height(), 0, 0,
					  sprite.width(), sprite.height(),
					  sprite.width(), sprite.height(), 0, 0, 0, 0});
		 } else if (spot1.isActiveFor(118))
		 ((Chainable) pending.first).add(Effect.copy(spot1));
	}

	/**
	 * Notifies start or stop with the item's index and records the flag in the pair.
	 */
	private void setActive(Environment range, OrderedPair film, boolean active)
	{
		if (active)
		 listener.onStart(range, (Integer) film.first);
		else
		 listener.onStop(range, (Integer) film.first);
		film.second = active;
	}

	@Override
	public void run()
	{
		try
		{
			ScheduleRunner self = this;
			// Renders each entry once before scheduling, using the state stored under its index.
			for (Map.Entry entry : (Iterable<Map.Entry>) self.entries.entrySet())
			{
				self.render(self.listener, (Environment) entry.getKey(), (Integer) ((OrderedPair) entry.getValue()).first, (OrderedPair) entry.getValue(), (Nonuple) self.monitor.lookup((Integer) ((OrderedPair) entry.getValue()).first));
			}
			while (isRunning())
			{
				long clock = listener.getClock();
				// Beyond 86400000 the schedule is not evaluated and the loop just polls every 10
				// ms.
				if (clock <= 86400000L)
				{
					waitMillis = 60000L;
					for (Map.Entry entry : (Iterable<Map.Entry>) entries.entrySet())
					{
						Environment label = (Environment) entry.getKey();
						// With clock 5000, start 8000 and end 9000, untilStart is 3000, so the
						// item stays stopped and the wait becomes min(3000, 60000).
						long untilStart = label.startTime - clock;
						long untilEnd = label.getEndTime() - clock;
						// An item is shown while start <= clock < end.
						if (untilStart <= 0 && untilEnd > 0)
						{
							if (!(Boolean) ((OrderedPair) entry.getValue()).second)
							{
								setActive(label, (OrderedPair) entry.getValue(), true);
								((OrderedPair) entry.getValue()).second = Boolean.TRUE;
							}
							waitMillis = MathUtil.min(untilEnd, waitMillis);
						} else
						{
							if ((Boolean) ((OrderedPair) entry.getValue()).second)
							{
								setActive(label, (OrderedPair) entry.getValue(), false);
								((OrderedPair) entry.getValue()).second = Boolean.FALSE;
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
					monitor.wait(waitMillis);
				}
			}
		} catch (InterruptedException ignored)
		{
		} catch (Exception plaintext)
		{
			// An IOException arrives here undeclared (thrown sneakily by the decoders).
			if (!(plaintext instanceof IOException)) throw plaintext;
			BaseLogger.log((byte) 4, plaintext);
		}
	}

	@Override
	public String threadName()
	{
		return getClass().getSimpleName();
	}
}
