/*
 * ByteSource over a RandomAccessFile with an optional read-ahead buffer loaded by fill. While a
 * buffer is held, the file pointer sits past its unread bytes, so the logical position is the file
 * pointer minus (buffer.length − bufferPos). readInt, fill and mark correct for this, and seekTo
 * and reset drop the buffer. Reads drain the buffer before going to the file, and except in mark,
 * checked exceptions escape undeclared through rethrow.
 */
package lib;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public final class FileSource extends ByteSource {
	
	
	
	
	public final RandomAccessFile file;
	
	
	private long markPosition = 0;
	
	
	public byte[] buffer;
	private int bufferPos = 0;
	
	
	
	
	public FileSource(RandomAccessFile file) {
		this.file = file;
	}
	
	
	
	
	public final void seekTo(long index) {
		try {
			// The buffer must go, because its bytes belong to the old position.
			buffer = null;
			file.seek(index);
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	
	
	public final int readInt() {
		try {
			// Direct file access would skip unread buffered bytes, so the file steps back over them.
			if (buffer != null) seekTo(file.getFilePointer() - (buffer.length - bufferPos));
			return file.readInt();
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	
	
	
	@Override
	public final int available() {
		try {
			int     result;
			// While unread buffered bytes remain only they are counted; otherwise it counts the
			// bytes left in the file, capped at Integer.MAX_VALUE.
			if (buffer != null && (result = buffer.length - bufferPos) > 0)
				return result;
			else return MathUtil.min(Integer.MAX_VALUE, file.length() - file.getFilePointer());
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	
	
	@Override
	public final boolean markSupported() {return true;}
	
	
	
	@Override
	public final void mark(int readLimit) {
		try {
			// Records the logical position rather than the raw file pointer, so reset returns to
			// the first unread byte; readLimit is ignored.
			markPosition = file.getFilePointer() - (buffer != null ? buffer.length - bufferPos : 0);
		}
		catch (IOException ioe) {
			throw new UnsupportedOperationException(ioe.getMessage());
		}
	}
	
	
	
	
	
	
	
	
	
	
	// Moves back over unread buffered bytes, then reads up to length bytes into a fresh buffer.
	public final void fill(int length) throws IOException {
		if (buffer != null) seekTo(file.getFilePointer() - (buffer.length - bufferPos));
		buffer = new byte[length];
		int i = 0;
		int     result;
		int toRead = length;
		do {
			if ((result = file.read(buffer, i, toRead)) <= 0) {
				// A read of zero or less means end of file, so the buffer is trimmed to what
				// arrived: fill(100) with 40 bytes left leaves a 40-byte buffer.
				buffer = Arrays.copyOfRange(buffer, 0, i);
				break;
			}
			
			i += result;
		}
		while ((toRead = length - i) != 0);
		bufferPos = 0;
	}
	
	
	
	@Override
	public final void reset() {
		seekTo(markPosition);
	}
	
	
	
	@Override
	public final void close() {
		try {
			file.close();
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	
	
	@Override
	public final int read() {
		try {
			while (buffer != null) {
				// An exhausted buffer is dropped so later reads go straight to the file.
				if (bufferPos == buffer.length) buffer = null;
				else {
					byte result = buffer[bufferPos];
					++bufferPos;
					return result & 0xFF;
				}
			}
			return file.read();
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	
	
	@Override
	public final int read(byte[] bytes, int offset, int length) {
		try {
			while (buffer != null) {
				int     remaining;
				if ((remaining = buffer.length - bufferPos) == 0) buffer = null;
				else {
					int n = MathUtil.min(remaining, length);
					System.arraycopy(buffer, bufferPos, bytes, offset, n);
					// When the buffer holds fewer bytes than asked for, only those are returned
					// and the rest is left for the next call.
					if (n == length) {
						bufferPos += length;
						return length;
					}
					else {
						buffer = null;
						return n;
					}
				}
			}
			return file.read(bytes, offset, length);
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	
	
	@Override
	public final byte[] readFully(byte[] bytes, int offset, int length) {
		try {
			while (buffer != null) {
				int     remaining;
				if ((remaining = buffer.length - bufferPos) == 0) buffer = null;
				else {
					int n = MathUtil.min(remaining, length);
					System.arraycopy(buffer, bufferPos, bytes, offset, n);
					int     toRead;
					// Unlike read, a request larger than the buffer is topped up from the file,
					// whose readFully throws EOFException if the file runs out.
					if ((toRead = length - n) == 0) bufferPos += length;
					else {
						buffer = null;
						file.readFully(bytes, offset + n, toRead);
					}
					return bytes;
				}
			}
			file.readFully(bytes, offset, length);
			return bytes;
		}
		catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	
	
	@Override
	public final long skip(long count) {
		try {
			while (buffer != null) {
				int     remaining;
				if ((remaining = buffer.length - bufferPos) == 0) buffer = null;
				else {
					int     n;
					// A skip past the buffer's end stops there and returns the shorter count. With
					// no buffer, the file pointer moves count bytes, even beyond the end of the
					// file.
					if ((n = MathUtil.min(remaining, count)) == count) {
						bufferPos += count;
						return count;
					}
					else {
						buffer = null;
						return n;
					}
				}
			}
			file.seek(file.getFilePointer() + count);
			return count;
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
