/*
 * Renders the inherited widget drawing off-screen into a bitmap, then copies that bitmap onto the
 * canvas passed to apply. onResize creates the bitmap and its painter, and rebuilds them on a size
 * change. apply needs that first onResize, because bitmap and painter stay null until then.
 */
package lib;

public final class BufferedLayer extends Anchor
{
 private PixelSource bitmap;
 private GraphicsCanvas painter;

 /**
  * Renders into painter again on each pass; the bitmap is copied to canvas only when it is not
  * opaque, and the loop ends if it is still not opaque after that copy.
  */
 private void drawLoop(GraphicsCanvas canvas)
 {
  for (;;)
  {
   super.apply(painter, false);
   if (!bitmap.isOpaque()) {
    canvas.drawImage(bitmap, 0, 0);
    if (!bitmap.isOpaque()) return;
   }
  }
 }

 @Override
 public final void apply(GraphicsCanvas canvas, boolean andInput)
 {
  if (andInput) {
   MergingRectList context = getDirtyRects();
   // Both clips are set under the list's lock, so they see the same contents.
   synchronized (context) {
    canvas.setClip(context);
    painter.setClip(context);
   }
   super.apply(painter, false);
   if (bitmap.isOpaque()) {
    painter.setClip((MergingRectList) null);
    drawLoop(canvas);
    return;
   }
   canvas.drawImage(bitmap, 0, 0);
   if (bitmap.isOpaque()) {
    drawLoop(canvas);
   }
   return;
  }
  // The whole window is drawn into the bitmap too, not only the last update's areas, as the
  // list of dirty areas is cleared.
  canvas.setClip((MergingRectList) null);
  painter.setClip((MergingRectList) null);
  drawLoop(canvas);
 }

 @Override
 public final void onResize(int width, int height)
 {
  super.onResize(width, height);
  PixelSource bmp = bitmap;
  if (bmp == null)
  {
   bmp = BitmapFactory.createPixels(width, height, 0x00000000, null);
   bitmap = bmp;
   painter = createGraphics(bmp);
   return;
  }
  if ((bmp.width() == width)
   && (bmp.height() == height)) return;
  // The old painter is reset before its bitmap is released.
  painter.reset();
  bmp.release();
  bmp = BitmapFactory.createPixels(width, height, 0x00000000, null);
  bitmap = bmp;
  painter = createGraphics(bmp);
 }

 private static GraphicsCanvas createGraphics(PixelSource bitmap)
 {
  GraphicsCanvas painter = bitmap.getFormat();
  painter.setHint(18);
  return painter;
 }

 public BufferedLayer(FocusContainer cell) {
  super(cell);
 }

 @Override
 public final void onStop()
 {
  super.onStop();
  GraphicsCanvas oldsink = painter;
  if (oldsink == null) return;
  oldsink.reset();
 }
}
