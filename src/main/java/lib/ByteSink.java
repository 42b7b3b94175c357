/*
 * Abstract byte output built on write(int); the array forms loop over it one byte at a time unless
 * a subclass overrides them.
 */
package lib;

import java.io.IOException;

public abstract class ByteSink {
	
	
	
	
	public abstract void write(int value);
	
	
	public abstract void flush();
	
	
	public abstract void close();
	
	
	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}
	
	
	public void write(byte[] buffer, int offset, int length) {
		for (int i = offset, l = offset + length; i < l; ++i)
			write(buffer[i]);
	}
	
	
}
