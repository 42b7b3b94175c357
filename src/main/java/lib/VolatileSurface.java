/*
 * Keeps a VolatileImage compatible with the component's screen as a PixelSource. Drawing goes
 * through a canvas over the image's Graphics, and pixel reads and stream output go through a
 * Bitmap over a fresh snapshot.
 */
package lib;

import java.awt.Component;
import java.awt.image.VolatileImage;
import java.io.IOException;
import java.io.OutputStream;

final class VolatileSurface
	extends PixelSource
{
	private VolatileImage image;
	private final Component component;

	/**
	 * TransparencyModes turns channels into a transparency mode, and the component must already
	 * have a graphics configuration.
	 */
	VolatileSurface (final Component component, final int defaultW, final int defaultH, final int channels) {
		this.component = component;
		allocateImage(defaultW, defaultH, TransparencyModes.fromChannels(channels));
	}

	@Override
	public final GraphicsCanvas getFormat () {
		return CanvasFactory.wrap(image.createGraphics());
	}

	private void allocateImage (final int defaultW, final int defaultH, final int transparency) {
		image = component.getGraphicsConfiguration().createCompatibleVolatileImage(defaultW, defaultH, transparency);
	}

	/**
	 * Validates the image against the component's current configuration. An incompatible image is
	 * replaced by a new one of the same size and transparency and true is returned, as for a
	 * restored image; otherwise the result is whether the contents were lost. True therefore means
	 * the pixels must be drawn again.
	 */
	@Override
	public final boolean isLoaded () {
		final int status;
		if ((status = image.validate(component.getGraphicsConfiguration())) == VolatileImage.IMAGE_INCOMPATIBLE) {
			allocateImage(image.getWidth(), image.getHeight(), image.getTransparency());
			return true;
		}
		else
		if (status == VolatileImage.IMAGE_RESTORED)
			return true;
		return image.contentsLost();
	}

	@Override
	public final int width () {
		return image.getWidth();
	}

	@Override
	public final int height () {
		return image.getHeight();
	}

	@Override
	public final void release () {
		image = null;
	}

	@Override
	public final boolean isReleased () {
		return this.image == null;
	}

	@Override
	public final Object getHandle () {
		return image;
	}

	@Override
	public final int getChannels () {
		return TransparencyModes.toChannels(image.getTransparency());
	}

	/**
	 * Each call copies the whole image, so indexOf pays for a full snapshot for every pixel it
	 * reads.
	 */
	private Bitmap getSnapshotReader () {
		return new Bitmap(image.getSnapshot());
	}

	@Override
	public final int indexOf (final int x, final int y) {
		return getSnapshotReader().indexOf(x, y);
	}

	@Override
	public final int[] convert (
		final int[] buffer, final int beginX, final int beginY, final int w, final int h, final int x0, final int y0
	)
	{
		return getSnapshotReader().convert(buffer, beginX, beginY, w, h, x0, y0);
	}

	@Override
	public final void writeTo (final OutputStream out, final boolean bgrPlanar, final String hdr, final int subType) throws IOException {
		getSnapshotReader().writeTo(out, bgrPlanar, hdr, subType);
	}
}
