package lib;

/**
 * A small xorshift generator: cheap, unsynchronized, one per worker thread.
 */
public final class XorShift {
	private int state;

	public XorShift() {
		// The seed must not be 0, or the generator would stay at 0.
		state = (int) (System.nanoTime() ^ System.identityHashCode(this)) | 1;
	}

	/** Returns the next 32 random bits. */
	public int next() {
		int x = state;
		x ^= x << 13;
		x ^= x >>> 17;
		x ^= x << 5;
		return state = x;
	}

	/** Returns a value in [0, bound); 0 when bound is 0. */
	public int nextBounded(int bound) {
		return (int) (((next() & 0xFFFFFFFFL) * bound) >>> 32);
	}

	/** Returns a value in [min, max]. */
	public int nextRange(int min, int max) {
		return min + nextBounded(max - min + 1);
	}
}
