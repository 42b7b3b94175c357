package lib;

import java.awt.Cursor;
import java.awt.geom.Rectangle2D;

/**
 * The draggable rectangle overlay of FilterView. A press sends command 2 to the listener and
 * each drag command 3, with startPoint and endPoint holding the press and the current pointer
 * position. The rectangle drawn is area. Hovering sets the window cursor to what a drag there
 * changes, which PositionFieldUpdater reads back: the right edge the width, the bottom edge the
 * height, the corner both, the inside the position.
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
	public boolean hasOptionPair(int x, int y) {
		final float right = area.x + area.width, bottom = area.y + area.height;
		final boolean atRight = Math.abs(x - right) <= 4 && y >= area.y && y <= bottom + 4;
		final boolean atBottom = Math.abs(y - bottom) <= 4 && x >= area.x && x <= right + 4;
		if (atRight && atBottom) hintCode = Cursor.SE_RESIZE_CURSOR;
		else if (atRight) hintCode = Cursor.E_RESIZE_CURSOR;
		else if (atBottom) hintCode = Cursor.S_RESIZE_CURSOR;
		else if (area.contains(x, y)) hintCode = Cursor.MOVE_CURSOR;
		else hintCode = Cursor.DEFAULT_CURSOR;
		WidgetUtils.getAnchor(this).post(Integer.valueOf(hintCode));
		return true;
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
