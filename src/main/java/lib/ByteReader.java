package lib;

import java.util.Arrays;

/**
 * Buffers another ByteSource and adds mark and reset, so a header can be sniffed and then read
 * again (see PathUtils.detectCharset).
 */
public final class ByteReader extends ByteSource {
	private final ByteSource source;
	private byte[] buffer = new byte[8192];
	private int pos, count;
	private int markPos = -1, markLimit;

	public ByteReader(ByteSource source) {
		this.source = source;
	}

	/**
	 * Reads more bytes behind count, keeping the marked range while it is within its limit.
	 */
	private int fill() {
		if (markPos < 0) {
			pos = count = 0;
		} else if (count == buffer.length) {
			if (markPos > 0) {
				System.arraycopy(buffer, markPos, buffer, 0, count - markPos);
				count -= markPos;
				pos -= markPos;
				markPos = 0;
			} else if (buffer.length < markLimit) {
				buffer = Arrays.copyOf(buffer, MathUtil.min(buffer.length * 2, markLimit));
			} else {
				markPos = -1;
				pos = count = 0;
			}
		}
		int n = source.read(buffer, count, buffer.length - count);
		if (n > 0) count += n;
		return n;
	}

	@Override
	public int read() {
		if (pos >= count && fill() <= 0) return -1;
		return buffer[pos++] & 0xFF;
	}

	@Override
	public int read(byte[] target, int offset, int length) {
		if (length <= 0) return 0;
		if (pos >= count && fill() <= 0) return -1;
		int n = MathUtil.min(length, count - pos);
		System.arraycopy(buffer, pos, target, offset, n);
		pos += n;
		return n;
	}

	@Override
	public int available() {
		return count - pos + source.available();
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public void mark(int readLimit) {
		markPos = pos;
		markLimit = readLimit;
	}

	@Override
	public void reset() {
		if (markPos < 0) super.reset();
		pos = markPos;
	}

	@Override
	public void close() {
		source.close();
	}
}
