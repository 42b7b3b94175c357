/*
 * Decompresses zstd data either as a stream wrapped around a StreamAdapter or in a single call
 * into a byte array through a reusable context. decompress fills target from offset 0 using the
 * first count bytes of source and returns the number of bytes written. The stream path builds its
 * own ZstdInputStream and leaves the shared context unused.
 */
package lib;

import com.github.luben.zstd.ZstdDecompressCtx;
import com.github.luben.zstd.ZstdInputStream;

import java.io.InputStream;

import lombok.SneakyThrows;

public final class ZstdDecompressor implements Decompressor {
	private final ZstdDecompressCtx decompressor = new ZstdDecompressCtx();

	@Override
	@SneakyThrows
	final public InputStream openStream(StreamAdapter src) {
		// SneakyThrows lets an IOException from opening the stream escape without being declared.
		return new ZstdInputStream(src);
	}

	@Override
	final public void close() {
		decompressor.close();
	}

	@Override
	final public int decompress(byte[] source, int count, byte[] target) {
		return decompressor.decompressByteArray(target, 0, target.length, source, 0, count);
	}

	@Override
	final public Decompressor reset() {
		decompressor.reset();
		return this;
	}

}
