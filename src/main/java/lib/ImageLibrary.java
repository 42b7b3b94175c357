/*
 * JNA binding to a native image function taking pixels, a region and option values.
 */
package lib;

import com.sun.jna.Library;

public interface ImageLibrary extends Library{
	public int image(long timestamp, int[] pixels, int width, int x0, int y0, int x1, int y1, int[] values);
}
