/*
 * A text box button that uses a plain text label's font and never reports itself ready.
 */
package lib;

public final class PlainTextBoxButton extends TextBoxButton {
  @Override
  public final Style createStyle() {
    return super.createStyle().setFont(new TextLabel().style);
  }

  @Override
  public final boolean checkReady() {
    return false;
  }
}
