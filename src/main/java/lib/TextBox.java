/*
 * A multi-line text field that wraps its own text. layoutText both measures and draws, and it
 * stores contentWidth and contentHeight. Measuring fills that cache. setText, and refresh with
 * reset, clear it by setting contentWidth to -1. Enter inserts a newline instead of being passed
 * on to the field.
 */
package lib;

public class TextBox extends TextField {
	private int contentWidth = -1, contentHeight = -1;

	public TextBox() {
		super();
		setName("TextBox");
	}

	private TextBox setTextInternal(String text, boolean layout, boolean animated) {
		contentWidth = -1;
		super.setText(text, layout, animated);
		return this;
	}

	@SuppressWarnings("AssignmentToForLoopParameter")
	private void layoutText(Renderer er, Painter ex, int maxWidth, int maxHeight) {
		er.useFont(style.getFont());
		// Spaces use the width of 'A', and tabs four times that.
		int spaceLen = er.charWidth2('A'), i = 0, x = 0, y = 0, maxLen = 0;
		int tabLen = spaceLen << 2;
		int charLen;
		final int lineHeight = er.getWidth();
		// Empty text still reserves one character width and two line heights.
		if (isEmpty()) {
			contentWidth = spaceLen;
			contentHeight = lineHeight << 1;
			return;
		}
		final char[] str = getText().toCharArray();
		final int len = str.length;
		// While drawing, the loop stops once y passes maxHeight; measuring goes through every
		// character.
		for (int extraX; i < len && (ex == null || y <= maxHeight); ++i) {
			switch (str[i]) {
				case '\n':
					maxLen = MathUtil.max(x, maxLen);
					x = 0;
					y += lineHeight;
					break;
				case '\t': {
					extraX = x + tabLen;
					if (extraX <= maxWidth) {
						x = extraX;
					} else {
						x = tabLen;
						y += lineHeight;
					}
					break;
				}
				case ' ':
					extraX = x + spaceLen;
					if (extraX <= maxWidth) x = extraX;
					else {
						x = spaceLen;
						y += lineHeight;
					}
					break;
				default:
					charLen = er.charWidth2(str[i]);
					if ((extraX = x + charLen) <= maxWidth) {
						if (ex != null) ex.drawChars(str, i, 1, x, y);
						x = extraX;
					}else {
						// A wrapped character starts the new line at x 0 and marks the line as
						// full width.
						maxLen = maxWidth;
						x = charLen;
						y += lineHeight;
						if (ex != null) ex.drawChars(str, i, 1, 0, y);
					}
					break;
			}
		}
		contentWidth = MathUtil.max(maxLen, x);
		// Example: lineHeight 10 and text with one newline give contentHeight 20.
		contentHeight = y + lineHeight;
	}

	@Override
	public final TextLabel withAlignment(int align) {throw new UnsupportedOperationException();}

	@Override
	public final void paintContent(Painter ex) {
		if (isEmpty()) return;
		// When the text needs more room than the bounds, the painter state is saved around the
		// drawing and restored afterwards.
		if (contentWidth > 0 && contentHeight > 0 && (layoutBounds.width < contentWidth || layoutBounds.height < contentHeight)) {
			final CanvasState state = ex.getState();
			ex.moveTo(layoutBounds.width, layoutBounds.height);
			layoutText(ex, ex, layoutBounds.width, layoutBounds.height);
			ex.restoreState(state);
			return;
		}
		layoutText(ex, ex, layoutBounds.width, layoutBounds.height);
	}

	@Override
	public final boolean isAutoSize() {return true;}

	@Override
	public boolean isEnabled(int keyCode) {
		if (keyCode == 10) {
			// Enter (key 10) inserts a newline and is consumed.
			appendChar('\n');
			return true;
		}
		return super.isEnabled(keyCode);
	}

	@Override
	public final boolean checkState(int keyCode, boolean repeat, boolean longPress) {
		if (keyCode == 10) return true;
		return super.checkState(keyCode, repeat, longPress);
	}

	@Override
	public final int measureWidth(Renderer er, int top, int right, int bottom, int left) {
		layoutText(er, null, top, bottom);
		return contentWidth;
	}

	@Override
	public final int measureHeight(Renderer er, int top, int right, int bottom, int left) {
		// Reuses the layout from measureWidth unless the cache was cleared.
		if (contentWidth < 0) layoutText(er, null, top, bottom);
		return contentHeight;
	}

	@Override
	public final void refresh(boolean reset, boolean layout) {
		if (reset) contentWidth = -1;
		super.refresh(reset, layout);
	}

	@Override
	public final TextLabel setText(String text, boolean layout, boolean animated) {
		return setTextInternal(text, layout, animated);
	}

	@Override
	public final TextLabel setText(String text, boolean layout) {return setTextInternal(text, false, layout);}
}
