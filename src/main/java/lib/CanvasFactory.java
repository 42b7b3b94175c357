package lib;

import java.awt.Graphics2D;

public abstract class CanvasFactory {
	/**
	 * A non-null source must be a Graphics2D, or the cast throws.
	 */
	public static GraphicsCanvas wrap(Object source) {
		//No canvas without a graphics context
		return (source == null) ? null : (new GraphicsCanvas((Graphics2D)source));
	}
}
