/*
 * ByteSink that forwards each call to an OutputStream; checked exceptions pass undeclared through
 * rethrow, except in write(byte[]).
 */
package lib;

import java.io.IOException;
import java.io.OutputStream;

public final class OutputStreamSink extends ByteSink {
	
	private final OutputStream out;
	
	
	/**
	 * The only constructor sets this to true, so close always closes the wrapped stream.
	 */
	private final boolean closeOnClose;
	
	
	
	
	public OutputStreamSink(OutputStream out) {
		this.out         = out;
		this.closeOnClose = true;
	}
	
	
	
	
	@Override
	public final void flush() {
		try {
			out.flush();
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	
	
	@Override
	public final void close() {
		try {
			if (closeOnClose) out.close();
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	
	
	
	@Override
	public final void write(int value) {
		try {
			out.write(value);
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	
	
	@Override
	public final void write(byte[] buffer) throws IOException {
		// This overload calls the stream directly and lets IOException propagate as declared.
		out.write(buffer);
	}
	
	
	
	@Override
	public final void write(byte[] buffer, int offset, int length) {
		try {
			out.write(buffer, offset, length);
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	
	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
	
	
}
