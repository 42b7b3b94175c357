package lib;

/**
 * A page of the stream dialog (export, info, codec options...). buildGraph offers the pages in a
 * menu; the chosen page is filled by attach in a dialog whose OK button runs attachWithParent.
 */
public abstract class GraphBuilder implements Listener {
	/** The stream whose page dialog is open. */
	private static MediaStream opened;
	private MessageController controller;
	private MediaStream stream;
	private Action event;
	private MenuDialog dialog;
	private Cell content;

	/** The page's id: its title string and its settings group. */
	abstract int getType();

	abstract void attach(Cell dst, MessageController context, MediaStream src);

	abstract void attachWithParent(Cell dst, MessageController context, MediaStream src, Action event);

	/**
	 * The file a page's output is named after and written beside: the one chosen in the file field
	 * of the page's dialog, else the open page's source file.
	 */
	static java.io.File getOutputFile(Cell page, int kind) {
		FileTextField field = findFileField(page.parent);
		return field != null ? field.file : opened.getFile();
	}

	private static FileTextField findFileField(Cell cell) {
		for (int i = cell.childCount(); --i >= 0;) {
			Widget w = cell.childAt(i);
			if (w instanceof FileTextField) return (FileTextField) w;
			if (w instanceof Cell && (w = findFileField((Cell) w)) != null) return (FileTextField) w;
		}
		return null;
	}


	static void buildGraph(Action event, MediaStream stream, ViewGroup group, ObjectList pages) {
		MenuDialog menu = new MenuDialog();
		for (int i = 0, n = pages.size(); i < n; i++) {
			GraphBuilder page = (GraphBuilder) pages.get(i);
			page.controller = group.controller;
			page.stream = stream;
			page.event = event;
			TextButton item = new TextButton();
			item.setText(group.controller.strings.getString(page.getType(), null), true, true);
			item.createItem(page, menu);
			menu.add(item, -1);
		}
		menu.showAt(event, 0, 0, true);
	}

	/**
	 * From the menu entry (param is the menu) the page's dialog opens; from its OK button (param
	 * is that dialog) the page runs and the dialog closes. A failure leaves the dialog open.
	 */
	@Override
	public final void dispatch(int code, Object sender, Object param) {
		if (param == dialog) {
			attachWithParent(content, controller, stream, event);
			dialog.close(true);
			return;
		}
		((MenuDialog) param).close(true);
		opened = stream;
		dialog = new MenuDialog();
		content = new FocusContainer();
		attach(content, controller, stream);
		dialog.add(content, -1);
		TextButton ok = new TextButton();
		ok.setText(controller.strings.getString(1203, null), true, true);
		ok.createItem(this, dialog);
		dialog.add(ok, -1);
		dialog.showAt(event, 0, 0, true);
	}
}
