/*
 * Holds a PixelSource, draws it at the widget's origin and measures exactly the image's width and
 * height, or 0 with no image. A released image is not painted, and refresh asks for a new layout.
 */
package lib;

public class ImageWidget extends Action implements Sized {
  public PixelSource image;

  public boolean setImage(PixelSource image, boolean cancelOnSuccess) {
    // Returns true only when cancelOnSuccess is set and the same image is already held; otherwise
    // the image is stored and false returned.
    if (cancelOnSuccess && image == this.image) return true;
    this.image = image;
    return false;
  }

  @Override
  public final PixelSource getImage() {
    return image;
  }

  @Override
  public void paintContent(Painter graphics) {
    Resource i;
    if ((i = image) == null || i.isReleased()) return;
    graphics.drawImage(i, 0, 0);
  }

  public void refresh() {
    relayout(this, null);
  }

  @Override
  public final int measureWidth(Renderer graphics, int g, int whichSide, int h, int i) {
    if (image == null) return 0;
    return image.width();
  }

  @Override
  public final int measureHeight(Renderer graphics, int g, int whichSide, int h, int i) {
    if (image == null) return 0;
    return image.height();
  }
}
