/*
 * Per-row worker for the inverse warp: each destination pixel in row y is filled from the source
 * pixel the shared transform points to.
 */
package lib;

final class InverseWarpTask implements Listener {
	
	
	
	private final int width;
	
	private final AffineTransform2 transform;
	private final int srcStride;
	
	private final int[] dest;
	private final int destStride;
	
	
	
	InverseWarpTask(int width, AffineTransform2 transform, int srcStride, int[] dest, int destStride) {
		this.width    = width;
		this.transform = transform;
		this.srcStride = srcStride;
		this.dest      = dest;
		this.destStride = destStride;
	}
	
	
	
	
	// Fills row y of the destination by sampling the source at the transformed positions.
	@Override
	public final void dispatch(int y, Object p, Object e) {
		int[] pixels = (int[]) p;
		int[]     coords      = new int[2];
		double tmp;
		
		for (int x = 0; x < width; ++x) {
			tmp    = transform.m20 * x + transform.m21 * y + transform.m22;
			coords[0] = (int) ((transform.m00 * x + transform.m01 * y + transform.m02) / tmp);
			// Coordinates truncate toward zero with no clamping, so every pixel in the row must
			// map inside src. Unlike the forward task, every one of the width pixels in the row
			// gets a value.
			coords[1] = (int) ((transform.m10 * x + transform.m11 * y + transform.m12) / tmp);
			
			
			int pixel = pixels[coords[1] * srcStride + coords[0]];
			
			dest[y * destStride + x] = pixel;
		}
	}
	
	
	
	
}
