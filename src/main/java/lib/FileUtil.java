package lib;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Image files that hold several pictures (GIF, TIFF, ICO...): the picture of a still clip is
 * chosen by its stream index.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * True when an installed ImageIO reader recognises the file's content.
	 */
	public static boolean isImageFile(File file) {
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			return in != null && ImageIO.getImageReaders(in).hasNext();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads picture streamIndex of the file.
	 */
	public static BitmapFactory loadImage(String path, int streamIndex) {
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) throw new UnsupportedOperationException(path);
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				return new Bitmap(reader.read(streamIndex));
			} finally {
				reader.dispose();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
