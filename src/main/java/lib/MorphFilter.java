/*
 * Adds random jitter (mode 1) or random noise (mode 2) to a bitmap's pixels, over the whole image
 * or a given region.
 */
package lib;

public class MorphFilter extends ParamSerializer {
	/**
	 * One XorShift generator per processor, created once and reused on every call.
	 */
	private final XorShift[] buffers;
	public MorphFilter() {
		this.buffers = new XorShift[CpuInfo.processorCount];
		for (int i = this.buffers.length; --i >= 0;) this.buffers[i] = new XorShift();
	}

	@Override
	public final BitmapFactory process(long progress, long total, BitmapFactory source, int animId, int id, int[] dimens) {
		final int[] data = source.toPixels(null, true);
		// Without dimens the whole bitmap is covered; otherwise animId and id act as the origin
		// and dimens[8] and dimens[9] as the region size.
		if (dimens == null) switch (super.colorMode) {
		case 1:
			SpanShader.addRandomJitter(data, source.width(), 0, 0, source.width(), source.height(), this.maxBytes, this.strength, this.buffers);
		break;
		case 2:
			SpanShader.addRandomNoise(data, source.width(), 0, 0, source.width(), source.height(), this.maxBytes, this.strength, this.colorSpace, this.buffers);
		break;
		default:
			// For an unknown mode, the message shows colorSpace in hex, not the mode.
			throw new IllegalArgumentException(Integer.toHexString(this.colorSpace));
		} else switch (super.colorMode) {
		case 1:
			SpanShader.addRandomJitter(data, source.width(), animId, id, dimens[8], dimens[9], this.maxBytes, this.strength, this.buffers);
		break;
		case 2:
			SpanShader.addRandomNoise(data, source.width(), animId, id, dimens[8], dimens[9], this.maxBytes, this.strength, this.colorSpace, this.buffers);
		break;
		default:
			throw new IllegalArgumentException(Integer.toHexString(this.colorSpace));
		}
		// Pixels are written back only when the source is not animated; the source object itself
		// is always returned.
		if (!source.isAnimated()) source.fromArray(data);
		return source;
	}
}
