/*
 * Wraps an AWT Image as a Resource; width and height ask the image with the observer field, which
 * this class never sets, and release only drops the reference.
 */
package lib;

import java.awt.Image;
import java.awt.image.ImageObserver;

final class ImageHolder
	implements Resource
{
	private Image image;
	private ImageObserver observer;

	ImageHolder (final Object image) {
		this.image = (Image) image;
	}

	@Override
	public final Object getHandle () {
		return this.image;
	}

	@Override
	public final int width () {
		return image.getWidth(observer);
	}

	@Override
	public final int height () {
		return image.getHeight(observer);
	}

	@Override
	public final void release () {
		image = null;
	}

	@Override
	public final boolean isReleased () {
		return this.image == null;
	}
}
