/*
 * A mutable width and height with in-place helpers that clamp, rotate to a bounding box, fit
 * inside a box, or rescale one side while keeping the aspect ratio; each returns this for
 * chaining.
 */
package lib;

public class IntSize {
    public int width, height;

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public IntSize() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IntSize) {
            IntSize kp = (IntSize) obj;
            int kwidth = kp.width, kheight = kp.height;
            if (width == kwidth && height == kheight) {
                return true;
            }
        }
        return false;
    }

    public final IntSize clampToOne() {
        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {
            height = 1;
        }
        return this;
    }

    public final IntSize setSize(int _width, int _height) {
        this.width = _width;
        this.height = _height;
        return this;
    }

    public final IntSize rotate(double angleDegree) {
        double theta = MathUtil.toRadians(angleDegree);
        double sin = MathUtil.abs(Math.sin(theta));
        double cos = MathUtil.abs(Math.cos(theta));
        // Gives the box that holds the rectangle after turning it, truncated toward zero. A 100x50
        // size at 45 degrees becomes (int)(150 * 0.7071) = 106 each way, and at 90 degrees it
        // becomes 50x100.
        return setSize((int) (width * cos + height * sin), (int) (width * sin + height * cos));
    }

    public final IntSize fitTo(int maxW, int maxH) {
        int imgW = width, imgH = height;
        // When the box's width-to-height ratio is below the image's, width is the limit and height
        // follows; otherwise height limits. Fitting 200x100 into 100x100: 1 < 2, so width = 100
        // and height = round(100 * 100 / 200) = 50.
        if ((float) maxW / (float) maxH < (float) imgW / (float) imgH) {
            width = maxW;
            height = MathUtil.roundToInt((float) (maxW * imgH) / imgW);
        } else {
            height = maxH;
            width = MathUtil.roundToInt((float) (maxH * imgW) / imgH);
        }
        return this;
    }

    public final IntSize setWidthKeepRatio(int _width) {
        // ratio is old width over new width: setting 200x100 to width 100 gives ratio 2 and height
        // 50.
        double ratio = (double) width / (double) _width;

        width = _width;
        height = (int) MathUtil.roundToLong(height / ratio);
        return this;
    }

    public final IntSize setHeightKeepRatio(int _height) {
        // Mirrors setWidthKeepRatio: setting 200x100 to height 50 gives ratio 2 and width 100.
        double ratio = (double) height / (double) _height;

        width = (int) MathUtil.roundToLong(width / ratio);
        height = _height;
        return this;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ':' + width + "," + height;
    }
}
