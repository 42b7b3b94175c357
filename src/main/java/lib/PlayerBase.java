/*
 * Moves playback by a number of frames and hands the frame reached to dispatchFrame. Input read
 * through a LosslessRgbIndexedCodec is moved by setting its page position directly. Any other
 * input is stepped forward by grabbing frames, or backward by seeking to an earlier time and
 * scanning forward for the frame just before the current one, after which one forward step
 * delivers a frame.
 */
package lib;

public class PlayerBase
  extends LoopingFrameGrabber
{
  protected PlayerBase (String type, boolean allowUnbuffered, String fileName, boolean putDuplicates, String metaLine) { super(type, null, allowUnbuffered, fileName, putDuplicates, metaLine); }
  
  private void seekFrames (LosslessRgbIndexedCodec source, int steps)
  {
    // The position becomes its current value minus one plus steps, kept within 0 and the last
    // page: from position 5, steps 1 leaves it at 5 and steps -2 gives 2.
    LosslessRgbIndexedCodec reader = (LosslessRgbIndexedCodec) input;
    
    // Seek to the desired frame, clamped to the reader's frame range.
    if (steps < 0)
      reader.reader.position = MathUtil.max (reader.reader.position-1+steps, 0);
    else
      reader.reader.position = MathUtil.min (reader.reader.position-1+steps, reader.reader.getPageCount()-1);
    
    FrameBuffer nextPacket = super.grabFrame (source, rewindable, looping, true, false, hasFrame());
    dispatchFrame (nextPacket, nextPacket.timestamp/1000);
  }
  
  protected final void skipMatches (DecoderOptions context, int headRedundancy) {
      if ((input instanceof LosslessRgbIndexedCodec) == true)
          seekFrames ((LosslessRgbIndexedCodec) input, headRedundancy);
      else {
          FrameBuffer framePair = null;
          // Counts headRedundancy down on video frames when looping, or on audio frames when only
          // rewindable; it stops early when playback halts or no frame comes.
          for (; headRedundancy > 0;) {
              if (playing == false)
                  return;
              if ((framePair = super.grabFrame (context, rewindable, looping, true, false, hasFrame())) == null)
                  return;
              else if (looping == true) {
                  if (framePair.video != null)
                      --headRedundancy;
                  // A subtitle met on the way stands at the time, so it is handed on too.
                  else if (framePair.subtitle != null)
                      dispatchFrame (framePair, framePair.timestamp/1000);
              } else if (rewindable == true && framePair.audio != null)
                  --headRedundancy;
          }
          
          dispatchFrame (framePair, framePair.timestamp/1000);
      }
  }
  
  protected final void searchNearest (DecoderOptions context, int sodiumIndex) {
      if ((input instanceof LosslessRgbIndexedCodec) == true)
          seekFrames ((LosslessRgbIndexedCodec) input, sodiumIndex);
      else {
          int frameDelta = 2;
          
          // Each pass moves one frame back and raises a negative sodiumIndex by one.
          for (; sodiumIndex != 0;) {
              long lastUpdateMicros = super.getTimeMicros();
              // The step is one frame duration when looping, else 100 ms; at 25 fps with
              // frameDelta 2 the seek lands 80001 µs before the current time.
              double backstepMicrosec = looping == true ? 1e6/getFrameRate() : 1e5;
              super.advance ((long) (lastUpdateMicros-backstepMicrosec*frameDelta-1.0), false);
              
              long curSampleMicrosec = Long.MIN_VALUE;
              for (;;) {
                  if (playing == false)
                      return;
                  
                  FrameBuffer framePair = null;
                  if (looping == true) {
                      if ((framePair = super.grabFrame (context, false, true, false, false, false)) == null)
                          return;
                  } else if (rewindable == true) {
                      if ((framePair = super.grabFrame (context, true, false, false, false, false)) == null)
                          return;
                  }
                  
                  if (framePair == null)
                      return;
                  else if (framePair.timestamp < lastUpdateMicros) {
                      curSampleMicrosec = framePair.timestamp;
                      continue;
                  }
                  
                  // No frame earlier than the current time was read, so the window doubles and the
                  // pass repeats: windows of 2, 4, 8 and 16 steps are tried before it gives up.
                  if (curSampleMicrosec == Long.MIN_VALUE) {
                      if (frameDelta > 10)
                          return;
                      
                      frameDelta <<= 1;
                      break;
                  }
                  
                  // Seeks to just before the last frame read that lies before the current time,
                  // and counts one step back.
                  super.advance (curSampleMicrosec-1, false);
                  ++sodiumIndex;
                  break;
              }
          }
          
          skipMatches (context, 1);
      }
  }
}
