/*
 * When the option list changes, looks up its selected value in the format list, if that value is
 * not negative, and selects the matching entry. If the value is negative, absent or already
 * selected, the format list only requests a layout.
 */
package lib;

/* Selects the format whose value the chosen option holds. */
final class SelectionChangeListener implements Listener {
	private PixelFormatPopulator owner;
	private final ObjectListOption formats;

	SelectionChangeListener(PixelFormatPopulator owner, ObjectListOption formats) {
		this.owner = owner;
		this.formats = formats;
	}

	@Override public final void dispatch(int msg, Object src, Object param) {
		final int j; if ((int)((ObjectListOption)src).getSelected() >= 0
		  && (j = this.formats.indexOf((Integer)((ObjectListOption)src).getSelected())) >= 0
		  && j != this.formats.selectedIndex) {
				this.formats.setSelectedIndex(j, true, true);
		}
		else this.formats.requestLayout(true);
	}
}
