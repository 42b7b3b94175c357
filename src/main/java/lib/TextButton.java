/*
 * A text label with a border of size 1 that always reports ready and narrows createItem's result
 * to TextButton.
 */
package lib;

public class TextButton extends TextLabel {
	public TextButton() {
		super();
		setName("TextButton");
	}

	@Override
	public Style createStyle() {
		return super.createStyle()
				.setBorderSizeAndColor(1, 0x00123456);
	}

	@Override
	@SuppressWarnings("CovariantReturn")
	public TextButton createItem(Listener listener, Object data) {return (TextButton) super.createItem(listener, data);}

	@Override
	public boolean checkReady() {return true;}
}
