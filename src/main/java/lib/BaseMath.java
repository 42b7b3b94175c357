/*
 * Branch-based numeric helpers for absolute value, minimum, maximum, rounding and degree-to-radian
 * conversion; MathUtil builds on them.
 */
package lib;

public class BaseMath {
	
	
	
	
	
	
	
	public static int abs(int a) {
		// Negating Integer.MIN_VALUE overflows, so abs returns that value unchanged and still
		// negative; the long version does the same with Long.MIN_VALUE.
		if (a < 0)      return -a;
		else            return  a;
	}
	
	
	
	
	
	
	public static long abs(long a) {
		if (a < 0)      return -a;
		else            return  a;
	}
	
	
	
	
	
	public static float abs(float a) {
		if (a < 0)      return -a;
		else            return  a;
	}
	
	
	
	
	public static double abs(double a) {
		if (a < 0)      return -a;
		else            return  a;
	}
	
	
	
	
	
	public static int min(int a, int b) {
		if (a > b)      return b;
		else            return a;
	}
	
	
	
	
	
	// Returns the smallest of the three values.
	public static int min(int a, int b, int c) {
		return min(min(a, b), c);
	}
	
	
	
	
	public static int min(int a, long b) {
		if (a > b)      return (int) b;
		else            return a;
	}
	
	
	
	
	
	
	public static float min(float a, float b) {
		if (a > b)      return b;
		else            return a;
	}
	
	
	
	
	
	
	public static long min(long a, long b) {
		if (a > b)      return b;
		else            return a;
	}
	
	
	
	
	
	
	public static int max(int a, int b) {
		if (a > b)      return a;
		else            return b;
	}
	
	public static int max(int a, int b, int c) {
		return max(max(a, b), c);
	}
	
	
	
	
	
	
	public static short max(short a, short b) {
		if (a > b)      return a;
		else            return b;
	}
	
	
	
	
	
	
	
	public static float max(float a, float b) {
		if (a > b)      return a;
		else            return b;
	}
	
	
	
	
	
	public static long max(long a, long b) {
		if (a > b)      return a;
		else            return b;
	}
	
	
	
	
	
	
	public static long roundToLong(double d) {
		// The cast truncates toward zero, so halves round away from zero: 2.5 becomes 3.0 and then
		// 3, while −2.5 becomes −3.0 and then −3.
		if (d < 0) return (long) (d - 0.5);
		else       return (long) (d + 0.5);
	}
	
	
	
	
	public static int roundToInt(float d) {
		if (d < 0) return (int) (d - 0.5f);
		else       return (int) (d + 0.5f);
	}
	
	
	public static long roundUpward(double d) {
		// Adding 0.9 before truncation pushes most fractions away from zero, but not all of them:
		// 1.2 gives 2, while 1.05 gives 1.95 and truncates to 1.
		if (d < 0) return (long) (d - 0.9);
		else       return (long) (d + 0.9);
	}
	
	
	
	
	public static double toRadians(double angdeg) {
		return angdeg * Math.PI / 180.0;
	}
	
	
}
