package lib;

/**
 * Pages shown one at a time: each entry adds exactly one child, its page, so child indices follow
 * the order of addEntry. The tab strip handed to addChild gets one button per entry, and a button
 * shows its page and hides the others. The first page starts shown.
 */
public class ListContainer extends FocusContainer implements Listener {
	private final ArrayVector titles = new ArrayVector();
	private Cell tabs;

	public ListContainer() {
		layout = new BoxLayout();
	}

	public ListContainer addEntry(String title, Widget page) {
		page.setVisible(childCount() == 0);
		add(page, -1);
		titles.add(title);
		if (tabs != null) addTab(titles.size() - 1);
		return this;
	}

	/** Takes the tab strip and puts a button in it for each entry, in order. */
	public ListContainer addChild(Cell tabs) {
		this.tabs = tabs;
		for (int i = 0, n = titles.size(); i < n; i++) addTab(i);
		return this;
	}

	private void addTab(int index) {
		tabs.add(new TextButton().setText((String) titles.get(index), true, true)
				.createItem(this, Integer.valueOf(index)), -1);
	}

	/** A tab button was pressed: its page is shown. */
	@Override
	public void dispatch(int code, Object tab, Object index) {
		select(((Integer) index).intValue());
	}

	public void select(int index) {
		for (int i = titles.size(); --i >= 0;) childAt(i).setVisible(i == index);
		requestLayout(true);
	}
}
