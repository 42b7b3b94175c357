/*
 * A check box in a shared group list, where checking one member unchecks the rest. The first box
 * to join a group starts checked. Disabling the checked box moves the check to the next enabled
 * box after it.
 */
package lib;

public final class RadioBox extends CheckBox {
	public ObjectList group;

	/**
	 * Scans from the end, so it returns the highest checked index, or -1 when none is checked.
	 */
	public static int indexOfSelected(RadioBox tag) {
		final ObjectList tagGroup;
		for (int i = (tagGroup = tag.group).size(); --i >= 0;)
			if (((RadioBox) tagGroup.get(i)).checked) return i;
		return -1;
	}

	public RadioBox() {
		super();
		setName("RadioBox");
	}

	public final RadioBox setGroup(ObjectList list) {
		if (group != null) group.removeElement(this);
		group = list;
		list.add(this);
		if (list.size() == 1) setStateInternal(true, 0, 0, 0, true, true);
		return this;
	}

	private RadioBox selectNextIfDeselected(boolean enable, boolean reset, boolean animated) {
		super.setEnabled(enable, reset, animated);
		if (!enable && checked && group != null) {
			ObjectList list = group;
			int newIndex = indexOfSelected(this) + 1;
			// If no enabled box follows, the check stays on the disabled one.
			for (int i = newIndex, e = list.size(); i < e; ++i)
				if (((RadioBox) list.get(i)).enabled) {
					((RadioBox) list.get(i)).withChecked(true);
					break;
				}
		}
		return this;
	}

	@Override
	public final void setChecked(boolean check, int fire, int flags, int x, boolean reset, boolean firePcChanged) {
		final ObjectList groupItems;
		if ((groupItems = group) != null) {
			// A lone member's state is fixed and unchecking is ignored, so the selection only
			// moves when another box is checked.
			if (groupItems.size() == 1) return;
			if (!check) return;
			for (int i = groupItems.size(); --i >= 0;) ((RadioBox) groupItems.get(i)).setStateInternal(false, fire, flags, x, reset, false);
		}
		setStateInternal(check, fire, flags, x, reset, firePcChanged);
	}

	private void setStateInternal(boolean check, int fire, int flags, int x, boolean reset, boolean firePcChanged) {
		super.setChecked(check, fire, flags, x, reset, firePcChanged);
	}

	@Override
	protected final void drawBox(Painter ex, int x, int y, int box, int halfBox) {super.drawBox(ex, x, y, box, LibUtils.applyPercent(halfBox, 75));}

	@Override
	public final ToggleWidget setEnabled(boolean enable, boolean layout, boolean reset) {return selectNextIfDeselected(enable, layout, reset);}
}
