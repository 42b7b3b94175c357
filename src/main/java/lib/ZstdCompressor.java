/*
 * Compresses byte arrays with one reusable zstd context, which the instance initializer sets to
 * level 3 without checksums. compress writes into target from offset 0 and returns the compressed
 * size, while maxCompressedLength gives the capacity target needs for a given input. copy returns
 * a fresh compressor with those defaults, not with any level set through setLevel.
 */
package lib;

import com.github.luben.zstd.Zstd;
import com.github.luben.zstd.ZstdCompressCtx;

public final class ZstdCompressor implements Compressor {
	private final ZstdCompressCtx compressor = new ZstdCompressCtx();

	{
		compressor.setLevel(3);
		compressor.setChecksum(false);
	}

	@Override
	final public Compressor copy() {
		return new ZstdCompressor();
	}

	@Override
	final public Compressor reset() {
		compressor.reset();
		return this;
	}

	public ZstdCompressor setLevel(int level) {
		compressor.setLevel(level);
		return this;
	}

	@Override
	final public void close() {
		compressor.close();
	}

	@Override
	final public long maxCompressedLength(int length) {
		return Zstd.compressBound(length);
	}

	@Override
	final public int compress(byte[] src, int amount, byte[] target) {
		return compressor.compressByteArray(target, 0, target.length, src, 0, amount);
	}

}
