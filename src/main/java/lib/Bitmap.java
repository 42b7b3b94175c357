package lib;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * The AWT bitmap that GraphicsFactory makes: a BufferedImage, packed RGB when the channel code
 * is 0 and ARGB otherwise.
 */
public final class Bitmap extends BitmapFactory {
	private BufferedImage image;

	static boolean accepts(Object buffer) {
		return buffer instanceof BufferedImage;
	}

	Bitmap(Object buffer) {
		image = (BufferedImage) buffer;
	}

	Bitmap(int width, int height, int channels) {
		image = new BufferedImage(width, height, channels == 0 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
	}

	Bitmap(File file) {
		try {
			image = ImageIO.read(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		if (image == null) throw new UnsupportedOperationException(file.getName());
	}

	@Override
	public int width() {
		return image.getWidth();
	}

	@Override
	public int height() {
		return image.getHeight();
	}

	@Override
	public void release() {
		image = null;
	}

	@Override
	public boolean isReleased() {
		return image == null;
	}

	@Override
	public Object getHandle() {
		return image;
	}

	@Override
	public int getChannels() {
		return TransparencyModes.toChannels(image.getTransparency());
	}

	@Override
	public GraphicsCanvas getFormat() {
		return CanvasFactory.wrap(image.createGraphics());
	}

	@Override
	public int indexOf(int x, int y) {
		return image.getRGB(x, y);
	}

	/**
	 * Reads the w x h pixels at (x, y) into dst from off with the row stride scan; a null dst is
	 * allocated.
	 */
	@Override
	public int[] convert(int[] dst, int off, int scan, int x, int y, int w, int h) {
		return image.getRGB(x, y, w, h, dst, off, scan);
	}

	/**
	 * Writes the w x h pixels at (x, y) from pixels, read with the row stride scan.
	 */
	@Override
	public Bitmap fromPixels(int[] pixels, int scan, int x, int y, int w, int h) {
		image.setRGB(x, y, w, h, pixels, 0, scan);
		return this;
	}

	/**
	 * Encodes the image in the named format ("png", "jpg"...). A quality from 0 to 100 is applied
	 * where the format is compressed with one; close closes the stream afterwards.
	 */
	@Override
	public void writeTo(OutputStream out, boolean close, String format, int quality) throws IOException {
		try {
			BufferedImage img = image;
			// Formats such as jpg hold no alpha channel.
			if ("jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format)) {
				if (img.getType() != BufferedImage.TYPE_INT_RGB) {
					img = new BufferedImage(width(), height(), BufferedImage.TYPE_INT_RGB);
					img.getGraphics().drawImage(image, 0, 0, null);
				}
			}
			Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
			if (!writers.hasNext()) throw new IOException(format);
			ImageWriter writer = writers.next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (quality >= 0 && quality <= 100 && param.canWriteCompressed()) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				if (param.getCompressionType() == null) param.setCompressionType(param.getCompressionTypes()[0]);
				param.setCompressionQuality(quality / 100f);
			}
			try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
				writer.setOutput(ios);
				writer.write(null, new IIOImage(img, null, null), param);
			} finally {
				writer.dispose();
			}
		} finally {
			if (close) out.close();
		}
	}
}
