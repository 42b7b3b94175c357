/*
 * Shows one track's environment index beside lock, visibility, edit and settings buttons, and
 * handles the events of these buttons and of the settings menu in dispatch. Children are added in
 * a fixed order (label 0, lock 1, visibility 2, editor 3, settings 4), and getContent, getEditor
 * and the label readers find them by that position. Lock and visibility changes are forwarded to
 * each node of the model. The settings button builds a MenuDialog whose widgets are created with
 * this panel as listener and an id that dispatch switches on. The static selectedPanel is shared
 * by all panels, so at most one editor button shows the recolored image at a time.
 */
package lib;

import java.io.File;

/**
* Panel showing the index of a track's environment together with lock, visibility, edit and settings buttons.
* <p>
* A plus symbol indicates that the environment continues from the previous track.
*/
public final class ControlPanel extends FocusContainer implements Listener {
	/**
	 * Supplies the track, its nodes, the node count and the environment that the menu actions
	 * edit.
	 */
	private final PanelModel model;
	
	/**
	 * Panel whose editor button currently shows the recolored image, or null. Its editor tag then
	 * holds the saved file, shadow radius and shadow offset, which stop() or a press on another
	 * panel's editor puts back.
	 */
	private static ControlPanel selectedPanel = null;
	
	/**
	* Creates a new panel.
	* @param y Panel model.
	* @param r Localized strings.
	*/
	protected ControlPanel(PanelModel y, LocalizedResources r) {
		layout = new FlowLayout((byte) 1);
		model = y;
		Action a = null;
		// Child 0. updateLabel and isPlusShown read it back by position, so it must be added
		// first.
		a = new NoFocusLabel();
		a.style.setFont("Monospaced", -1, -1);
		a.setTooltip(r.getString(500, null));
		add(a, -1);
		// Needs the label to be added already, since it casts childAt(0).
		updateLabel();
		// The four buttons become children 1 to 4 in this order, each given this panel as listener
		// and the id (501 to 504) that dispatch handles for it.
		ImageLabel b = UiHelpers.addToggle(this, r, "padlock.png", this, "lock.png", false, 501);
		b.scaleMode = 5;
		b.setScale(0.8f, 0.8f);
		b = UiHelpers.addToggle(this, r, "eye-off.png", this, "eye-on.png", true, 502);
		b.scaleMode = 5;
		b.setScale(0.8f, 0.8f);
		b = UiHelpers.addDefaultButton(this, r, "edit.png", this, 503);
		b.scaleMode = 5;
		b.setScale(0.8f, 0.8f);
		b = UiHelpers.addDefaultButton(this, r, "settings.png", this, 504);
		b.scaleMode = 5;
		b.setScale(0.8f, 0.8f);
	}
	
	/**
	* Updates the label showing the environment index.
	*/
	public final void updateLabel() {Label a = (Label) childAt(0); if (model instanceof EmptyPanelModel) {a.setText("0"); return;} NodeGroup b; ViewGroup c = (b = model.track).view; int d = c.indexOfChild(b); int e = model.getCurrentIndex(); if (d > 0 && ((AbstractMediaNode) c.get(d - 1).getNodes().get(0)).index == e) {a.setText("+"); return;} a.setText(Integer.toString(((AbstractMediaNode) model.getNode(0)).index));}
	
	/**
	* Returns true if the label contains a plus symbol.
	*/
	public final boolean isPlusShown() {return "+".equals(((Label) childAt(0)).getText());}
	
	
	/**
	* Returns the third child of the panel.
	*/
	public final FileToggleButton getContent() {return (FileToggleButton) childAt(2);}
	
	/**
	* Returns the editor button of the panel.
	*/
	private ImageButton getEditor() {return ((ImageButton) (childAt(3)));}
	
	/**
	* Presses the editor button.
	*/
	public final void updateEditor() {getEditor().onPress(0, -1, -1);}
	
	
	/** A track whose visibility button is off is stopped. */
	public final boolean isStopped() {return !getContent().isChecked();}
	
	/** The track goes away or starts over: no editor button stays selected for it. */
	public final void stop() {if (selectedPanel == this) {ImageButton previous = getEditor(); PixelSource image = previous.getImage(); previous.applyImage((PixelSource) null, true); image.release(); Object[] saved = (Object[]) previous.tag; previous.setImageFile((File) saved[0]); previous.shadowRadius = (Integer) saved[1]; previous.shadowOffset = (Integer) saved[2]; previous.tag = null; selectedPanel = null;}}
	
	/**
	 * Runs the action for widget t, whose id arrives boxed in u; s is not read. Menu actions first
	 * close the MenuDialog kept in the widget's tag, so the menu is gone before the model changes.
	 * An id with no case throws IllegalArgumentException.
	 */
	@Override
	public final void dispatch(int s, Object t, Object u) {
		Integer a2 = (Integer) u;
		ControlPanel z = this;
		// Every source must be a TextLabel, or this cast throws before the switch is reached.
		TextLabel z1 = (TextLabel) t;
		switch (a2.intValue()) {
		case 0:
			((MenuDialog) z1.tag).close(true);
			break;
		case 501: {
			Dispatcher r = ((Scheduler) z.model.track.view.owner).getEngine().getDispatcher();
			// A checked lock toggle sends -37 and an unchecked one sends -38, once to each node of
			// the model, from the last node down to the first. With no nodes, nothing is sent.
			int event = ((Flagged) z1).isChecked() ? -37 : -38;
			int n = z.model.getCount();
			while (--n >= 0) {
				r.dispatch(event, z.model.getNode(n), z1);
			}
			break;
		}
		case 502: {
			Dispatcher r = ((Scheduler) z.model.track.view.owner).getEngine().getDispatcher();
			// Same pattern for visibility: checked sends -39 and unchecked sends -40.
			int event = ((Flagged) z1).isChecked() ? -39 : -40;
			int n = z.model.getCount();
			while (--n >= 0) {
				r.dispatch(event, z.model.getNode(n), z1);
			}
			break;
		}
		case 503: {
			int color = z.model.track.view.scene.settings.editor.color;
			// Pressing the editor of the panel that is already selected skips this block, so its
			// image is not recolored twice and the saved tag is not overwritten.
			if (selectedPanel != z) {
				if (selectedPanel != null) {
					// Undoes the previous selection the same way stop() does: it drops and
					// releases the recolored image, then restores the file and shadow values.
					ImageButton previous = selectedPanel.getEditor();
					PixelSource image = previous.getImage();
					previous.applyImage((PixelSource) null, true);
					image.release();
					// restore the file and crop saved when the panel was selected
					Object[] saved = (Object[]) previous.tag;
					previous.setImageFile((File) saved[0]);
					previous.shadowRadius = (Integer) saved[1];
					previous.shadowOffset = (Integer) saved[2];
					previous.tag = null;
				}
				selectedPanel = z;
				ImageButton editor = z.getEditor();
				// Saved before the values are zeroed. The restore code reads indices 0, 1 and 2 in
				// this same order.
				editor.tag = new Object[]{editor.imageFile, editor.shadowRadius, editor.shadowOffset};
				editor.shadowRadius = 0;
				editor.shadowOffset = 0;
				BitmapFactory pixels = (BitmapFactory) editor.getImage();
				// Every pixel of the copy is passed through ColorKeyReplacer with the editor
				// color, using the array as both input and output.
				int[] data = pixels.toPixels(null, true);
				LibUtils.parallelFor(0, data.length, new ColorKeyReplacer(data, data, color));
				if (!pixels.isAnimated()) {
					pixels.fromArray(data);
				}
				// setImageFile returns the button, so the recolored bitmap is applied right after
				// the file is cleared.
				editor.setImageFile((File) null).applyImage(pixels, false);
			}
			// Runs on every press, whether or not the panel was already selected, and makes this
			// environment the current history selection.
			z.model.track.view.scene.screen.getTopPage().getWorkspace().getHistory().getCurrent().select(z.model.selectedPanel, z1);
			break;
		}
		case 504: {
			MenuDialog j = new MenuDialog();
			LocalizedResources a0 = z.model.track.view.scene.resources;
			Environment env = z.model.selectedPanel;
			// Named environments show name, state and part, with their description as tooltip.
			// Others show the file's base name and state.
			if (env instanceof NamedEnvironment) {
				NamedEnvironment named = (NamedEnvironment) env;
				j.add(new NoFocusLabel().setText(named.name + " @ " + ((AbstractMediaNode) env).state + "." + named.part, true, true).setTooltip(named.description), -1);
			} else {
				j.add(new TextLabel().setText(PathUtils.getBaseName(env.getFile().getName()) + "@" + ((AbstractMediaNode) env).state, true, true), -1);
			}
			NodeGroup q = z.model.track;
			FocusContainer p1 = new FocusContainer();
			p1.layout = new BoxLayout2((byte) 4);
			// Row of track move buttons (511 up, 513 down). Each menu widget's tag holds the
			// dialog, so its handler can close it.
			ImageButton l = UiHelpers.addLabel(z, a0, "play-up.png", p1, 511, 512);
			l.setPreferredSize(-50, -1, false);
			l.tag = j;
			ImageButton n = UiHelpers.addLabel(z, a0, "play-down.png", p1, 513, 514);
			n.setPreferredSize(-50, -1, false);
			n.tag = l.tag;
			j.add(p1, -1);
			FocusContainer c1 = new FocusContainer();
			c1.layout = new BoxLayout2((byte) 4);
			// The second row moves the environment itself (515 up, 517 down).
			ImageButton m = UiHelpers.addLabel(z, a0, "play-up.png", c1, 515, 516);
			m.setPreferredSize(-50, -1, false);
			m.tag = l.tag;
			ImageButton o = UiHelpers.addLabel(z, a0, "play-down.png", c1, 517, 518);
			o.setPreferredSize(-50, -1, false);
			o.tag = l.tag;
			NodeGroup previousTrack = q.view.getPrevious(q);
			NodeGroup nextTrack = q.view.getNext(q);
			// Both up buttons need a previous track whose first node has the same type as this
			// environment. The down buttons test the next track the same way.
			if (previousTrack == null || !env.isSame(((AbstractMediaNode) previousTrack.getNodes().get(0)).getType())) {
				l.setEnabled(false, false, false);
				m.setEnabled(false, false, false);
			}
			if (nextTrack == null || !env.isSame(((AbstractMediaNode) nextTrack.getNodes().get(0)).getType())) {
				n.setEnabled(false, false, false);
				o.setEnabled(false, false, false);
			}
			j.add(c1, -1);
			BooleanListOption lv = new BooleanListOption();
			ViewGroup ow = q.view;
			int qid = ow.indexOfChild(q);
			int count = ow.childCount();
			// Adds one entry per distinct index among tracks whose first node matches the
			// environment's type, in track order; for example, first-node indices 2, 2, 5 give
			// entries 2 and 5. setOptionChecked with false is applied to the environment's own
			// index, and to larger indices when this track and the next both have items.
			for (int i3 = 0; i3 < count; i3++) {
				AbstractMediaNode node = (AbstractMediaNode) ow.get(i3).getNodes().get(0);
				if (env.isSame(node.getType())) {
					String index = Integer.toString(node.index);
					String name = node.getFile().getName();
					if (lv.indexOf(index) < 0) {
						lv.addOption(index, name);
						if (node.index == ((AbstractMediaNode) env).index) {
							lv.setOptionChecked(lv.getItemCount() - 1, false);
						} else if (node.index > ((AbstractMediaNode) env).index && !q.getItems().isEmpty() && ow.childCount() > qid + 1
								&& !ow.get(qid + 1).getItems().isEmpty()) {
							lv.setOptionChecked(lv.getItemCount() - 1, false);
						}
					}
				}
			}
			// The last entry is the split choice, which case 525 recognizes by its text. Its flag
			// is true when the label shows the plus or the model holds more than one node.
			lv.addOption(a0.getString(1212, null), a0.getString(526, null));
			lv.setOptionChecked(lv.getItemCount() - 1, z.isPlusShown() || z.model.getCount() > 1);
			lv.setTooltip(a0.getString(525, null));
			lv.tag = j;
			lv.createItem(z, Integer.valueOf(525));
			lv.setText(Integer.toString(((AbstractMediaNode) env).index), false, false);
			j.add(lv, -1);
			FocusContainer w = new FocusContainer();
			w.layout = new BoxLayout2((byte) 4);
			ImageButton trash = UiHelpers.addLabel(z, a0, "trash.png", w, 1214, 520);
			trash.setPreferredSize(-50, -1, false);
			trash.tag = j;
			// Delete stays disabled when the model holds at most one node and the view has only
			// one track.
			trash.setEnabled(z.model.getCount() > 1 || z.model.track.view.childCount() > 1, false, false);
			ImageButton copy = UiHelpers.addLabel(z, a0, "copy.png", w, 530, 531);
			copy.setPreferredSize(-50, -1, false);
			copy.tag = j;
			j.add(w, -1);
			FocusContainer marks = new FocusContainer();
			marks.layout = new BoxLayout2((byte) 4);
			ImageButton markB = UiHelpers.addLabel(z, a0, "mark-b.png", marks, 523, 524);
			markB.tag = j;
			markB.setPreferredSize(-50, -1, false);
			// Mark A needs some other panel to be selected. Both marks are disabled for a locked
			// environment.
			ImageButton markA = UiHelpers.addLabel(z, a0, "mark-a.png", marks, 521, 522);
			markA.tag = j;
			markA.setPreferredSize(-50, -1, false);
			if (selectedPanel == null || selectedPanel == z) {
				markA.setEnabled(false, false, false);
			}
			if (env.isLocked()) {
				markA.setEnabled(false, false, false);
				markB.setEnabled(false, false, false);
			}
			j.add(marks, -1);
			j.add(new Separator(1), -1);
			FocusContainer com = new FocusContainer();
			GridLayout com2 = new GridLayout(2, 3);
			com.layout = com2;
			NoFocusLabel label = new NoFocusLabel();
			label.setText(a0.getString(550, null), true, true);
			label.setTooltip(a0.getString(551, null));
			// Labels go in cells (0, row) and time fields in cells (1, row), for rows 0 to 2.
			com.add(com2.setChild(0, 0, label), -1);
			TimeField e = new TimeField((byte) 0);
			e.setMillis(env.timestamp, false);
			com.add(com2.setChild(1, 0, e), -1);
			label = new NoFocusLabel();
			label.setText(a0.getString(552, null), true, true);
			label.setTooltip(a0.getString(553, null));
			com.add(com2.setChild(0, 1, label), -1);
			TimeField f = new TimeField((byte) 0);
			f.setMillis(env.inPoint, false);
			com.add(com2.setChild(1, 1, f), -1);
			// The in-point field is disabled when the environment's type is 105.
			if (env.getType() == 105) {
				f.setEnabled(false, false, false);
			}
			label = new NoFocusLabel();
			label.setText(a0.getString(554, null), true, true);
			label.setTooltip(a0.getString(555, null));
			com.add(com2.setChild(0, 2, label), -1);
			TimeField g = new TimeField((byte) 0);
			// Out point is the in point plus endTime minus startTime; for example, in 1000, start
			// 2000 and end 5000 give 4000.
			g.setMillis(env.inPoint + env.endTime - env.startTime, false);
			com.add(com2.setChild(1, 2, g), -1);
			j.add(com, -1);
			FocusContainer buttons = new FocusContainer();
			buttons.layout = new BoxLayout2((byte) 4);
			TextButton apply = new TextButton();
			apply.setText(a0.getString(556, null), true, true);
			apply.setTooltip(a0.getString(557, null));
			apply.createItem(z, Integer.valueOf(556));
			// Case 556 reads this array as dialog, timestamp field, in field, out field.
			apply.tag = new Object[]{j, e, f, g};
			apply.withAlignment(2);
			apply.setPreferredSize(-50, -1, false);
			buttons.add(apply, -1);
			TextButton cancel = new TextButton();
			cancel.setText(a0.getString(1204, null), true, true);
			cancel.createItem(z, Integer.valueOf(0));
			cancel.tag = j;
			cancel.withAlignment(2);
			cancel.setPreferredSize(-50, -1, false);
			buttons.add(cancel, -1);
			j.add(buttons, -1);
			// Opens the menu at the widget that raised 504.
			j.showAt(z1, 0, 1, true);
			break;
		}
		case 511:
			((MenuDialog) z1.tag).close(true);
			z.model.track.view.moveTrackUp(z.model.track);
			Project.markDirty();
			break;
		// Closes a dialog only when the tag holds one; the track moves either way.
		case 513:
			if (z1.tag != null) {
				((MenuDialog) z1.tag).close(true);
			}
			z.model.track.view.moveTrackDown(z.model.track);
			Project.markDirty();
			break;
		case 515:
			((MenuDialog) z1.tag).close(true);
			z.model.selectedPanel.moveUp();
			Project.markDirty();
			break;
		case 517:
			((MenuDialog) z1.tag).close(true);
			z.model.selectedPanel.moveDown();
			Project.markDirty();
			break;
		// Mark A takes the history's current selection, then the current history entry is
		// repainted.
		case 521:
			((MenuDialog) z1.tag).close(true);
			z.model.selectedPanel.markA(z.model.track.view.scene.screen.getTopPage().getWorkspace().getHistory().getSelection());
			z.model.track.view.scene.screen.getTopPage().getWorkspace().getHistory().getCurrent().repaint();
			break;
		// The selection is invalidated only when this panel is the selected one.
		case 523:
			((MenuDialog) z1.tag).close(true);
			z.model.selectedPanel.markB();
			if (selectedPanel == z) {
				z.model.track.view.scene.screen.getTopPage().getWorkspace().getHistory().getSelection().invalidate(true);
			}
			break;
		case 525: {
			((MenuDialog) z1.tag).close(true);
			String a3 = ((BooleanListOption) z1).getText();
			ViewGroup d1 = z.model.track.view;
			// The split entry moves the environment to index + 1, in a track of its own.
			if (a3.equals(d1.scene.resources.getString(1212, null))) {
				Environment kd1 = z.model.selectedPanel;
				NodeGroup c1 = z.model.track;
				ViewGroup w = d1;
				// target is the first track position whose first node already has index i1, or the
				// end of the view. It is found before shift renumbers anything. Example:
				// environment index 3 and a track at position 5 holding index 4 give i1 4 and
				// target 5.
				int i1 = ((AbstractMediaNode) kd1).index + 1;
				int position = w.indexOfChild(c1);
				int target = w.childCount();
				int count = w.childCount();
				for (int i2 = 0; i2 < count; i2++) {
					if (((AbstractMediaNode) w.get(i2).getNodes().get(0)).index == i1) {
						target = i2;
						break;
					}
				}
				// A track holding only this environment is itself added at target - 1. The
				// following track's items are cleared first only when both tracks have items.
				if (c1.getNodes().size() == 1) {
					NodeGroup f1;
					if (!c1.getItems().isEmpty() && w.childCount() > position + 1 && !(f1 = w.get(position + 1)).getItems().isEmpty()) {
						f1.getItems().clear();
					}
					w.shift(i1, w.childCount(), true);
					kd1.setIndex(i1, false);
					w.add(c1, target - 1);
					c1.getItems().clear();
					c1.release();
				} else {
					// When other nodes remain, the environment leaves its track and gets a new
					// group inserted at target.
					c1.remove(kd1);
					w.shift(i1, w.childCount(), true);
					kd1.setIndex(i1, false);
					NodeGroup c2 = new NodeGroup(w, w.scene.resources, kd1);
					w.add(c2, target);
					c2.getItems().clear();
				}
				w.scene.screen.getTopPage().getWorkspace().selectedPanel.refresh(w);
				break;
			}
			// Any other entry is an index number, so parseInt succeeds.
			z.model.selectedPanel.setIndex(Integer.parseInt(a3), true);
			break;
		}
		case 530: {
			((MenuDialog) z1.tag).close(true);
			ViewGroup w = z.model.track.view;
			Environment kd1 = z.model.selectedPanel;
			// The duplicate is inserted at the environment's track index, and that track's items
			// are cleared afterwards.
			w.insert(kd1.duplicate(), kd1.getTrackIndex(), true, z1);
			w.get(kd1.getTrackIndex()).getItems().clear();
			w.scene.screen.getTopPage().getWorkspace().selectedPanel.refresh(w);
			break;
		}
		case 556: {
			Object[] k = (Object[]) z1.tag;
			((MenuDialog) k[0]).close(true);
			TimeField b = (TimeField) k[1];
			TimeField c = (TimeField) k[2];
			TimeField d = (TimeField) k[3];
			Environment p = z.model.selectedPanel;
			LocalizedResources s1 = z.model.track.view.scene.resources;
			// The in point must come before the out point. Equal values such as 4000 and 4000
			// throw after the dialog has closed, and setRange is never reached.
			if (c.getMillis() >= d.getMillis()) {
				throw new IllegalArgumentException(c.getText() + " " + s1.getString(1209, null) + " " + d.getText());
			}
			p.setRange(b.getMillis(), c.getMillis(), d.getMillis(), true);
			break;
		}
		case 1214: {
			((MenuDialog) z1.tag).close(true);
			Environment p = z.model.selectedPanel;
			// An empty environment is deleted at once; otherwise a confirm dialog hands the
			// deletion to DeleteCallback. The project is marked dirty in both branches, even if
			// the confirmation is declined.
			if (p.content.isEmpty()) {
				p.delete(true);
			} else {
				LocalizedResources s1 = p.getGroup().scene.resources;
				MenuDialog.confirm(UiHelpers.rootOf(z1), s1.getString(1214, null) + ' ' + p.getLabel(), new DeleteCallback(p),
						s1.getString(1201, null), s1.getString(1201, null), s1.getString(1202, null)).open(p);
			}
			Project.markDirty();
			break;
		}
		default:
			throw new IllegalArgumentException(String.valueOf(a2));
		}
	}
}
