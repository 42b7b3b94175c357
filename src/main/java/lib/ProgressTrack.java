package lib;

final class ProgressTrack extends SeekablePlayer
	implements Job
{
	private final ClipExporter exporter;
	private final IntObjectMap indexMap;
	final ArrayVector entries;

	private final long startOffset;
	private final long length;

	ProgressTrack(ClipExporter exporter, String name, long offset, long start, long end, int trackIndex, ArrayVector entries, IntObjectMap indexMap)
	{
		super(name, trackIndex);

		this.exporter = exporter;

		this.startOffset = start;
		// Length is the span end - start, e.g. start 1000 and end 5000 give 4000.
		this.length = end - start;

		this.entries = entries;
		this.indexMap = indexMap;

		this.initialize();
		this.setOffset(offset);
	}

	/** Audio is decoded only for a rewindable reader; prepare turns it off otherwise. */
	private void initialize()
	{
		this.markRewindable();
	}

	/** Starts decoding at ms of the source, where the timing of tryCommit begins. */
	final void setStartTime(long ms)
	{
		// seekTo takes the time past the offset; it replaces the seek to 0 that prepare left for
		// the first grab. Decoding starts a second early, so the decoder holds what it needs at ms.
		this.seekTo((ms - 1000L + this.getOffset()) * 1000L);
	}

	public final void execute()
	{
		this.run2();
	}

	public final boolean tryCommit(WeightedBuffer buffer, int index, long position, float[][] samples)
	{
		// Converts position to track-local time, then to time past the offset. With start 1000,
		// offset 200 and position 4500, local is 3500 and remaining is 3300.
		long localPosition = position - this.startOffset;

		long remaining = localPosition - this.getOffset();

		boolean canFill = false;

		// The sound decoded before the start is dropped.
		if(remaining < 0)
			return false;

		// Once remaining reaches length or the timing check fails, the track marks itself done and
		// returns false.
		if(remaining < this.length)
		{
			canFill = this.exporter.updateAndCheckTiming(remaining);
		}

		if(canFill == true)
		{
			// The commit uses localPosition, not the offset-adjusted value.
			return buffer.tryCommit(index, localPosition, samples, this.indexMap);
		}
		else
		{
			this.stop(true);
			return false;
		}
	}

	public final void writeAudio(FrameBuffer frame, long time, int flags)
	{
		int count = this.entries.size();

		for(int i = 0; i < count; ++i)
		{
			Effect effect = (Effect)this.entries.get(i);

			// Effects active at this time receive the frame buffers before the superclass
			// processes the frame.
			if(effect.isInTimeRange(time))
			{
				effect.setBuffers(frame.audio);
			}
		}

		super.writeAudio(frame, time, flags);
	}

	public final boolean acceptsFrame(DecoderOptions source)
	{
		return true;
	}

	/** The end of the source ends the track, where a player would pause, so the export goes on. */
	public final boolean isFinished(DecoderOptions input)
	{
		return true;
	}
}
