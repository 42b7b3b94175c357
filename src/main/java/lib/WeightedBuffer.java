package lib;

import java.util.Arrays;

/**
 * In pending, 0 marks a source still owed for the current version, 1 one already recorded and 2
 * one already ahead. When no 0 remains, the grid flushes.
 */
public class WeightedBuffer {
	public final float[][] grid;
	public final IntObjectMap pending = new IntObjectMap();
	public volatile long version = 0L;
	private Listener listener;
	private Object ctx;
	
	/**
	 * Accumulate contributions from an IntObjectMap pair map (weights) into an output array.
	 *
	 * @param in The input data array
	 * @param weights The nested map of index -> { channel index : weight }
	 * @param out The output accumulation array
	 */
	public static void accumulate(float[][] in, IntObjectMap weights, float[][] out) {
		// Adds in[key] times each weight into out[channel]; out rows must be at least as long as
		// the source row.
		int i = weights.size;
		while (--i >= 0) {
			final float[] sample = in[weights.keys[i]];
			final int len = sample.length;
			final IntObjectMap grid1 = (IntObjectMap) weights.values[i];
			for (int j = grid1.size; --j >= 0;) {
				final float[] sums0 = out[grid1.keys[j]];
				final float weight = ((Float) grid1.values[j]).floatValue();
				for (int k = 0; k < len; k++) sums0[k] += sample[k] * weight;
			}
		}
	}
	/**
	 * Adds the weights of the nested map into a flat array indexed by channel.
	 *
	 * @param in The accumulation array indexed by channel
	 * @param weights The nested map of index -> { channel : weight }
	 */
	public static void addInto(float[] in, IntObjectMap weights) {
		// Per-channel weight totals. For example, weights 1.0 and 0.5 on channel 0 add 1.5 to
		// in[0].
		for (int i = weights.size; --i >= 0;) {
			for (int j = ((IntObjectMap) weights.values[i]).size; --j >= 0;) {
				in[((IntObjectMap) weights.values[i]).keys[j]] += ((Float) ((IntObjectMap) weights.values[i]).values[j]).floatValue();
			}
		}
	}
	/**
	 * Divides each weight in the nested map {@code active} by the divisor
	 * of its channel, then stores the result into {@code target}.
	 *
	 * <p>Structure:
	 * <pre>
	 * active : [index0][channel0 -> weight0, channel1 -> weight1, ...]
	 *          [index1][channel0 -> weight0, channel1 -> weight1, ...]
	 * target : same structure as {@code active}
	 * div    : divisor array indexed by channel
	 * </pre>
	 *
	 * @param active Nested IntObjectMap: index : { channel : weight }
	 * @param target Output nested IntObjectMap with same keys as {@code active}
	 * @param div Divisor array indexed by channel value
	 */
	public static void normalize(IntObjectMap active, IntObjectMap target, float[] div) {
		// Writes by position, not by key, so target must hold its entries in the same order as
		// active. A zero divisor yields infinity or NaN.
		for (int i = active.size; --i >= 0;) {
			for (int j = ((IntObjectMap) active.values[i]).size; --j >= 0;) {
				((IntObjectMap) target.values[i]).values[j] = Float.valueOf(((Float) ((IntObjectMap) active.values[i]).values[j]).floatValue() / div[((IntObjectMap) active.values[i]).keys[j]]);
			}
		}
	}
	/**
	 * Builds a default audio channel weight matrix mapping each of the first {@code inChCount}
	 * output channels to the input channel of the same index with a given weight scale.
	 *
	 * @param outChCount Number of output channels
	 * @param inChCount Number of input channels
	 * @param scale Weight magnitude
	 * @return Weight matrix
	 */
	public static IntObjectMap buildWeights(int outChCount, int inChCount, float scale) {
		// Outputs past inChCount get an empty map and stay silent. For example, 8 from 6 leaves
		// outputs 6 and 7 empty.
		IntObjectMap weights = new IntObjectMap(MathUtil.max(8, outChCount));
		int cb = MathUtil.max(8, inChCount);
		for (int i = outChCount; --i >= 0;) {
			if (i < inChCount) {
				DataUtil.putIntoNestedObject(weights, i, cb, i, Float.valueOf(scale));
				continue;
			}
			weights.set(i, new IntObjectMap(cb));
		}
		return weights;
	}
	private static void setWeight(IntObjectMap weights, int outputChannel, int inputChannel, float weight) {
		DataUtil.putIntoNestedObject(weights, outputChannel, 8, inputChannel, Float.valueOf(weight));
	}
	/**
	 * Creates a speaker weight map
	 *
	 * @param outChCount Number of output channels
	 * @param inChCount Number of input channels
	 * @param scale Weight magnitude
	 * @return Weight map
	 */
	public static IntObjectMap makeWeights(int outChCount, int inChCount, float scale) {
		// Unlisted layouts pair equal indices. From 2 inputs, input 0 feeds outputs 0, 4 and 6,
		// input 1 feeds 1, 5 and 7, and both feed 2 and 3.
		if (outChCount > inChCount) {
			if (outChCount == 8 && inChCount == 6) { 
				IntObjectMap w = buildWeights(8, 6, scale);
				setWeight(w, 6, 0, scale);
				setWeight(w, 7, 1, scale);
				return w;
			}
			if (outChCount == 8 && inChCount == 2) {
				IntObjectMap w = buildWeights(8, 2, scale);
				setWeight(w, 0, 0, scale);
				setWeight(w, 1, 1, scale);
				setWeight(w, 2, 0, scale);
				setWeight(w, 2, 1, scale);
				setWeight(w, 3, 0, scale);
				setWeight(w, 3, 1, scale);
				setWeight(w, 4, 0, scale);
				setWeight(w, 5, 1, scale);
				setWeight(w, 6, 0, scale);
				setWeight(w, 7, 1, scale);
				return w;
			}
			if (outChCount == 6 && inChCount == 2) {
				IntObjectMap w = buildWeights(6, 2, scale);
				setWeight(w, 0, 0, scale);
				setWeight(w, 1, 1, scale);
				setWeight(w, 2, 0, scale);
				setWeight(w, 2, 1, scale);
				setWeight(w, 3, 0, scale);
				setWeight(w, 3, 1, scale);
				setWeight(w, 4, 0, scale);
				setWeight(w, 5, 1, scale);
				return w;
			}
		} else if (outChCount == 1) {
			// The mono output sums at most the first four inputs, each at full scale.
			int inChCount0 = MathUtil.min(4, inChCount);
			IntObjectMap weights = buildWeights(outChCount, inChCount0, scale);
			for (int i = 1; i < inChCount0; i++) {
				setWeight(weights, 0, i, scale);
			}
			return weights;
		}
		return buildWeights(outChCount, inChCount, scale);
	}

	public WeightedBuffer(int floors, int width) {
		// Each floor stores width / 1000 floats, for example 48 for 48000; columns() multiplies
		// back.
		if (width % 1000 != 0) throw new IllegalArgumentException();
		this.grid = new float[floors][width / 1000];
	}
	public final int columns() {
		return grid[0].length * 1000;
	}
	public final boolean allNegative() {
		for (int i = 0, s = pending.size; i < s; i++) if (((Byte) pending.values[i]).byteValue() >= 0) return false;
		return true;
	}
	/**
	 * @return true if no pending entry is 0, i.e. ready to flush
	 */
	private boolean allNonZero() {
		for (int i = 0, s = pending.size; i < s; i++) if (((Byte) pending.values[i]).byteValue() == 0) return false;
		return true;
	}
	public final void setListener(Listener listener, Object ctx) {
		this.listener = listener;
		this.ctx = ctx;
	}
	
	/**
	 * The listener sees the grid before it is zeroed. Entries 1 and 2 return to 0, so every source
	 * must commit again; negative entries stay.
	 */
	protected void flush(float[][] master) {
		if (listener != null) listener.dispatch(0, master, ctx);
		for (int i = pending.size; --i >= 0;) {
			if (((Byte) pending.values[i]).byteValue() > (byte) 0) pending.values[i] = (byte) 0;
		}
		for (int len = master.length; --len >= 0;) {
			Arrays.fill(master[len], 0.0F);
		}
		++version;
		// Callers must hold the pending monitor, as tryCommit does.
		pending.notifyAll();
	}
	
	protected void record(float[][] dst, IntObjectMap weights, float[][] master) {
		accumulate(dst, weights, master);
	}
	/**
	 * Records the samples of one source, or marks it as waiting when the given version is ahead.
	 * 
	 * @param key key per subject
	 * @param version version of the samples
	 * @param ctx samples per channel
	 * @param weights channel weights
	 * @return true if the given version is ahead of the current one
	 */
	public final boolean tryCommit(int key, long version, float[][] ctx, IntObjectMap weights) {
		synchronized (pending) {
			boolean c;
			// A source that is ahead flushes if no source is still owed. Otherwise it waits up to
			// one second, and the wait releases the lock so others can commit.
			if (c = (version > this.version)) {
				pending.set(key, Byte.valueOf((byte) 2));
				if (allNonZero()) {
					flush(this.grid);
					return true;
				}
				try {
					pending.wait(1000L);
				} catch (InterruptedException e) {
					throw sneakyThrow(e);
				}
			} else {
				// A source already recorded for this version is not mixed twice.
				if (((Byte) pending.get(key)).byteValue() == (byte) 1) return false;
				record(ctx, weights, this.grid);
				pending.set(key, Byte.valueOf((byte) 1));
				if (allNonZero()) flush(this.grid);
			}
			return c;
		}
	}

	/**
	 * Rethrows a checked exception without declaring it; the return type lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
