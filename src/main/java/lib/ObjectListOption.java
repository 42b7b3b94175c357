/*
 * Adds an arbitrary value to each item of the boolean list option, kept in a third parallel list
 * so items can be found and selected by value. Values travel with items through restoreItem and
 * saveItem, after the name and flag entries. The three-argument addOption is routed here so every
 * item gets a value slot, which is null when none is given.
 */
package lib;

public class ObjectListOption extends BooleanListOption {
  /**
   * Value for each item, at the item's index; null is allowed.
   */
  private final ArrayVector values;
  /** Extra settings that go with the selected item, such as a custom mode's parameters. */
  public Object extras;
  /** The collection the items were listed from. */
  public MutableQueue sourceList;

  public ObjectListOption() {
    this.values = new ArrayVector(8);
  }

  @Override
  public final ObjectListOption createItem(
      final Listener cmdListener, final Object item) {
    super.createItem(cmdListener, item);
    return this;
  }

  public final ObjectListOption addOption(
      final String name, final String label,
      final boolean checked, final Object value) {
    super.addOption(name, label, checked);
    this.values.add(value);
    return this;
  }

  public final int indexOf(final Object value) {
    return this.values.indexOf(value);
  }

  public final ObjectListOption select(final Object value) {
    // The result of indexOf goes straight to setSelectedIndex, even when the value is absent.
    this.setSelectedIndex(this.indexOf(value), true, false);
    return this;
  }

  public final Object getValue(final int itemIndex) {
    return this.values.get(itemIndex);
  }

  public final Object getSelected() {
    // No selection gives null, which is the same result as a selected item whose value is null.
    if (this.selectedIndex < 0) {
      return null;
    }

    return this.getValue(this.selectedIndex);
  }

  @Override
  public final void restoreItem(final Chainable menuEntry, final int itemIndex) {
    super.restoreItem(menuEntry, itemIndex);
    menuEntry.add(this.getValue(itemIndex));
  }

  @Override
  public final void saveItem(final Chainable menuEntry, final int itemIndex) {
    super.saveItem(menuEntry, itemIndex);
    final Object result = menuEntry.poll2();
    this.values.set(itemIndex, result);
  }

  @Override
  public final ObjectListOption clearItems() {
    super.clearItems();
    this.values.clearNulls();
    return this;
  }

  @Override
  public final BooleanListOption addOption(final String name,
  final String label, final boolean checked) {
    // Keeps the values list the same length as the items when callers add through the
    // BooleanListOption form.
    return this.addOption(name, label, checked, (Object) null);
  }
}
