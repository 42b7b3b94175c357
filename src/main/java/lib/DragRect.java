package lib;

import java.awt.geom.Rectangle2D;

/**
 * The draggable rectangle overlay of FilterView. A press sends command 2 to the listener and
 * each drag command 3, with startPoint and endPoint holding the press and the current pointer
 * position. The rectangle drawn is area.
 */
public final class DragRect extends Action {
	/** Set while the overlay is shown; FilterView keeps it. */
	public boolean dragging;
	public final Rectangle2D.Float area = new Rectangle2D.Float();
	public final IntPoint startPoint = new IntPoint(), endPoint = new IntPoint();

	public DragRect() {
		setName("DragRect");
	}

	@Override
	public boolean hasOptionTriple(int button, int x, int y) {
		startPoint.set(x, y);
		endPoint.set(x, y);
		onPress(2, x, y);
		return true;
	}

	@Override
	public boolean applyOption(int button, int x, int y) {
		endPoint.set(x, y);
		onPress(3, x, y);
		return true;
	}

	@Override
	public void paintContent(Painter p) {
		p.drawRect((int) area.x, (int) area.y, (int) area.width, (int) area.height);
	}

	@Override
	protected int measureWidth(Renderer renderer, int width, int sizingWidth, int height, int sizingHeight) {
		return 0;
	}

	@Override
	protected int measureHeight(Renderer renderer, int width, int sizingWidth, int height, int sizingHeight) {
		return 0;
	}
}
