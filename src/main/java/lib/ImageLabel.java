/*
 * Shows an image, loaded from a file or set directly, optionally followed by the label's text.
 * loadImage loads the source lazily. getRenderedImage renders it into scaledImage for the current
 * bounds and scale mode, with optional shadow passes and a dimmed copy while disabled. That cache
 * is released when the image or the size changes, so the next paint rebuilds it. Measuring and
 * painting use the same layout: image first, then a 2-pixel gap, then the text.
 */
package lib;

import java.io.File;
import java.io.IOException;

public class ImageLabel extends TextLabel implements ImageSource {
	/**
	 * A scale of 0 means the image's own size on that axis; otherwise the size is the renderer's
	 * getWidth() times the scale.
	 */
	private float scaleX = 0, scaleY = 0;
	public File imageFile;
	private PixelSource image;
	/**
	 * Values of 0 or less skip the matching pixel pass in renderImage.
	 */
	public int shadowRadius = -1, shadowOffset = -1;
	private BitmapFactory scaledImage;
	// 1: scaledImage is rendered for the enabled state, 0: rendered dimmed for the disabled state
	private byte loadState = 1;
	/**
	 * Image width plus the 2-pixel gap; a 40-pixel-wide image gives 42.
	 */
	private int contentHeight = 0;
	public int gravity = 0, scaleMode = 1;

	public ImageLabel() {
		super();
		setName("ImageLabel");
		withAlignment(32);
	}

	public final ImageLabel setScale(float x, float y) {
		scaleX = x;
		scaleY = y;
		// Mode 1 draws the source unscaled, so setting a scale switches it to mode 4, which draws
		// through the scaled cache; other modes are kept.
		if (scaleMode == 1) scaleMode = 4;
		requestRedraw(this);
		return this;
	}

	public ImageLabel setImageFile(File file) {
		if (file == null) {
			if (imageFile != null) {
				imageFile = null;
				image = null;
				clearScaledImage();
				requestRedraw(this);
				relayout(this, null);
			}
		} else {
			imageFile = file;
			applyImage(BitmapFactory.fromFile(imageFile), true);
		}
		return this;
	}

	/**
	 * Returns true when nothing changed (both null, or the same instance with ifChanged set) and
	 * false after any replacement, and each replacement drops the scaled cache so it is rebuilt
	 * for the new image.
	 */
	public boolean applyImage(PixelSource img, boolean ifChanged) {
		if (img == null && image == null) return true;
		if (image == null || img == null) {
			image = img;
			clearScaledImage();
			// With no usable bounds yet a redraw is also requested; with bounds, a relayout alone
			// is requested.
			if (layoutBounds.width <= 0 || layoutBounds.height <= 0) {
				requestRedraw(this);
				relayout(this, null);
			} else relayout(this, null);
			return false;
		}
		if (ifChanged && image == img) return true;
		// In mode 1 a size change is redrawn and relaid out. Every other replacement also
		// relayouts.
		if (scaleMode == 1 && (image.width() != img.width() || image.height() != img.height())) {
			image = img;
			clearScaledImage();
			requestRedraw(this);
			relayout(this, null);
			return false;
		}
		image = img;
		clearScaledImage();
		relayout(this, null);
		return false;
	}

	public final PixelSource loadImage() {
		if (image == null && imageFile != null) {
			try {
				// fromFile may throw an IOException it does not declare
				if (false) throw (IOException) null;
				image = BitmapFactory.fromFile(imageFile);
				if (scaledImage != null) {
					scaledImage.release();
					scaledImage = null;
				}
			} catch (IOException e) {BaseLogger.log((byte) 4, e);}
		}
		return image;
	}

	private boolean isEmpty2() {
		return imageFile == null && image == null;
	}

	public final int getScaledWidth(Renderer renderer) {
		// Example: with scaleX 0.5 and a renderer getWidth() of 20 the width is 10; with scaleX 0
		// it is the loaded image's width, or 0 if none loads.
		return scaleX == 0 ? (loadImage() == null ? 0 : image.width()) : MathUtil.roundToInt(renderer.getWidth() * scaleX);
	}

	public final int getScaledHeight(Renderer renderer) {
		return scaleY == 0 ? (loadImage() == null ? 0 : image.height()) : MathUtil.roundToInt(renderer.getWidth() * scaleY);
	}

	private void clearScaledImage() {
		if (scaledImage == null) return;
		scaledImage.release();
		scaledImage = null;
	}

	private void renderImage(PixelSource ts, int width, int height, int gravity) {
		if (ts == null) return;
		if (shadowRadius > 0 || shadowOffset > 0) {
			// Shadow passes work on a pixel copy, row by row in parallel, and are written back
			// only to a still image; a source that is not a bitmap is first replaced by a new
			// bitmap of the same size and channels.
			int[] pixels = ts.toPixels(null, true);
			final int paW = ts.width(), inW = ts.width(), inH = ts.height();
			if (shadowRadius > 0) LibUtils.parallelFor(0, inH, new AlphaScaler(paW, inW, pixels, shadowRadius, shadowRadius, shadowRadius));
			if (shadowOffset > 0) LibUtils.parallelFor(0, inH, new ChannelScaler(paW, inW, pixels, shadowOffset, shadowOffset, shadowOffset));
			if (!ts.isAnimated()) {
				if (ts instanceof BitmapFactory) ((BitmapFactory) ts).fromArray(pixels);
				else ((BitmapFactory) (ts = BitmapFactory.create(ts.width(), ts.height(), ts.getChannels(), false))).fromArray(pixels);
			}
		}
		// Mode 3 scales to exactly width by height; other modes use the size fitTo derives from
		// the source size and the bounds.
		if (scaleMode == 3) {scaledImage = ImageScaler.createScaled(ts, ts.getChannels(), false, scaleMode, gravity, 0, 0, ts.width(), ts.height(), width, height);}
		else {
			IntSize scaledSize = new IntSize(ts.width(), ts.height()).fitTo(width, height);
			scaledImage = ImageScaler.createScaled(ts, ts.getChannels(), false, scaleMode, gravity, 0, 0, ts.width(), ts.height(),
					scaledSize.width, scaledSize.height);
		}
		// A file-backed source is released once rendered; loadImage reloads it from imageFile when
		// it is next needed.
		if (imageFile != null && image != null) {
			image.release();
			image = null;
		}
	}

	private BitmapFactory getRenderedImage(int width, int height) {
		// loadState records whether scaledImage holds the normal or the dimmed render, so a change
		// of enabled state rebuilds it once instead of on every paint.
		if (loadState >= 0) {
			if (enabled) {
				if (loadState == 0) {
					loadState = 1;
					if (scaledImage != null) scaledImage.release();
					scaledImage = null;
					renderImage(loadImage(), width, height, gravity);
					return scaledImage;
				}
			} else if (loadState == 1 || scaledImage == null) {
				loadState = 0;
				if (scaledImage == null) renderImage(loadImage(), width, height, gravity);
				int[] pixels = scaledImage.toPixels(null, true);
				int color;
				// halve the alpha of the opaque pixels for the disabled look
				for (int i = pixels.length; --i >= 0;) {
					// Example: 0xFF336699 becomes 0x80336699; pixels with alpha 0x80 or lower are
					// left as they are.
					if (((color = pixels[i]) & 0xff000000) >>> 24 > 0x80) {pixels[i] = 0x80000000 | (color & 0x00ffFFff);}
				}
				if (!scaledImage.isAnimated()) {
					scaledImage.fromArray(pixels);
				}
				return scaledImage;
			}
		}
		if (scaledImage == null) renderImage(loadImage(), width, height, gravity);
		return scaledImage;
	}

	@Override
	protected final int getExtraWidth() {
		// This is the text offset set by the last paintContent.
		return contentHeight;
	}

	@Override
	public final void paintContent(Painter ex) {
		int w = layoutBounds.width, h = layoutBounds.height;
		if (w <= 0 || h <= 0) return;
		if (!isEmpty2() && (scaledImage != null || loadImage() != null)) {
			ex.setHint(gravity & 0xf);
			PixelSource ts;
			switch (scaleMode) {
				default:
					ex.drawImage(ts = getRenderedImage(w, h), 0, 0);
					break;
				case 1:
					ex.drawImage(ts = loadImage(), 0, 0);
					break;
				case 2:
				case 5:
					// Modes 2 and 5 centre the render: a 60-pixel render in a 100-pixel label
					// starts at x 20.
					ex.drawImage(ts = getRenderedImage(w, h), (w - ts.width()) >> 1, (h - ts.height()) >> 1);
					break;
				case 6: {
					ImageScaler.render(ts = loadImage(), scaleMode, ex, 0, w, h);
					break;
				}
			}
			if (isEmpty()) return;
			// The painter is shifted past the image and the gap so the inherited text painting
			// starts beside it.
			contentHeight = ts.width() + 2;
			ex.translate(contentHeight, 0.0);
		}
		super.paintContent(ex);
	}

	@Override
	public final int measureWidth(Renderer renderer, int top, int right, int bottom, int left) {
		// Matches paintContent: the inherited size when there is no image, the image size alone
		// when isEmpty() holds, otherwise inherited width plus image width plus the 2-pixel gap.
		if (isEmpty2()) return super.measureWidth(renderer, top, right, bottom, left);
		else if (isEmpty()) {
			renderer.useFont(style.getFont());
			return getScaledWidth(renderer);
		}else return super.measureWidth(renderer, top, right, bottom, left) + getScaledWidth(renderer) + 2;
	}

	@Override
	public final int measureHeight(Renderer renderer, int top, int right, int bottom, int left) {
		if (isEmpty2()) return super.measureHeight(renderer, top, right, bottom, left);
		else if (isEmpty()) {
			renderer.useFont(style.getFont());
			return getScaledHeight(renderer);
		}else return MathUtil.max(super.measureHeight(renderer, top, right, bottom, left), getScaledHeight(renderer));
	}

	@Override
	public final void onBoundsChanged(int oldXPos, int oldYPos, int oldWidth, int oldHeight) {
		// The cache was rendered for the old size, so any size change releases it, while a pure
		// move keeps it.
		if (scaledImage != null && (oldWidth != layoutBounds.width || oldHeight != layoutBounds.height)) {
			scaledImage.release();
			scaledImage = null;
		}
		super.onBoundsChanged(oldXPos, oldYPos, oldWidth, oldHeight);
	}

	@Override
	public final int getScaleMode() {return scaleMode;}

	/**
	 * Sets the kind that the file of the label is imported as, kept in tag beside the preview
	 * state it starts as: 2 a picture, 3 a media container (a GIF, so that it plays).
	 */
	public final ImageLabel setOption(int code, Integer kind) {
		tag = kind;
		return this;
	}

	@Override
	public final PixelSource getImage() {return loadImage();}
}
