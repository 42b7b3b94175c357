/*
 * A select whose items each carry a second string, kept in a parallel list. The string is shown as
 * the item's tooltip and is carried through restoreItem and saveItem after the base class's
 * entries.
 */
package lib;

public class StringListOption extends TextSelect {
  private final ArrayVector values;

  public StringListOption() {
    this.values = new ArrayVector(8);
  }

  @Override
  public final TextSelect addItem(final String menuItemName) {
    // Plain addItem is routed here so every item gets a value slot, which is null when none is
    // given.
    return this.addOption(menuItemName, null);
  }

  public StringListOption addOption(
      final String menuItemName, final String value) {
    super.addItem(menuItemName);
    this.values.add(value);
    return this;
  }

  @Override
  public void restoreItem(final Chainable menuEntry, final int itemIndex) {
    super.restoreItem(menuEntry, itemIndex);
    // Appended after the base class's entries; saveItem reads it back in the same order.
    menuEntry.add((String) this.values.get(itemIndex));
  }

  @Override
  public void saveItem(final Chainable menuEntry, final int itemIndex) {
    super.saveItem(menuEntry, itemIndex);
    // Takes back the first entry left, the one restoreItem added after the base class's, as this
    // item's value.
    final String result = (String) menuEntry.poll2();
    this.values.set(itemIndex, result);
  }

  @Override
  public TextButton decorate(final TextButton label, final int itemIndex) {
    label.setTooltip((String) this.values.get(itemIndex));
    return super.decorate(label, itemIndex);
  }

  @Override
  public StringListOption clearItems() {
    super.clearItems();
    this.values.clearNulls();
    return this;
  }
}
