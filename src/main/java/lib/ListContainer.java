package lib;

/**
 * A column of entries: each entry adds exactly one child, its page, so child indices follow the
 * order of addEntry. Nothing reads the titles back, so they are not kept.
 */
public class ListContainer extends FocusContainer {
	public ListContainer() {
		layout = new BoxLayout2((byte) 16);
	}

	public ListContainer addEntry(String title, Widget page) {
		add(page, -1);
		return this;
	}
}
