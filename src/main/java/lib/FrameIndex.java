package lib;

/**
 * One bin of one channel of a histogram: the key of an edited count, and the row its edge points
 * to.
 */
public final class FrameIndex {
	public final int channel;
	private final int bin;

	public FrameIndex(int channel, int bin) {
		this.channel = channel;
		this.bin = bin;
	}

	public int getBin() {
		return bin;
	}
}
