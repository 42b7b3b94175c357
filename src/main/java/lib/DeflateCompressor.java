/*
 * Compresses a whole byte block at once with a raw Deflater (nowrap true, so no zlib header or
 * checksum). Level and strategy are kept in fields so copy can build an equivalent compressor.
 * reset makes the same Deflater usable for the next block, and close releases its native
 * resources.
 */
package lib;

import java.util.zip.Deflater;

public final class DeflateCompressor implements Compressor{
	private final Deflater deflater;
	private int strategy, level;
	
	public DeflateCompressor(){
		deflater = new Deflater(level = Deflater.DEFAULT_COMPRESSION, true);
	}

	public final DeflateCompressor setLevel(int level){
		deflater.setLevel(this.level = level);
		return this;
	}

	public final DeflateCompressor setStrategy(int strategy){
		deflater.setStrategy(this.strategy = strategy);
		return this;
	}

	@Override public final long maxCompressedLength(int inputSize){
		// Upper bound on compressed size; for 65536 input bytes it gives 65536 + 16 + 4 + 0 + 13 =
		// 65569.
		return (long)inputSize + (inputSize >> 12) + (inputSize >> 14) + (inputSize >> 25) + 13;
	}

	@Override public final int compress(byte[] input, int inputSize, byte[] output){		
		deflater.setInput(input, 0, inputSize);
		// finish marks the input as complete so the Deflater emits the final block.
		deflater.finish();

		int diff, lenp, lenq;

		// Keeps deflating into the unused tail of output until a call writes nothing and the
		// stream is finished; output is expected to be sized with maxCompressedLength. The result
		// is the total bytes written.
		for(diff = 0, lenp = 0, lenq = output.length; (lenp = deflater.deflate(output, diff, lenq)) != 0 || !deflater.finished(); diff += lenp, lenq -= lenp);

		return diff;
	}

	@Override public final void close(){
		deflater.end();
	}

	@Override public final Compressor copy(){
		final DeflateCompressor self = this;
		DeflateCompressor copy;
		(copy = new DeflateCompressor()).setLevel(self.level);
		copy.setStrategy(self.strategy);
		return copy;
	}

	@Override public final Compressor reset(){
		final DeflateCompressor self = this;
		// A finished Deflater must be reset before it accepts input for another block.
		deflater.reset();
		return self;
	}
}
