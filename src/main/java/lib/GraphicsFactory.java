/*
 * Creates the Java2D-backed bitmaps, render targets and fonts for the rest of the library.
 * Equality and hash code depend only on the class, so any two instances are interchangeable.
 * createTarget picks an off-screen Bitmap when no window is given and a VolatileSurface bound to
 * the window otherwise. openStream treats its argument as a file path and delegates to openFile.
 */
package lib;

import java.awt.Component;
import java.io.File;

final public class GraphicsFactory implements Factory {
	/****************************************************************************** Class creation factory
	* ******************************************************************************/
	@Override
	final public boolean equals(Object b) {
		return (b == null || b.getClass() != this.getClass()) ? false : true;
	}

	@Override
	final public int hashCode() {
		return getClass().hashCode();
	}

	@Override
	final public boolean isReady() {
		try {
			// A null loader asks the bootstrap class loader, so this checks that the Java2D image
			// classes are present without initializing them. Any failure, errors included, reports
			// not ready.
			Class.forName("java.awt.image.BufferedImage", false, null);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	final public Resource createResource(Object buffer) {
		// Buffers that Bitmap.accepts approves become a Bitmap, and anything else becomes an
		// ImageHolder.
		return Bitmap.accepts(buffer) ? (new Bitmap(buffer)) : (new ImageHolder(buffer));
	}

	@Override
	final public PixelSource createTarget(int width, int height, int fill, MainWindow window) {
		return (window == null) ? createSurface(width, height, fill, false) : (new VolatileSurface(((Component)window), width, height, fill));
	}

	@Override
	final public BitmapFactory createSurface(int width, int height, int fill, boolean mapped) {
		// The mapped flag is ignored.
		return new Bitmap(width, height, fill);
	}

	@Override
	final public Bitmap openFile(File file) {
		return new Bitmap(file);
	}

	@Override
	final public Bitmap openStream(String pathname) {
		return openFile(new File(pathname));
	}

	/****************************************************************************** Font loader
	* ******************************************************************************/
	@Override
	final public Font2 createJob(String name, boolean pool, String style, int size, int spacing) {
		return new Font2(name, pool, style, size, spacing);
	}

	@Override
	final public Font2 createJobFromSource(Loader2 src, int start, int end) {
		return new Font2((Font2)src, start, end);
	}

}
