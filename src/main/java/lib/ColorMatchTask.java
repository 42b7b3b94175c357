/*
 * For each row, compares each source pixel with the matching kernel pixel and writes either pad or
 * the kernel pixel into mask. The sub flag decides which outcome gets pad: with sub set, in-range
 * kernel pixels are replaced; otherwise out-of-range ones are. Every pad written increments the
 * shared AtomicInteger abort, so concurrent rows count without a lock.
 */
package lib;

import java.util.concurrent.atomic.AtomicInteger;

public final class ColorMatchTask
implements Listener {
    private final int ptr;
    private final int slen;
    private final int pad;
    private final int kptr;
    private final int klen;
    private final int mptr;
    private final int len;
    private final int xbase;
    private final int count;
    private final int[] pixels;
    private final int[] kernel;
    private final int kx;
    private final boolean negative;
    private final int threshold;
    private final int b2;
    private final boolean sub;
    private final int[] mask;
    private final int maskx;
    private final AtomicInteger abort;
    private final boolean fg;


    public ColorMatchTask(int srclen, int klen, int len, int count, int[] pixels, int[] kernel, int threshold, int b2, boolean sub, int[] mask, AtomicInteger abort) {
        this.ptr = 0;
        this.slen = srclen;
        this.kptr = 0;
        this.klen = klen;
        this.mptr = 0;
        this.len = len;
        this.xbase = 0;
        this.count = count;
        this.pixels = pixels;
        this.kernel = kernel;
        this.kx = 0;
        this.negative = false;
        this.threshold = threshold;
        this.b2 = b2;
        this.sub = sub;
        this.mask = mask;
        this.pad = 0;
        this.maskx = 0;
        this.abort = abort;
        this.fg = true;
    }


    @Override
    public final void dispatch(int task, Object unused1, Object unused2) {
        int x;
        int xend;
        // Source, kernel and mask each have their own row stride (slen, klen and len), so the
        // three arrays may have different widths.
        int srcpos = this.ptr + task * this.slen;
        int kernelpos = this.kptr + (task + this.kx) * this.klen;
        int maskpos = this.mptr + task * this.len;
        int xcnt = this.xbase;
        int xend2 = (xend = (x = xcnt) + this.count);
        while (x < xend2) {
            int pixel;
            int r = (pixel = this.pixels[srcpos + x]) >>> 16 & 255;
            int g = (pixel & 65280) >>> 8;
            int b = pixel & 255;
            int kernelPixel = this.kernel[kernelpos + x + this.maskx];
            // Passes the kernel channels together with per-channel bounds of source minus
            // threshold and source plus b2. For red 100, threshold 10 and b2 5, the red bounds are
            // 90 and 105.
            boolean range = ColorSearch.rgbInRange(kernelPixel >>> 16 & 255, kernelPixel >>> 8 & 255, kernelPixel & 255, r - this.threshold, g - this.threshold, b - this.threshold, r + this.b2, g + this.b2, b + this.b2);
            range = this.negative ? (range = !range) : range;
            if (range) {
                if (this.sub) {
                    this.mask[maskpos + x] = this.pad;
                    this.abort.incrementAndGet();
                } else if (this.fg) {
                    this.mask[maskpos + x] = kernelPixel;
                }
            } else if (!this.sub) {
                this.mask[maskpos + x] = this.pad;
                this.abort.incrementAndGet();
            } else if (this.fg) {
                this.mask[maskpos + x] = kernelPixel;
            }
            ++x;
        }
    }

}
