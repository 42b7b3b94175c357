/*
 * Raw (nowrap) inflater used in two ways. decompress fills a caller buffer from a whole block
 * using one shared Inflater. openStream wraps a source in an InflaterInputStream that has its own
 * Inflater, which is ended when the stream closes. reset prepares the shared Inflater for the next
 * block, and close ends it.
 */
package lib;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public final class InflateDecompressor implements Decompressor{
	private final Inflater inflater;
	
	public InflateDecompressor(){
		inflater = new Inflater(true);
	}

	@Override public final InputStream openStream(StreamAdapter source){
		// A fresh Inflater per stream keeps streams independent of the shared one; close ends it
		// even if super.close throws.
		return new InflaterInputStream(source, new Inflater(true)){
			@Override public void close() throws IOException{
				try{
					super.close();
				}finally{
					inf.end();
				}
			}
		};
	}

	@Override public final void close(){
		inflater.end();
	}

	@Override public final int decompress(byte[] input, int inputSize, byte[] output) throws DataFormatException{
		inflater.setInput(input, 0, inputSize);
		
		int diff = 0, lenp, lenq = output.length;
		
		while(true){
			// When a call produces nothing: a finished stream returns the total written; a full
			// output buffer throws IndexOutOfBoundsException; missing input or a missing
			// dictionary throws DataFormatException; otherwise the loop tries again.
			if((lenp = inflater.inflate(output, diff, lenq)) == 0){
				if(inflater.finished()) return diff;
				if(lenq == 0) throw new IndexOutOfBoundsException();
				if(inflater.needsInput() || inflater.needsDictionary()) throw new DataFormatException("incomplete deflate data");
			}
			diff += lenp;
			lenq -= lenp;
		}
	}

	@Override public final Decompressor reset(){
		final InflateDecompressor self = this;
		// The shared Inflater must be reset before the next block is passed to decompress.
		inflater.reset();
		return self;
	}
}
