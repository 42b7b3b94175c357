package lib;

/**
 * Receives a pair of coordinates; the path and rectangle implementations scale by them.
 */
public interface PointListener {
	public void onPoint(float x, float y);
}
