/*
 * Runs when the format dropdown changes, with the lists linked by
 * CodecOptionsPage.applyOptionHandlers as a two-element array; a null slot is skipped. For the key
 * v2pLFN both lists are disabled. For any other key they are enabled, and each entry is checked
 * when CodecLookup.checkFormatCodec returns 1 for the key and its codec name, with mode 0 for the
 * first list and 1 for the second.
 */
package lib;

/** Enables and marks the options of the linked lists that fit the selected format. */
final class FormatOptionApplier implements Listener {
	@Override public final void dispatch(int msg, Object src, Object param) {
		final TextLabel select = (TextSelect)src; final ObjectListOption[] links = (ObjectListOption[])param;
		final String key = select.getText();
		ObjectListOption dest;
		if ((dest = links[0]) != null) {
			if ("v2pLFN".equals(key)) {
				dest.setEnabled(false, true, true);
				final ObjectListOption offset;
				(offset = (ObjectListOption)WidgetUtils.findChild(WidgetUtils.getAncestor((TextSelect)select, 1), TextSelect.class, true, 3, false, 0)).clearItems();
				// Refills a sibling list with the digits 0 to 9, each holding its own number, then
				// selects 6.
				for (int a = 0; a <= 9; ++a) offset.addOption(Character.toString((char)('0' + a)), null, true, a);
				offset.setSelectedIndex(6, false, true);
			}
			else {
				for (int a = dest.getItemCount(); --a >= 0;) {
					final Pair value; if ((int)(value = (Pair)dest.getValue(a)).first != Integer.MIN_VALUE) {
						dest.setOptionChecked(a, CodecLookup.checkFormatCodec(key, (String)value.second, 0) == 1);
					}
				}
				dest.setEnabled(true, false, false);
				dest.setSelectedIndex(dest.selectedIndex, true, true);
			}
		}
		if ((dest = links[1]) != null) {
			if ("v2pLFN".equals(key)) {
				dest.setEnabled(false, true, true);
				dest.setEnabled(false, false, false);
				dest.requestLayout(true);
			}
			else {
				dest.setEnabled(true, true, true);
				for (int a = dest.getItemCount(); --a >= 0;) {
					final Pair value; if ((int)(value = (Pair)dest.getValue(a)).first != Integer.MIN_VALUE) {
						dest.setOptionChecked(a, CodecLookup.checkFormatCodec(key, (String)value.second, 1) == 1);
					}
				}
			}
		}
	}
}
