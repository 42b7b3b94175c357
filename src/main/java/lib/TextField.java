/*
 * An editable text label whose input rules come from inputType and entryMode. isLocked filters
 * typed characters by inputType and appends them. In entryMode 1, characters overwrite text in
 * place at a cursor that wraps. inputType 2 shows grouping commas, which parseValue strips again.
 * Edits made while attached mark the field dirty, and losing activation then fires onPress once to
 * report them.
 */
package lib;

public class TextField extends TextButton {
	public final byte inputType;
	private final byte entryMode;
	/**
	 * Set when text changes while attached. Cleared by onPress. Deactivating while set fires
	 * onPress(0, ...).
	 */
	private boolean dirty2 = false;
	private int cursorPosition = 0;

	public TextField(byte inputType, byte entryMode) {
		super();
		this.inputType = inputType;
		this.entryMode = entryMode;
		hintCode = 2;
		setName("TextField");
	}

	public TextField() {this((byte) 0, (byte) 0);}

	@Override
	public Style createStyle() {
		Style style = super.createStyle();
		style.setColors(0x00123456, 0xFFFFFFFF, 0x00123456, 0x00123456, 0x00123456, 0x00123456, false);
		style.setBorder(style.borderSize, 0x00123456, 0, false);
		return style;
	}

	private String stripGrouping(String text) {
		// Only inputType 2 inserts grouping commas, so only it strips them.
		return inputType != 2 ? text : text.replace(",", "");
	}

	@Override
	@SuppressWarnings("AssignmentToForLoopParameter")
	public TextLabel setText(String text, boolean layout, boolean animated) {
		if (parent != null) dirty2 = true;
		if (inputType == 2 && text != null && text.length() > 3) {
			text = stripGrouping(text);
			TextBuffer textBuffer = new TextBuffer(text.toCharArray(), text.length(), (int) (text.length() * 1.3));//100,000,000,000,000,000,000
			// insert a grouping comma every three characters from the right
			for (int i = textBuffer.length - 3; i > 0; i -= 3) {
				textBuffer.ensureCapacity(1);
				final char[] chars = textBuffer.buffer;
				System.arraycopy(chars, i, chars, i + 1, textBuffer.buffer.length - (i + 1));
				textBuffer.buffer[i] = ',';
				textBuffer.length++;
			}
			// Example: "1234567" gets a comma at index 4, giving "1234,567", then one at index 1,
			// giving "1,234,567".
			text = textBuffer.toString();
		}
		return super.setText(text, layout, animated);
	}

	public Number parseValue(Number fallback) {return Conversions.coerceToNumber(stripGrouping(getText()), fallback);}

	@Override
	public final Label appendChar(char c) {
		if (entryMode == 1) {
			setCharAt(c, cursorPosition);
			// The cursor wraps to 0 after the last character, so typing keeps overwriting text of
			// a fixed length.
			cursorPosition++;
			if (cursorPosition >= getText().length()) cursorPosition = 0;
		}else {
			return super.appendChar(c);
		}
		return this;
	}

	@Override
	public final Label appendText(String s) {
		if (entryMode == 1) {
			for (int i = 0, len = s.length(); i < len; i++) appendChar(s.charAt(i));
		} else {
			return super.appendText(s);
		}
		return this;
	}

	private boolean copyToClipboard() {
		try {
			WidgetUtils.getAnchor(this).getClipboard().writeText(getText());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@SuppressWarnings("EmptyCatchBlock")
	private TextField pasteFromClipboard() {
		try {
			String text;
			if (CharScanner.isBlank(text = WidgetUtils.getAnchor(this).getClipboard().readText())) return this;
			// Pasting into inputType 1 is all-or-nothing: any non-digit rejects the whole text.
			if (inputType == 1 && text != null) {
				// reject text with characters this field does not accept
				for (int i = 0, len = text.length(); i < len; i++) if (!CharClasses.isAsciiDigit(text.charAt(i))) return this;
			}
			appendText(text);
		} catch (Exception e) {}
		return this;
	}

	@Override
	public final boolean isInGroup() {return true;}

	@Override
	public boolean isEnabled(int keyCode) {
		return keyCode == 8 /* Backspace */ || keyCode == 127 /* Delete */ || super.isEnabled(keyCode);
	}

	@Override
	public boolean isLocked(int keyCode) {
		switch (keyCode) {
			case 8 /* Backspace */:
			case 127 /* Delete */:
			{
				if (entryMode == 1) {
					// In mode 1, deleting steps the cursor back, wrapping to the last character,
					// and writes '0' there; otherwise the last character is removed.
					if (cursorPosition == 0) cursorPosition = getText().length() - 1;
					else cursorPosition--;
					setCharAt('0', cursorPosition);
				}else if (!isEmpty()) {
					setText(getText().substring(0, getText().length() - 1), true, true);
				}
				return true;
			}
		}
		if (keyCode >= ' ') {
			if (inputType > 0) {
				switch (keyCode) {
					case '-':
						// A minus is appended only as the first character and only for inputType 4
						// or higher; every other case goes to the base handler.
						if (isEmpty() && inputType >= 4) break;
						return super.isLocked(keyCode);
					case '.':
						if (inputType == 3 || inputType == 5) {
							// A decimal point typed into empty text yields "0."; a second point
							// goes to the base handler.
							if (isEmpty()) setText("0", true, true);
							else if (getText().contains(".")) return super.isLocked(keyCode);
							break;
						}
						return super.isLocked(keyCode);
					default:
						if (!(keyCode >= '0' && keyCode <= '9')) return super.isLocked(keyCode);
						break;
				}
			}
			appendChar((char) keyCode);
			return true;
		}
		return super.isLocked(keyCode);
	}

	@Override
	public boolean checkState(int keyCode, boolean repeat, boolean longPress) {
		// Space (32) is consumed; with repeat set, X, C and V cut, copy and paste.
		if (keyCode == 32) return true;
		if (repeat) switch (keyCode) {
			// Cut copies, then clears the text except in mode 1 or when the copy fails.
			case 'X':
				if (copyToClipboard() && entryMode != 1) setText(null, true, true);
				return true;
			case 'C':
				copyToClipboard();
				return true;
			case 'V':
				pasteFromClipboard();
				return true;
		}
		return super.checkState(keyCode, repeat, longPress);
	}

	@Override
	public final boolean checkWindow(int xView, int yView, int width, int height) {
		if (inputType > 0) {
			// yView is added to the parsed number, inputType below 4 clamps it at 0, and mode 1
			// left-pads it to the current length, so "0042" stepped by 1 keeps four characters.
			long number = (Long) parseValue(0L) + yView;
			if (inputType < 4) number = MathUtil.max(number, 0L);
			if (entryMode == 1) setText(CharScanner.padLeft(Long.toString(number), getText() == null ? 1 : getText().length()), true, true);
			else setText(Long.toString(number), true, true);
			return true;
		}
		return super.checkWindow(xView, yView, width, height);
	}

	protected boolean isDeselectable() {return true;}

	@Override
	public final void onPress(int fireFlags, int x, int y) {
		// Negative fire flags are ignored while isDeselectable holds, which it does here unless a
		// subclass overrides it.
		if (fireFlags < 0 && isDeselectable()) return;
		dirty2 = false;
		super.onPress(fireFlags, x, y);
	}

	@Override
	public final void onActiveChanged(boolean active) {
		cursorPosition = 0;
		super.onActiveChanged(active);
		// Deactivating with unreported edits fires onPress once, which also clears dirty2.
		if (!active && dirty2) onPress(0, -1, -1);
	}

	@Override
	public TextLabel setText(String text, boolean animated) {return setText(text, false, animated);}
}
