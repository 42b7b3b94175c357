/*
 * Writer that collects characters in a TextBuffer; close and flush do nothing, and toString
 * returns the text written so far.
 */
package lib;

import java.io.Writer;

public final class CharWriter extends Writer {
	
	
	
	
	private final TextBuffer buffer = new TextBuffer();
	
	
	
	
	@Override
	public final void close() {}
	
	
	
	
	@Override
	public final void flush() {}
	
	
	
	@Override
	public final void write(int c) {
		// The cast keeps only the low 16 bits of c.
		buffer.appendRepeated((char) c, 1);
	}
	
	
	
	
	@Override
	public final void write(char[] cbuf, int off, int len) {
		buffer.appendCharRange(cbuf, off, len);
	}
	
	
	
	@Override
	public final String toString() {
		return buffer.toString();
	}
	
	
}
