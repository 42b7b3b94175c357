/*
 * A text label that reports itself ready and is never focusable.
 */
package lib;

public final class NoFocusLabel extends TextLabel {
  @Override
  public final boolean checkReady() {
    return true;
  }

  @Override
  public final boolean isFocusable() {
    return false;
  }
}
