/*
 * A toggle button that draws a framed box before its label and fills an inner box while checked.
 * State changes go through applyChecked, which ignores a value equal to the current one and
 * otherwise calls setChecked. setChecked stores the value, can fire the inherited press handler
 * and requests layout. A press with pointer 0 is passed straight to the button handler without
 * toggling; any other pointer flips the state.
 */
package lib;

public class CheckBox extends TextButton
               implements Flagged
{
 public boolean checked = false;

 @Override
 public final Flagged setChecked(boolean checked) {
  return withChecked(checked);
 }

 @Override
 public final void onPress(int pointerID, int x, int y) {
  if (pointerID == 0) {
   super.onPress(0, x, y);
   return;
  }
  applyChecked(!checked, pointerID, x, y);
 }

 @Override
 public final boolean isChecked() {
  return checked;
 }

 @Override
 public final Style createStyle() {
  return super.createStyle()
    .setBorderSizeAndColor(0, 0x00123456);
 }

 /**
  * Programmatic changes also reach super.onPress, with pointer 0 at 0,0.
  */
 public final CheckBox withChecked(boolean checked)
 {
  applyChecked(checked, 0, 0, 0);
  return this;
 }

 public void setChecked(boolean checked, int pointerID, int x, int y,
    boolean press, boolean feedback)
 {
  this.checked = checked;
  if (press) {
   super.onPress(pointerID, x, y);
  }
  requestLayout(feedback);
 }

 private void applyChecked(boolean checked, int pointerID, int x, int y)
 {
  if (checked == this.checked) return;
  setChecked(checked, pointerID, x, y, true, true);
 }

 protected void drawBox(Painter canvas, int x, int y, int width,
    int height)
 {
  canvas.drawRect(x, y, width, height);
 }

 @Override
 public final void paintContent(Painter canvas) {
  Style style = this.style;
  canvas.setFont(style.getFont());
  int charWidth = canvas.charWidth2('H');
  int lineHeight = canvas.getHeight3();
  int boxWidth = LibUtils.applyPercent(charWidth, 100);
  int boxHeight = LibUtils.applyPercent(lineHeight, 80);
  int labelOffset = LibUtils.applyPercent(charWidth, 125);
  // The halved differences centre the box in a cell one character wide and one line high; for
  // example, line height 20 and box height 16 give offY 2.
  int offX = charWidth - boxWidth;
  offX >>= 1;
  int offY = lineHeight - boxHeight;
  offY >>= 1;
  int colorNormal = style.getColor(enabled, isActive());
  Style.drawFrame(canvas, offX, offY, boxWidth, boxHeight, 0, 0, 1,
    colorNormal, 0x00123456, style.marginRight, style.marginBottom);
  canvas.setColor(colorNormal);
  if (checked) {
   // The fill is inset 3 pixels on every side, so it stays inside the frame.
   drawBox(canvas, offX + 3, offY + 3, boxWidth - 6, boxHeight - 6);
  }
  canvas.translate(labelOffset, 0.0D);
  super.paintContent(canvas);
 }

 @Override
 public final int measureWidth(Renderer h, int hintX, int hMode, int hintY,
    int vMode)
 {
  // Adds the same label offset that paintContent translates by, so the measured width covers the
  // box.
  return super.measureWidth(h, hintX, hMode, hintY, vMode)
    + LibUtils.applyPercent(h.charWidth2('H'), 125);
 }

 public CheckBox() {
  setName("CheckBox");
 }
}
