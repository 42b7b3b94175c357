/*
 * Declares the callbacks a listener implements: lifecycle reports by source and index, a clock and
 * an offset it supplies, subtitle font and render layout updates, and the queueing of decoded
 * frames.
 */
package lib;

public abstract class TrackListener
{

  protected abstract void onStart(Environment source, int index);
  
  protected abstract void onStop(Environment source, int index);
  
  protected abstract void onFinish(Environment source, int index, boolean started);
  
  protected abstract long getClock();
  
  protected abstract int getOffset();
  
  protected abstract void onSubtitle(int index, String fontFamily, int fontSize, int fontWeight);
  
  /**
   * Takes the crop rectangle, the margins and image end, four more ints, a timecode, an image, a
   * compression id and the output effects.
   */
  protected abstract void onRender(Environment source, int index, int left, int top, int right, int bottom, int offsetX, int offsetY, int endX, int endY, int extra1, int extra2, int extra3, int extra4, double timecode, BitmapFactory image, int compression, Chainable outputs);
  
  protected abstract void queueVideo(int channelCount, long pts, Track buffer, FrameBuffer payload);
  
  protected abstract void queueAudio(int channelCount, long pts, Track buffer, FrameBuffer payload);
  
  protected abstract void applyOverlay(BitmapFactory bitmap, int index);
  
}
