/*
 * An overlay that draws a crosshair through the pointer, with labels for the pointer position, the
 * image pixel under it and that pixel's value in upper-case hex. hasOptionPair moves the crosshair
 * through updateReadout. updateReadout invalidates the old and new crosshair lines and label area,
 * then uses findTargetAt to find the widget under the point. For ImageLabel and ImageViewer
 * targets, fitImage maps the point into the image and sampleImage reads the pixel. resetOption can
 * store the sampled value in the colour history, then removes the ruler from its parent.
 */
package lib;

public class ScreenRuler extends Action
{
 /**
  * Crosshair position in the ruler's own coordinates.
  */
 private int pointX;
 private int pointY;
 /**
  * Point relative to the target widget's layoutBounds origin, set by updateReadout.
  */
 private int offsetX;
 private int offsetY;
 /**
  * Image pixel the point maps to, or 0 when there is no target.
  */
 private int sampleX;
 private int sampleY;
 /**
  * Text metrics measured on the first paint that draws labels; updateReadout uses them to size the
  * label area it invalidates.
  */
 private int charWidth;
 private int lineHeight;
 private int sampledValue;

 public final void updateLabels() {
  super.requestRedraw(this);
 }

 @Override
 public final Style createStyle() {
  return super.createStyle()
    .setMargin(0, 0, 0, 0, true)
    .setPadding(0, 0, 0, 0, true)
    .setBorderSizeAndColor(0, 0xff000000)
    .setNormalColors(0xffffff00, 0x00123456);
 }

 /**
  * Formats a pair as "x / y"; for example, 12 and 40 give "12 / 40".
  */
 private static String setLastPosition(int x, int y)
 {
  return new StringBuilder(Integer.toString(x))
    .append(" / ")
    .append(Integer.toString(y))
    .toString();
 }

 private void drawLabel(Painter canvas, String string)
 {
  // Each label is drawn twice: first one pixel down and right in the border colour as a shadow,
  // then in the normal colour on top.
  canvas.translate(1.0, 1.0);
  canvas.setColor(style.borderColor);
  canvas.drawText(string, 0.0F, 0.0F);
  canvas.translate(-1.0, -1.0);
  canvas.setColor(style.colorNormal);
  canvas.drawText(string, 0.0F, 0.0F);
 }

 private static String formatHex(int value)
 {
  String hexString = Integer.toHexString(value);
  return CharScanner.padLeft(
    CharScanner.isNullOrEmpty(hexString)
    ? null
    : new String(
      CharScanner.upperCaseChars(hexString.toCharArray(), hexString.length())),
    8);
 }

 @Override
 protected final void paintContent(Painter canvas) {
  canvas.setFont(style.getFont());
  canvas.setStrokeWidth(1);
  canvas.drawLine(pointX, 0, pointX, bounds.height);
  canvas.drawLine(0, pointY, bounds.width, pointY);
  // A transparent border colour turns the labels off and leaves only the crosshair.
  if (ColorSearch.isTransparent(style.borderColor)) return;
  if (lineHeight <= 0) {
   charWidth = canvas.charWidth2('8');
   lineHeight = canvas.getHeight3();
  }
  // Undoes the canvas offset, so the labels sit at the padding corner of the ruler.
  canvas.translate(-canvas.x, -canvas.y);
  canvas.translate((double) style.paddingLeft, (double) style.paddingTop);
  if (showCoordinates) {
   drawLabel(canvas, setLastPosition(pointX, pointY));
   canvas.translate(0.0, lineHeight);
  }
  if (showSample) {
   drawLabel(canvas, setLastPosition(sampleX, sampleY));
   canvas.translate(0.0, lineHeight);
  }
  if (showValue) {
   drawLabel(canvas, formatHex(sampledValue));
  }
 }

 @Override
 protected final boolean checkReady() {
  return true;
 }

 @Override
 protected final boolean isFocusable() {
  return false;
 }

 /**
  * Fixed switches: the show flags pick which label rows are drawn and counted when invalidating,
  * and copyOnClick makes resetOption store the value.
  */
 private final boolean showCoordinates = true;
 private final boolean showFlag = false;
 private final boolean showSample = true;
 private final boolean showValue = true;
 private final boolean copyOnClick = true;

 public void sampleImage(Action widget, int x, int y,
    double scaleX, double scaleY,
    Resource image, int realWidth, int realHeight, boolean doubleTap)
 {
  // Scales the view point to image pixels; for example, x 50 with scaleX 2.0 gives sampleX 100.
  // doubleTap makes the scaled point the one read, otherwise the raw point is read.
  int offX = (int) MathUtil.roundToLong(x * scaleX);
  sampleX = offX;
  int offY = (int) MathUtil.roundToLong(y * scaleY);
  sampleY = offY;
  int imgX;
  int imgY;
  if (doubleTap) {
   imgX = offX;
   imgY = offY;
  } else {
   imgX = x;
   imgY = y;
  }
  // Points outside the image give value 0 rather than a read outside it.
  if ((imgX < 0) || (imgX >= realWidth)
   || (imgY < 0) || (imgY >= realHeight))
  {
   sampledValue = 0;
   return;
  }
  if (image instanceof PixelSource) {
   sampledValue = (((PixelSource) image).indexOf(imgX, imgY));
   return;
  }
  // Other resources are cropped to a 1×1 region at the point, read at 0,0 and then released.
  BitmapFactory src = ImageScaler.cropToRect(image, 256,
    imgX, imgY, 1, 1, false);
  sampledValue = src.indexOf(0, 0);
  src.release();
 }

 private void fitImage(Action widget, int x, int y) {
  Resource image = ((ImageSource) widget).getImage();
  if (image == null) {
   sampleX = 0;
   sampleY = 0;
   sampledValue = 0;
   return;
  }
  int realWidth = image.width();
  int realHeight = image.height();
  int offX;
  int offY;
  double scaleX;
  double scaleY;
  // Mode 2 centres the unscaled image, 3 stretches it to the layout box, 4 scales by the size
  // fitTo gives with no offset, and 5 does the same but centred. Any other mode reads the raw
  // point.
  switch (((ImageSource) widget).getScaleMode()) {
  case 2:
   // image centered without scaling
   offX = widget.layoutBounds.width;
   // For example, layout width 200 and image width 100 give offX 50, so x 70 maps to 20.
   offX -= realWidth;
   offX /= 2;
   x -= offX;
   offY = widget.layoutBounds.height;
   offY -= realHeight;
   offY /= 2;
   y -= offY;
   break;
  case 3:
   scaleX = realWidth;
   // For example, an image 400 wide in a 200 wide box gives scaleX 2.0.
   scaleX /= widget.layoutBounds.width;
   scaleY = realHeight;
   scaleY /= widget.layoutBounds.height;
   sampleImage(widget, x, y, scaleX, scaleY, image, realWidth, realHeight, true);
   return;
  case 4: {
   IntSize size = new IntSize(realWidth, realHeight);
   size.fitTo(widget.layoutBounds.width, widget.layoutBounds.height);
   double baseScaleX = realWidth;
   baseScaleX /= size.width;
   double baseScaleY = realHeight;
   baseScaleY /= size.height;
   sampleImage(widget, x, y, baseScaleX, baseScaleY, image,
     realWidth, realHeight, true);
   return;
  }
  case 5: {
   IntSize size = new IntSize(realWidth, realHeight);
   size.fitTo(widget.layoutBounds.width, widget.layoutBounds.height);
   double baseScaleX = realWidth;
   baseScaleX /= size.width;
   double baseScaleY = realHeight;
   baseScaleY /= size.height;
   // Half the space left over on each axis, subtracted so the point is measured from the fitted
   // image's corner.
   offX = (widget.layoutBounds.width - size.width) / 2;
   x -= offX;
   offY = (widget.layoutBounds.height - size.height) / 2;
   y -= offY;
   sampleImage(widget, x, y, baseScaleX, baseScaleY, image,
     realWidth, realHeight, true);
   return;
  }
  default:
   break;
  }
  sampleImage(widget, x, y, 1.0D, 1.0D, image, realWidth, realHeight, false);
 }

 private Action findTargetAt(Cell cell, IntPoint tmp)
 {
  // Shifts tmp into each Cell's coordinates and scans its children from last to first, skipping
  // the ruler and hidden children. It descends into a hit Cell and returns the first hit widget
  // that is not a Cell. Returns null when a level has no hit; tmp ends in the returned widget's
  // parent coordinates.
  for (;;)
  {
   if (cell == null) return null;
   int offX = -cell.bounds.x;
   int offY = -cell.bounds.getY();
   // move the point into the cell's coordinate space
   tmp.x += offX;
   tmp.y = tmp.getY() + offY;
   int index = cell.childCount();
   Widget kid;
   for (;;)
   {
    if (--index < 0) return null;
    kid = cell.childAt(index);
    if ((kid == this) || !kid.visible) continue;
    if (WidgetUtils.containsPoint(kid, tmp.x, tmp.getY())) break;
   }
   if (!(kid instanceof Cell)) return (Action) kid;
   cell = (Cell) kid;
  }
 }

 @Override
 public final boolean resetOption(int button, int x, int y)
 {
  if (copyOnClick) {
   ColorPicker.addToColorHistory(sampledValue);
  }
  Cell root = parent;
  Anchor wm = WidgetUtils.getAnchor(root);
  wm.post((Object) null);
  // After removing itself, the ruler invalidates its crosshair and label areas through
  // updateReadout at the unchanged point, so they are repainted without it.
  root.remove(this);
  updateReadout(wm, pointX, pointY);
  wm.requestFlush();
  return true;
 }

 private void updateReadout(Anchor wm, int newX, int newY)
 {
  // The old lines and label box are invalidated before the position changes, and the new lines
  // after, so both places get repainted.
  wm.invalidateRect(new IntRect(0, pointY, bounds.width, 1));
  wm.invalidateRect(new IntRect(pointX, 0, 1, bounds.height));
  if (ColorSearch.isOpaque(style.borderColor)) {
   String label = setLastPosition(
     MathUtil.limit(pointX, offsetX, sampleX),
     MathUtil.limit(pointY, offsetY, sampleY));
   // The width is the longer of the hex and position texts times charWidth, plus 1. The height is
   // 1 plus one lineHeight per shown row; for example, 3 rows at 16 give 49.
   int width = MathUtil.max(formatHex(0).length(), label.length())
     * charWidth + 1;
   int height = 1;
   if (showCoordinates) height += lineHeight;
   if (showSample) height += lineHeight;
   if (showValue) height += lineHeight;
   wm.invalidateRect(new IntRect(style.paddingLeft, style.paddingTop,
     width, height));
  }
  pointX = newX;
  pointY = newY;
  wm.invalidateRect(new IntRect(0, pointY, bounds.width, 1));
  wm.invalidateRect(new IntRect(pointX, 0, 1, bounds.height));
  IntPoint tmp = new IntPoint(newX, newY);
  Action target = findTargetAt(parent, tmp);
  if (target == null) {
   sampleX = 0;
   sampleY = 0;
   offsetX = 0;
   offsetY = 0;
   return;
  }
  offsetX = tmp.x - target.layoutBounds.x;
  offsetY = tmp.getY() - target.layoutBounds.getY();
  if (target instanceof ImageLabel) {
   fitImage((ImageLabel) target, offsetX, offsetY);
   return;
  }
  if (target instanceof ImageViewer) {
   fitImage((ImageViewer) target, offsetX, offsetY);
   return;
  }
  // Targets without an image keep their offsets but get no sample position.
  sampleX = 0;
  sampleY = 0;
 }

 @Override
 public final boolean hasOptionPair(int x, int y)
 {
  Anchor am = WidgetUtils.getAnchor(this);
  updateReadout(am, x, y);
  am.requestFlush();
  return true;
 }

 /** Stacking order among overlays; the ruler sits one above the default 0. */
 int zOrder;

 public ScreenRuler() {
  setName("ScreenRuler");
  zOrder = 1;
 }

 @Override
 protected final int measureWidth(Renderer h, int hintX, int hMode,
    int hintY, int vMode)
 {
  // Returns the offered hint unchanged, in both axes.
  return hintX;
 }

 @Override
 protected final int measureHeight(Renderer h, int hintX, int hMode,
    int hintY, int vMode)
 {
  return hintY;
 }
}
