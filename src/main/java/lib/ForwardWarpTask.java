/*
 * Per-row worker for the forward warp: each source pixel in row y is pushed through the shared
 * transform and stored in dest.
 */
package lib;

final class ForwardWarpTask implements Listener {
	
	private final int width;
	
	private final AffineTransform2 transform;
	private final int srcStride;
	
	private final int[] dest;
	private final int destStride;
	
	
	
	ForwardWarpTask(int width, AffineTransform2 transform, int srcStride, int[] dest, int destStride) {
		this.width    = width;
		this.transform = transform;
		this.srcStride = srcStride;
		this.dest      = dest;
		this.destStride = destStride;
	}
	
	
	
	
	// Copies row y of the source to the transformed positions in the destination.
	@Override
	public final void dispatch(int y, Object p, Object e) {
		int[] pixels = (int[]) p;
		int[]     coords      = new int[2];
		double tmp;
		for (int x = 0; x < width; ++x) {
			tmp    = transform.m20 * x + transform.m21 * y + transform.m22;
			// The int casts truncate toward zero with no clamping, so every mapped point must land
			// inside dest. Destination pixels that no source pixel reaches keep their old value,
			// and within a row the later x wins a shared spot.
			coords[0] = (int) ((transform.m00 * x + transform.m01 * y + transform.m02) / tmp);
			coords[1] = (int) ((transform.m10 * x + transform.m11 * y + transform.m12) / tmp);
			int pixel = pixels[y * srcStride + x];
			
			dest[coords[1] * destStride + coords[0]] = pixel;
		}
	}
	
	
	
	
}
