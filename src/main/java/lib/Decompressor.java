package lib;

import java.io.InputStream;
import java.util.zip.DataFormatException;

/**
 * The counterpart of Compressor: decodes whole blocks, or wraps a source in a decoding stream.
 */
public interface Decompressor {
	public InputStream openStream(StreamAdapter source);
	public int decompress(byte[] source, int sourceLength, byte[] destination) throws DataFormatException;
	public Decompressor reset();
	public void close();
}
