/*
 * Builds a row of six action buttons, each added through UiHelpers with an icon and a pair of ids;
 * the getters fetch buttons by child position, so they depend on the order of the adds.
 */
package lib;

/**
 * Row of file action buttons.
 */
public final class IconBar extends FocusContainer {
	public IconBar (LocalizedResources strings, MessageController commands) {
		layout = new FlowLayout((byte) 1);
		
		UiHelpers.addDefaultButton(commands, strings, "file.png", this, new int[] {101, 102});
		UiHelpers.addDefaultButton(commands, strings, "folder.png", this, new int[] {103, 104});
		UiHelpers.addDefaultButton(commands, strings, "save.png", this, new int[] {105, 106});
		UiHelpers.addDefaultButton(commands, strings, "plus.png", this, new int[] {107, 108});
		UiHelpers.addDefaultButton(commands, strings, "scroll.png", this, new int[] {111, 112});
		UiHelpers.addDefaultButton(commands, strings, "trash.png", this, new int[] {109, 110});
	}
	
	/**
	 * Positions follow the add order above, with file at 0, save at 2 and scroll at 4, so
	 * reordering those adds would make these getters return the wrong buttons.
	 */
	public ImageButton getFileIcon () { return (ImageButton) childAt(0); }
	public ImageButton getSaveIcon () { return (ImageButton) childAt(2); }
	public ImageButton getScrollIcon () { return (ImageButton) childAt(4); }
}
