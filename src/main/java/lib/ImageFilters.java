/*
 * Applies colour-matrix filters to a BitmapFactory's pixels and finds the most frequent colour of
 * a Bitmap. Both filter methods read pixels through toPixels and, for non-animated images, store
 * the result back through fromArray.
 */
package lib;

public final class ImageFilters extends ImageScaler {
	
	
	
	
	public static BitmapFactory convolve(float[][] matrix, float a, float r, float g, float b, float x, float y, BitmapFactory factory, int startX, int startY, int width, int height) {
		int[] pixels = factory.toPixels(null, true);
		
		// An animated factory has the filter read a clone and write into pixels itself, so no
		// pixel is read after it has been overwritten. Otherwise the output goes into a new array
		// that replaces the pixels.
		if (factory.isAnimated()) ColorSearch.applyColorMatrix(matrix, a, r, g, b, x, y, pixels.clone(), factory.width(), startX, startY, width, height, pixels);
		else {
			int[] newPixels = new int[pixels.length];
			
			ColorSearch.applyColorMatrix(matrix, a, r, g, b, x, y, pixels, factory.width(), startX, startY, width, height, newPixels);
			factory.fromArray(newPixels);
		}
		
		return factory;
	}
	
	
	
	
	
	
	
	
	
	// Picks the cheapest filter for the coefficients that are actually set.
	public static BitmapFactory applyColorMatrix(BitmapFactory panel, int a, int r, int g, int b, float m1, float m2, float m3, float m4, float m5, float m6, float m7, float m8, float m9, float m10, float m11, float m12, float m13, float m14, float m15, float m16, float m17, float m18, float m19, float m20) {
		int[] pixels = panel.toPixels(null, true);
		
		
		int srcStride = panel.width();
		int w = panel.width();
		
		// When m1, m2, m3 and m5 are zero and m4 is one, the ops that take no m1–m5 are used. Zero
		// m10, m15 and m20, and then zero m9, m14 and m19, narrow the choice to ColorMatrixFilter4
		// or ColorMatrixFilter3. Every variant writes back into the same pixels array over r to r
		// + b.
		if (m1 == 0 && m2 == 0 && m3 == 0 && m4 == 1 && m5 == 0) {
			if (m10 == 0 && m15 == 0 && m20 == 0) {
				if (m9 == 0 && m14 == 0 && m19 == 0)
					LibUtils.parallelFor(r, r + b, new ColorMatrixFilter3(a, g, srcStride, w, pixels, m6, m7, m8, m11, m12, m13, m16, m17, m18, pixels));
				else LibUtils.parallelFor(r, r + b, new ColorMatrixFilter4(a, g, srcStride, w, pixels, m6, m7, m8, m9, m11, m12, m13, m14, m16, m17, m18, m19, pixels));
			}
			else LibUtils.parallelFor(r, r + b, new ColorMatrixRowOp(a, g, srcStride, w, pixels, m6, m7, m8, m9, m10, m11, m12, m13, m14, m15, m16, m17, m18, m19, m20, pixels));
		}
		else {
			LibUtils.parallelFor(r, r + b, new ColorMatrix4Op(a, g, srcStride, w, pixels, m1, m2, m3, m4, m5, m6, m7, m8, m9, m10, m11, m12, m13, m14, m15, m16, m17, m18, m19, m20, pixels));
		}
		
		if (!panel.isAnimated()) panel.fromArray(pixels);
		return panel;
	}
	
	
	/**
	 * The most frequent colour of the image as an unsigned ARGB value, or -1 when the image has no
	 * pixels.
	 */
	public static long measure(Bitmap image) {
		int[] pixels = image.toPixels(null, true);
		IntIntMap counts = new IntIntMap();
		for (int i = pixels.length; --i >= 0;) DataUtil.incrementCount(counts, pixels[i]);
		long color = -1;
		// Entries are scanned from the highest index down with a strict comparison, so among equal
		// counts the one at the highest index wins. The mask keeps a colour such as 0xFFFFFFFF as
		// 4294967295, apart from the −1 result.
		for (int i = counts.size, most = 0; --i >= 0;) {
			if (counts.values[i] > most) {
				most = counts.values[i];
				color = counts.keys[i] & 0xFFFFFFFFL;
			}
		}
		return color;
	}
}
