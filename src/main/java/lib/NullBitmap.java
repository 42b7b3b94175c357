/*
 * A PixelSource that holds no image. equals returns false for anything that is not a NullBitmap;
 * on a NullBitmap, and in every other method declared here, the code ends in throw null, which
 * raises NullPointerException.
 */
package lib;

import java.io.OutputStream;

public final class NullBitmap extends PixelSource{

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NullBitmap))
			return false;
		NullBitmap other = (NullBitmap) obj;
		throw null;
	}

	@Override
	public GraphicsCanvas getFormat() {
		throw null;
	}

	@Override
	public int width() {
		throw null;
	}

	@Override
	public int height() {
		throw null;
	}

	@Override
	public int getChannels() {
		throw null;
	}

	@Override
	public int indexOf(int col, int row) {
		throw null;
	}

	@Override
	public int[] convert(int[] arr_convert, int off, int idx, int nimg1, int nimg2, int aw, int ah) {
		throw null;
	}

	@Override
	public void writeTo(OutputStream out, boolean sprites, String d_outpost_i, int k) {
		throw null;
	}

	@Override
	public void release() {
		throw null;
	}
	
	@Override
	public boolean isReleased() {
		throw null;
	}
	
	@Override
	public Object getHandle() {
		throw null;
	}
	
}
