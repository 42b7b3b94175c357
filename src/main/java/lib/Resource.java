/*
 * Resource with a width, a height, a handle and an explicit release state.
 */
package lib;

public interface Resource {
	
	int width();
	int height();
		
	void release();
	boolean isReleased();
	Object getHandle();
	
}
