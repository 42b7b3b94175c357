/*
 * Range mapping, clamping, rounding and kernel helpers built on BaseMath.
 */
package lib;

public final class MathUtil extends BaseMath {
	
	
	
	
	public static float remap(float a, float b, float c, float d, float e) {
		// Maps e linearly from a..b onto c..d and returns c when a equals b, so it never divides
		// by zero: remap(0, 10, 0, 100, 5) gives 50.
		if (e == a) return c;
		else if (a == b) return c;
		else             return ((e - a) / (b - a)) * (d - c) + c;
	}
	
	
	
	
	/**
	 * Computes in double and then truncates: remap(0, 3, 0, 10, 1) gives 3.33 and then 3.
	 */
	public static int remap(int a, int b, int c, int d, int e) {
		if (e == a)      return c;
		else if (a == b) return c;
		else return (int) (((double) e - a) / (b - a) * (d - c) + c);
	}
	
	
	
	
	public static float roundTwoPlaces(float a) {
		double precival = Math.pow(10.0, 2.0);
		// 1.234 becomes 123.4, rounds to 123 and divides back to 1.23.
		return (float) (roundToLong(a * precival) / precival);
	}
	
	
	
	public static int limit(int a, int b, int c) {
		if (a < b)      return b;
		else if (a > c) return c;
		else            return a;
	}
	
	
	
	
	public static float limit(float a, float b, float c) {
		if (a < b)      return b;
		else if (a > c) return c;
		else            return a;
	}
	
	
	
	
	public static double proportion(double a, double b, double c, double m) {
		return ((c - a) / (b - a)) * m + 0.0;
	}
	
	
	
	public static boolean inRange(int a, int b, int c) {
		return a >= b && a <= c;
	}
	
	
	
	public static boolean inRange(long a, long b, long c) {
		return a >= b && a <= c;
	}
	
	
	
	public static boolean inRange(float a, float b, float c) {
		return a >= b && a <= c;
	}
	
	
	
	
	
	
	
	
	
	
	// Applies the kernel at (x, y) to the masked and shifted channel, clamping samples to the image edges.
	public static float convolveAt(float[][] matrix, int[] pixels, int stride, int x, int y, int w, int h, int mask, int r) {
		// The minus binds before >>>, so the offset is (length − 1) / 2: odd kernels are centred,
		// and a 4-wide kernel starts one column left of x. Rows and columns outside the image
		// clamp to the nearest edge. The mask and shift r pick one channel, such as 0xFF00 with 8
		// for bits 8–15.
		int     startX = x - (matrix[0].length - 1 >>> 1);
		int     startY = y - (matrix.length - 1 >>> 1);
		float result = 0.0f;
		int j = matrix.length;
		int k = matrix[0].length;
		while (--j >= 0) {
			int     jc;
			if ((jc = startY + j) < 0) jc = 0;
			else if (jc >= h) jc = h - 1;
			int startInd = jc * stride;
			int i = k;
			while (--i >= 0) {
				int     ic;
				if ((ic = startX + i) < 0) ic = 0;
				else if (ic >= w) ic = w - 1;
				int result2 = (pixels[startInd + ic] & mask) >>> r;
				result += matrix[j][i] * result2;
			}
		}
		return result;
	}
	
	
}
