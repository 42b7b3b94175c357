/*
 * Defers mixing until flush, so each output channel can be normalized by the total weight aimed at
 * it.
 */
package lib;

import java.util.Arrays;

public final class WeightedBufferImpl extends WeightedBuffer {
	private final ObjectList pairs = new ObjectList();
	private final float[] sums;
	
	public WeightedBufferImpl(int floors, int width) {
		super(floors, width);
		this.sums = new float[floors];
	}
	protected final void flush(float[][] dst) {
		float[] sums = this.sums;
		ObjectList pairs = this.pairs;
		Arrays.fill(sums, 0.0F);
		// sums[c] collects every pair's weight for output channel c.
		for (int i = pairs.size(); --i >= 0;) addInto(sums, (IntObjectMap) ((Pair) pairs.get(i)).second);
		for (int i = 0, s = pairs.size(); i < s; i++) {
			Pair pair = (Pair) pairs.get(i);
			IntObjectMap weights = (IntObjectMap) pair.second;
			// Weights are divided in place, e.g. two sources weighted 1 on channel 0 each become
			// 0.5.
			normalize(weights, weights, sums);
			accumulate((float[][]) pair.first, weights, dst);
		}
		pairs.reversed();
		super.flush(dst);
	}
	protected final void record(float[][] dst, IntObjectMap weights, float[][] master) {
		// Only queues the source; grid is left untouched until flush.
		pairs.add(new Pair(dst, weights));
	}

}
