/*
 * An ImageLabel named ImageButton whose style adds a 1-pixel border and that always reports ready.
 */
package lib;

public class ImageButton extends ImageLabel {
  public ImageButton() {
    setName("ImageButton");
  }

  @Override
  public Style createStyle() {
    return super.createStyle().setBorderSizeAndColor(1, 0x123456);
  }

  @Override
  public final boolean checkReady() {
    return true;
  }
}
