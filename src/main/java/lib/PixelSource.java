/*
 * Base for pixel resources that reports not opaque, not loaded and not animated by default. With
 * sprites set, toPixels asks convert for the whole image from the origin, using width as scan;
 * otherwise it returns a fresh zero-filled array of width times height.
 */
package lib;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Abstract view of image data as a matrix of pixels.
 */
public abstract class PixelSource implements Resource {
	
	public abstract int getChannels();
	
	public abstract GraphicsCanvas getFormat();
	
	public boolean isOpaque() {
		return false;
	}
	
	public int[] toPixels(int[] dst, boolean sprites) {
		if(sprites) {
			return convert(dst,0, width(),0,0,width(),height());
		}
		return new int[width()*height()];
	}
	
	public boolean isLoaded() {
		return false;
	}
	
	public boolean isAnimated() {
		return false;
	}
	
	public abstract int indexOf(int col, int row);
	
	public abstract int[] convert(int arr_convert[],int off,int scan,int x,int y, int width, int height);

	public abstract void writeTo(OutputStream out, boolean insidePage, String face, int params) throws IOException;
	
}
