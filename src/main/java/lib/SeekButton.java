/*
 * An image button that stores the offset from its last hasOptionTriple call and presses itself
 * with that offset negated. The offset goes back to 0 on resetOption, canFocus and onHide.
 */
package lib;

public final class SeekButton extends ImageButton
{
  public int seekOffset = 0;

  public static int getHoldSeekMs()
  { return ((Integer) JsonConfigLoader.lookupOrDefault("app", "ms_hold_seek",
      Integer.valueOf(200))).intValue();
  }

  SeekButton()
  {
  }

  @Override
  public final boolean hasOptionTriple(int i, int j, int k)
  {
    this.seekOffset = i;
    this.onPress(-i, j, k);
    return true;
  }

  @Override
  public final boolean resetOption(int picX, int picY, int screenX)
  {
    this.seekOffset = 0;
    return true;
  }

  @Override
  public final boolean canFocus()
  {
    this.seekOffset = 0;
    return super.canFocus();
  }

  @Override
  public final void onHide()
  {
    this.seekOffset = 0;
    super.onHide();
  }
}
