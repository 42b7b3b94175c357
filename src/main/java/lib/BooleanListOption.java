/*
 * Extends the string list option with a parallel list of checked flags, one per item, kept in step
 * with the base class's items by adding each flag right after the base item. Unchecked items are
 * drawn disabled, and unchecking the selected item moves the selection to the first item still
 * checked. Each item's flag travels through restoreItem and saveItem, appended after the base
 * class's entries and read back in that same order.
 */
package lib;

public class BooleanListOption extends StringListOption {
  /**
   * Flag for each item as a Boolean, at the same index as the item in the base class.
   */
  private final ArrayVector flags;

  public BooleanListOption() {
    this.flags = new ArrayVector(8);
  }

  @Override
  public final StringListOption addOption(final String name, final String label) {
    // Items added through the two-argument form start checked.
    return this.addOption(name, label, true);
  }

  /** Adds one checked item per name, each shown as its name. */
  public final BooleanListOption addOption(final String... names) {
    for (final String name : names) addOption(name, name);
    return this;
  }

  public BooleanListOption addOption(final String name,
  final String label, final boolean checked) {
    super.addOption(name, label);
    this.flags.add(Boolean.valueOf(checked));
    return this;
  }

  public final BooleanListOption setOptionChecked(final int opt, final boolean checked) {
    this.flags.set(opt, Boolean.valueOf(checked));

    // Unchecking the selected item moves the selection to the first item whose flag is TRUE, found
    // with indexOf on the flags.
    if (
        !checked &&
        this.selectedIndex == opt) {
      this.setSelectedIndex(this.flags.indexOf(Boolean.TRUE), true, false);
    }

    return this;
  }

  @Override
  public void restoreItem(final Chainable menuEntry, final int itemIndex) {
    super.restoreItem(menuEntry, itemIndex);
    // The flag is appended after the entries the base class adds, so saveItem must let the base
    // class take its own entries before reading the flag back.
    menuEntry.add(Boolean.valueOf(((Boolean) this.flags.get(itemIndex)).booleanValue()));
  }

  @Override
  public void saveItem(final Chainable menuEntry, final int itemIndex) {
    super.saveItem(menuEntry, itemIndex);
    // Takes back the first entry left as this item's flag, applied through setOptionChecked.
    final Boolean result = (Boolean) menuEntry.poll2();
    this.setOptionChecked(itemIndex, result.booleanValue());
  }

  @Override
  public final TextButton decorate(final TextButton label, final int itemIndex) {
    // An unchecked item is drawn disabled.
    label.setEnabled(
        ((Boolean) this.flags.get(itemIndex)).booleanValue(), false, false);
    return super.decorate(label, itemIndex);
  }

  @Override
  public BooleanListOption clearItems() {
    super.clearItems();
    this.flags.clearNulls();
    return this;
  }
}
