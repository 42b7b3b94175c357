/*
 * Draws by passing the inherited mode value to the canvas's setLayout.
 */
package lib;

public class IntFieldRenderer
	extends ModeOption
{

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void draw(LoopingFrameGrabber canvas, int layerType) {
		canvas.setLayout(mode);
	}

}
