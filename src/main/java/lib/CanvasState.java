/*
 * Holds a canvas's saved origin, clip, color and stroke so that GraphicsCanvas.restoreState can
 * put them back.
 */
package lib;

import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;

final public class CanvasState {
	//State properties
	Shape clip;
	double originX, originY;
	Color color;
	Stroke stroke;

	private GraphicsCanvas owner;

	CanvasState(GraphicsCanvas owner) {
		this.owner = owner;
	}

}
