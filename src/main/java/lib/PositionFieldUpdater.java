/*
 * Keeps a grid's crop text fields and a draggable rectangle in step. dispatch receives the
 * DragRect as arg1 and the grid as arg2, and takes the rectangle from the control's tag. Command 2
 * copies the width, height, x and y fields into that rectangle. Command 3 adds the drag distance,
 * divided by the current second layer's scale, to the stored rectangle. It writes the result back
 * to the fields and asks the FilterView to refresh its overlay. Other commands do nothing.
 */
package lib;

final class PositionFieldUpdater implements Listener {

	private FilterView filterView;

	PositionFieldUpdater(FilterView view) {
		filterView = view;
	}

	@Override
	public final void dispatch(int command, Object arg1, Object arg2) {
		Action source = (Action) arg1;
		DragRect control = (DragRect) source;
		GridLayout grid = (GridLayout) arg2;
		IntRect bounds = (IntRect) control.tag;
		switch (command) {
			case 2: {
				// copy the x, y, width and height fields into the rectangle
				Label xField = (Label) grid.getChild(1, 3);
				Label yField = (Label) grid.getChild(1, 4);
				Label wField = (Label) grid.getChild(1, 0);
				Label hField = (Label) grid.getChild(1, 1);
				bounds.set(Conversions.intOr(xField.getText(), 0), Conversions.intOr(yField.getText(), 0),
						Conversions.intOr(wField.getText(), 0), Conversions.intOr(hField.getText(), 0));
				break;
			}
			case 3: {
				// apply the drag distance, scaled to image units, to the fields
				Action cpe = (Action) ((Cell) grid.getChild(0, 5)).childAt(0);
				MessageController h = (MessageController) cpe.data;
				ScaledImage scaled = h.commands.getTopPage().getVideoPanel().view.getCurrent().getSecondLayer();
				Label xField = (Label) grid.getChild(1, 3);
				Label yField = (Label) grid.getChild(1, 4);
				Label wField = (Label) grid.getChild(1, 0);
				Label hField = (Label) grid.getChild(1, 1);
				int dx = control.endPoint.x - control.startPoint.x;
				int dy = control.endPoint.getY() - control.startPoint.getY();
				// The handle's cursor type picks the edit: 11 sets width, 9 sets height, 13 moves
				// x and y, and 5 resizes both. With scaleX 2, a 100-pixel drag adds 50. Results
				// are clamped at 0 and truncated. Any other cursor type returns without a refresh.
				// Only the last write in each case passes true.
				switch (WidgetUtils.getAnchor(control).host.getCursorType()) {
					case 11: {
						wField.setText(Integer.toString((int) MathUtil.max(0.0F, bounds.width + dx / scaled.scaleX)), true);
						break;
					}
					case 9: {
						hField.setText(Integer.toString((int) MathUtil.max(0.0F, bounds.height + dy / scaled.scaleY)), true);
						break;
					}
					case 13: {
						xField.setText(Integer.toString((int) MathUtil.max(0.0F, bounds.x + dx / scaled.scaleX)), false);
						yField.setText(Integer.toString((int) MathUtil.max(0.0F, bounds.getY() + dy / scaled.scaleY)), true);
						break;
					}
					case 5: {
						// Starts from bounds.getWidth() and bounds.getHeight(), not from the
						// width and height fields. fitTo then picks the size that is written back.
						IntSize constrained = new IntSize(bounds.getWidth(), bounds.getHeight());
						constrained.fitTo((int) MathUtil.max(0.0F, constrained.width + dx / scaled.scaleX),
								(int) MathUtil.max(0.0F, constrained.height + dy / scaled.scaleY));
						wField.setText(Integer.toString(constrained.width), false);
						hField.setText(Integer.toString(constrained.height), true);
						break;
					}
					default:
						return;
				}
				filterView.refreshOverlay(grid);
				break;
			}
		}
	}

}
