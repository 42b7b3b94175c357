/*
 * Abstract byte input built on read(). The array and skip forms go through it. By default mark
 * does nothing and reset fails.
 */
package lib;

import java.io.IOException;

public abstract class ByteSource {
	
	
	
	
	public abstract int read();
	
	
	public abstract void close();
	
	
	public int available() {return 0;}
	
	
	public boolean markSupported() {return false;}
	
	
	public void mark(int readLimit) {}
	
	
	public void reset() {
		try {
			// reset always fails with an IOException, thrown undeclared through rethrow.
			throw new IOException();
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}
	
	
	public int read(byte[] buffer, int offset, int length) {
		if (length <= 0) return 0;
		
		int     result;
		// A negative value comes back only when the very first read fails. After that the loop
		// stops at the first negative value and returns how many bytes were stored, so input that
		// ends part-way gives a short count.
		if ((result = read()) < 0) return result;
		
		buffer[offset] = (byte) result;
		
		int i = 1;
		++offset;
		while (i < length && (result = read()) >= 0) {
			buffer[offset] = (byte) result;
			++offset;
			++i;
		}
		return i;
	}
	
	
	public byte[] readFully(byte[] buffer, int offset, int length) {
		StreamUtils.readSourceBlock(this, buffer, offset, length, true);
		return buffer;
	}
	
	
	public long skip(long n) {
		int remaining = (int) MathUtil.min(n, Integer.MAX_VALUE);
		// Copies through a scratch buffer of at most 1024 bytes. The result is the request, capped
		// at Integer.MAX_VALUE, minus whatever end of input left unskipped.
		byte[] buffer  = new byte[MathUtil.min(0x400, remaining)];
		while (remaining > 0) {
			int read = read(buffer, 0, MathUtil.min(buffer.length, remaining));
			if (read < 0) break;
			remaining -= read;
		}
		return (int) MathUtil.min(n, Integer.MAX_VALUE) - remaining;
	}
	
	
	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
	
	
}
