/*
 * Listens to the check box in the options card; checking it selects mkv in the card's first
 * TextSelect, found through param, while unchecking changes nothing.
 */
package lib;

/* Selects mkv when the box gets checked. */
final class MkvFlagListener implements Listener {
	private CodecOptionsPage owner;

	MkvFlagListener(CodecOptionsPage owner) {
		this.owner = owner;
	}

	@Override public final void dispatch(int msg, Object src, Object param) {
		if (((CheckBox)src).checked) {
			((TextSelect)WidgetUtils.findChild((Cell)param, TextSelect.class, true, 0, false, 0)).selectItem("mkv");
		}
	}
}
