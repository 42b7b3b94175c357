package lib;

@SuppressWarnings({"SuspiciousNameCombination", "unused"})
/**
 * Provides utility methods for scaling images.
 */
public class ImageScaler extends ScalerBase {
  /**
   * Repeatedly halves a source region into a work bitmap while both of its dimensions exceed the given maximums.
   * @param src the source bitmap
   * @param scalingMode the scaling mode handed to the painter
   * @param srcX, srcY the top left corner of the source region
   * @param srcWidth, srcHeight the size of the source region
   * @param maxWidth, maxHeight the size the region is reduced towards
   * @param out receives the region holding the last halving step
   * @return the bitmap holding the last halving step, or src if no halving was done
   */
  public static PixelSource halve(PixelSource src, int scalingMode, int srcX, int srcY, int srcWidth, int srcHeight, int maxWidth, int maxHeight, IntRect out) {
    out.set(srcX, srcY, srcWidth, srcHeight);
    if (maxWidth < (srcWidth >>> 1) && maxHeight < (srcHeight >>> 1)) {
      IntRect R = new IntRect(0, 0, out.getWidth() >>> 1, out.getHeight() >>> 1);
      PixelSource work = BitmapFactory.create(srcWidth, MathUtil.max(R.height, maxHeight), src.getChannels(), true);
      Painter painter = work.getFormat();
      painter.setHint(scalingMode);
      while (R.width > maxWidth && R.height > maxHeight) {
        painter.drawImage(src, out.x, out.getY(), out.getRight(), out.getBottom(), R.x, R.getY(), R.getRight(), R.getBottom());
        src = work;
        out.set(R);
        R.set(out.getRight(), 0, out.width >>> 1, out.height >>> 1);
      }
      painter.reset();
    }
    return src;
  }

  /**
   * Draws the specified source region to the specified destination region.
   * @param src the source bitmap to draw
   * @param painter the painter to use for drawing
   * @param scalingMode the scaling mode in the low four bits; bit 0x20 halves the source before drawing
   * @param srcLeft the left coord of the source region
   * @param srcTop the top coord of the source region
   * @param srcRight the right coord of the source region
   * @param srcBottom the bottom coord of the source region
   * @param srcRegionWidth the width of the source region
   * @param srcRegionHeight the height of the source region
   * @param dstLeft the left coord of the destination region
   * @param dstTop the top coord of the destination region
   * @param dstRight the right coord of the destination region
   * @param dstBottom the bottom coord of the destination region
   * @param dstRegionWidth the width of the destination region
   * @param dstRegionHeight the height of the destination region
   * @return the painter instance
   */
  private static Painter drawRegion(PixelSource src, Painter painter, int scalingMode, int srcLeft, int srcTop, int srcRight, int srcBottom, int srcRegionWidth, int srcRegionHeight, int dstLeft, int dstTop, int dstRight, int dstBottom, int dstRegionWidth, int dstRegionHeight) {
    int mode = scalingMode & 0xf;
    painter.setHint(mode);

    if ((scalingMode & 0x20) == 32) {
      // reduce the source by halving first, then draw the reduced region
      IntRect region = new IntRect();
      PixelSource halved = halve(src, mode, srcLeft, srcTop, srcRegionWidth, srcRegionHeight, dstRegionWidth, dstRegionHeight, region);
      painter.drawImage(halved, region.x, region.getY(), region.getRight(), region.getBottom(), dstLeft, dstTop, dstRight, dstBottom);
      if (halved != src) {
        halved.release();
      }
    } else {
      painter.drawImage(src, srcLeft, srcTop, srcRight, srcBottom, dstLeft, dstTop, dstRight, dstBottom);
    }
    return painter;
  }

  /**
   * Draws the specified source region to the specified destination region.
   * @param src the source bitmap to draw
   * @param painter the painter to use for drawing
   * @param scalingMode the scaling mode in the low four bits; bit 0x20 halves the source before drawing
   * @param srcX the left coord of the source region
   * @param srcY the top coord of the source region
   * @param srcWidth the width of the source region
   * @param srcHeight the height of the source region
   * @param dstX the left coord of the destination region
   * @param dstY the top coord of the destination region
   * @param dstWidth the width of the destination region
   * @param dstHeight the height of the destination region
   * @return the painter instance
   */
  public static Painter drawRegion(PixelSource src, Painter painter, int scalingMode, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY, int dstWidth, int dstHeight) {
    return drawRegion(src, painter, scalingMode, srcX, srcY, srcX + srcWidth, srcY + srcHeight, srcWidth, srcHeight, dstX, dstY, dstX + dstWidth, dstY + dstHeight, dstWidth, dstHeight);
  }

  /**
   * Renders a scaled version of a PixelSource into the provided Painter
   * @param src the PixelSource to scale
   * @param scalingMethod how the source is placed: 2 centered, 3 stretched, 4 fitted, 5 fitted and centered, 6 tiled
   * @param painter a Painter instance to draw into
   * @param scalingMode the scaling mode to use
   * @param srcWidth, srcHeight the size of the source image
   * @param maxWidth, maxHeight the maximum size of the destination version
   * @return the provided Painter instance
   */
  public static Painter render(PixelSource src, int scalingMethod, Painter painter, int scalingMode, int srcWidth, int srcHeight, int maxWidth, int maxHeight) {
    switch (scalingMethod) {
      case 2: {
        // centered, unscaled
        int x = 0;
        int y = 0;
        int width = srcWidth;
        int height = srcHeight;
        drawRegion(src, painter, scalingMode, 0, 0, srcWidth, srcHeight, x + ((maxWidth - width) >> 1), y + ((maxHeight - height) >> 1), width, height);
        break;
      }
      case 6: {
        // tiled
        painter.setHint(scalingMode);
        int srcDX = 0;
        int dstDX = srcWidth;
        int dx1 = 0;
        while (dx1 < maxWidth) {
          int dx2 = dx1 + dstDX;
          int neww = dstDX;
          if (dx2 > maxWidth) {
            dx2 = maxWidth;
            neww = maxWidth - dx1;
          }
          int srcDY = 0;
          int dstDY = srcHeight;
          int dy1 = 0;
          while (dy1 < maxHeight) {
            int dy2 = dy1 + dstDY;
            int newh = dstDY;
            if (dy2 > maxHeight) {
              dy2 = maxHeight;
              newh = maxHeight - dy1;
            }
            painter.drawImage(src, srcDX, srcDY, neww, newh, dx1, dy1, dx2, dy2);
            dy1 += dstDY;
          }
          dx1 += dstDX;
        }
        break;
      }
      case 3:
        // stretched over the whole destination
        drawRegion(src, painter, scalingMode, 0, 0, srcWidth, srcHeight, 0, 0, maxWidth, maxHeight);
        break;
      case 4: {
        // fitted into the destination
        IntSize size = new IntSize(srcWidth, srcHeight).fitTo(maxWidth, maxHeight);
        drawRegion(src, painter, scalingMode, 0, 0, srcWidth, srcHeight, 0, 0, size.width, size.height);
        break;
      }
      case 5: {
        // fitted and centered
        IntSize size = new IntSize(srcWidth, srcHeight).fitTo(maxWidth, maxHeight);
        int x = 0;
        int y = 0;
        int width = size.width;
        int height = size.height;
        drawRegion(src, painter, scalingMode, 0, 0, srcWidth, srcHeight, x + ((maxWidth - width) >> 1), y + ((maxHeight - height) >> 1), width, height);
        break;
      }
      default:
        drawRegion(src, painter, scalingMode, 0, 0, srcWidth, srcHeight, 0, 0, srcWidth, srcHeight);
    }
    return painter;
  }

  /**
   * Renders a scaled version of a PixelSource into the provided Painter
   * @param src the PixelSource to scale
   * @param scalingMethod how the source is placed, as for the full render method
   * @param painter a Painter instance to draw into
   * @param scalingMode the scaling mode to use
   * @return the provided Painter instance
   */
  public static Painter render(PixelSource src, int scalingMethod, Painter painter, int scalingMode, int maxWidth, int maxHeight) {
    return render(src, scalingMethod, painter, scalingMode, src.width(), src.height(), maxWidth, maxHeight);
  }

  /**
   * Renders a scaled version of a PixelSource into the provided Painter.
   * Same as render(PixelSource, int, Painter, int, int, int).
   * @param src the PixelSource to scale
   * @param scalingMethod how the source is placed, as for the full render method
   * @param painter a Painter instance to draw into
   * @param scalingMode the scaling mode to use
   * @return the provided Painter instance
   */
  public static Painter renderAlt(PixelSource src, int scalingMethod, Painter painter, int scalingMode, int maxWidth, int maxHeight) {
    return render(src, scalingMethod, painter, scalingMode, maxWidth, maxHeight);
  }

  /**
   * Creates a new bitmap holding a scaled version of a PixelSource region
   * @param src the PixelSource to scale
   * @param dstChannels the channel count of the new bitmap
   * @param transparency the transparency setting of the new bitmap
   * @param scalingMethod how the source is placed: 2 centered, 3 stretched, 4 fitted, 5 fitted and centered, 6 tiled
   * @param scalingMode the scaling mode to use
   * @param srcX, srcY the left/top coordinates of the source region
   * @param srcWidth, srcHeight the dimensions of the source region
   * @param maxWidth, maxHeight the dimensions of the new bitmap
   * @return the BitmapFactory instance that was created
   */
  public static BitmapFactory createScaled(
          PixelSource src, int dstChannels, boolean transparency,
          int scalingMethod, int scalingMode,
          int srcX, int srcY, int srcWidth, int srcHeight,
          int maxWidth, int maxHeight) {
    BitmapFactory dst;
    Painter painter;
    switch (scalingMethod) {
      case 2: {
        // centered, unscaled
        int x = 0;
        int y = 0;
        x += (maxWidth - srcWidth) >> 1;
        y += (maxHeight - srcHeight) >> 1;
        int width = srcWidth;
        int height = srcHeight;
        dst = BitmapFactory.create(maxWidth, maxHeight, dstChannels, transparency);
        painter = dst.getFormat();
        drawRegion(src, painter, scalingMode, srcX, srcY, srcWidth, srcHeight, x, y, width, height).reset();
        break;
      }
      case 6: {
        // tiled
        dst = BitmapFactory.create(maxWidth, maxHeight, dstChannels, transparency);
        painter = dst.getFormat();
        painter.setHint(scalingMode);
        int srcDX = srcX;
        int srcDY = srcY;
        int dstDX = srcWidth;
        int dstDY = srcHeight;
        int dx1 = 0;
        while (dx1 < maxWidth) {
          int dx2 = dx1 + dstDX;
          int neww = dstDX;
          if (dx2 > maxWidth) {
            dx2 = maxWidth;
            neww = maxWidth - dx1;
          }
          int dy1 = 0;
          while (dy1 < maxHeight) {
            int dy2 = dy1 + dstDY;
            int newh = dstDY;
            if (dy2 > maxHeight) {
              dy2 = maxHeight;
              newh = maxHeight - dy1;
            }
            painter.drawImage(src, srcDX, srcDY, srcDX + neww, srcDY + newh, dx1, dy1, dx2, dy2);
            dy1 += dstDY;
          }
          dx1 += dstDX;
        }
        painter.reset();
        break;
      }
      case 3:
        // stretched over the whole bitmap
        dst = BitmapFactory.create(maxWidth, maxHeight, dstChannels, transparency);
        painter = dst.getFormat();
        drawRegion(src, painter, scalingMode, srcX, srcY, srcWidth, srcHeight, 0, 0, maxWidth, maxHeight).reset();
        break;
      case 4:
        // fitted into the bitmap
        IntSize innerSize = new IntSize(srcWidth, srcHeight).fitTo(maxWidth, maxHeight);
        dst = BitmapFactory.create(maxWidth, maxHeight, dstChannels, transparency);
        painter = dst.getFormat();
        drawRegion(src, painter, scalingMode, srcX, srcY, srcWidth, srcHeight, 0, 0, innerSize.width, innerSize.height).reset();
        break;
      case 5: {
        // fitted and centered
        IntSize outerSize = new IntSize(srcWidth, srcHeight).fitTo(maxWidth, maxHeight);
        int x = 0;
        int y = 0;
        x += (maxWidth - outerSize.width) >> 1;
        y += (maxHeight - outerSize.height) >> 1;
        int width = outerSize.width;
        int height = outerSize.height;
        dst = BitmapFactory.create(maxWidth, maxHeight, dstChannels, transparency);
        painter = dst.getFormat();
        drawRegion(src, painter, scalingMode, srcX, srcY, srcWidth, srcHeight, x, y, width, height).reset();
        break;
      }
      default:
        dst = BitmapFactory.create(maxWidth, maxHeight, dstChannels, transparency);
        painter = dst.getFormat();
        drawRegion(src, painter, scalingMode, srcX, srcY, srcWidth, srcHeight, 0, 0, srcWidth, srcHeight).reset();
    }
    return dst;
  }

  /**
   * Creates a stretched copy of a bitmap region that starts at the top left corner
   * @param src the bitmap to scale
   * @param scalingMode the scaling mode to use
   * @param transparency the transparency setting of the new bitmap
   * @param srcWidth, srcHeight the dimensions of the source region
   * @param dstWidth, dstHeight the dimensions of the new bitmap
   * @return the BitmapFactory instance that was created
   */
  public static BitmapFactory copyScaled(BitmapFactory src, int scalingMode, boolean transparency, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
    return createScaled(src, src.getChannels(), transparency, 3, scalingMode, 0, 0, srcWidth, srcHeight, dstWidth, dstHeight);
  }

  /**
   * Creates a stretched copy of a whole bitmap
   * @param src the bitmap to scale
   * @param scalingMode the scaling mode to use
   * @param dstWidth, dstHeight the dimensions of the new bitmap
   * @return the BitmapFactory instance that was created
   */
  public static BitmapFactory resize(BitmapFactory src, int scalingMode, int dstWidth, int dstHeight) {
    return copyScaled(src, scalingMode, true, src.width(), src.height(), dstWidth, dstHeight);
  }
}
