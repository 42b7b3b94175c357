package lib;

import java.util.concurrent.atomic.AtomicInteger;

/**
* Compares each frame with the previous one and clears it when the share of pixels not counted
* by {@link ColorMatchTask} reaches <b>radius</b> percent.
*/
public class FrameBlendFilter extends FilterSettings2 {
	private int[] previousFrame, savedPixels;
	
	/**
	* Clears the frame if the target channel is 0.
	* @param b Source frame.
	* @return The same frame.
	*/
	private BitmapFactory clearFrame(BitmapFactory b) {switch (targetChannel) {
			case 0: b.getFormat().clearRect(0, 0, 0, b.width(), b.height()).reset(); break;
			default : break;}
		return b;
	}
	
	@Override
	public final BitmapFactory process(long fromTime, long toTime, BitmapFactory b, int begIndex, int endIndex, int[] effectPixels) {
		// The first frame only seeds the previous frame and is returned cleared when the target
		// channel is 0.
		if (previousFrame == null) {previousFrame = b.toPixels(new int[b.width() * b.height()], true); savedPixels = new int[previousFrame.length]; return clearFrame(b);}
		int[] pixels = b.toPixels(null, true);
		// ColorMatchTask writes into pixels, so the unmodified frame is kept here and becomes the
		// comparison base for the next frame.
		System.arraycopy(pixels, 0, savedPixels, 0, savedPixels.length);
		int w = b.width();
		int h = b.height();
		int tolerance = (int) LibUtils.scaleByPercent(255.0f, strength);
		int[] secondPixels = previousFrame;
		boolean inverted = sourceChannel == 1;
		AtomicInteger numMatches = new AtomicInteger();
		LibUtils.parallelFor(0, h, 1, new ColorMatchTask(w, w, w, w, secondPixels, pixels, tolerance, tolerance, inverted, pixels, numMatches));
		int matchCount = numMatches.get();
		System.arraycopy(savedPixels, 0, previousFrame, 0, savedPixels.length);
		// For example, with radius 50 on 100 pixels and 40 matches, 60 percent do not match, which
		// clears the frame.
		if (LibUtils.percentOfInt(pixels.length - matchCount, previousFrame.length) >= radius) return clearFrame(b);
		if (!b.isAnimated()) {b.fromArray(pixels);}
		return b;
	}
}
