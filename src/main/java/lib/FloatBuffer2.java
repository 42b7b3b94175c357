/*
 * Wraps a float array, 512 floats by default, with position and limit cursors; reset rewinds them
 * for reuse.
 */
package lib;

public final class FloatBuffer2 {
	public final int capacity;
	public float[] data;
	public int position = 0, limit = 0;
	
	public FloatBuffer2(int length) {
		capacity = length;
		limit = capacity;
		data = new float[capacity];
	}
	
	public FloatBuffer2() {
		this(512);
	}
	
	public final FloatBuffer2 reset() {
		position = 0;
		limit = data.length;

		return this;
	}
}
