/*
 * A text box that uses a text button's font, always reports enabled and locked, and cannot be
 * deselected.
 */
package lib;

public class TextBoxButton extends TextBox {
  public TextBoxButton() {
    this.alignment = -1;
    this.setName("TextBoxButton");
  }

  @Override
  public Style createStyle() {
    return super.createStyle().setFont(new TextButton().style);
  }

  @Override
  public final boolean isDeselectable() {
    return false;
  }

  @Override
  public final boolean isEnabled(final int minimumState) {
    return true;
  }

  @Override
  public final boolean isLocked(final int minimumState) {
    return true;
  }
}
