/*
 * Feeds decoded audio into a WaveformEditor. Each dispatch gets a format code, an array of NIO
 * buffers and a timestamp, and passes every sample to setSample with its channel index. A null
 * buffer array moves the editor's cursor back to the track start; otherwise the cursor is updated
 * before any sample is passed. Codes 0 to 4 and 10 are interleaved, with one buffer holding all
 * channels in turn; codes 5 to 9 and 11 are planar, with one buffer per channel. Within each group
 * the element types go byte, short, int, float, double, with long last.
 */
package lib;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

public final class SampleSink implements Listener
{
  /**
   * Created by WaveformEditor.load after it has built one row per channel.
   */
  private WaveformEditor editor;

  /**
   * Used only for interleaved data; planar data takes its channel from the buffer index.
   */
  private final int channelCount;

  SampleSink(WaveformEditor waveform, int channels)
  {
    this.editor = waveform;
    this.channelCount = channels;
  }

  @Override
  public final void dispatch(int i, Object obj, Object obj1)
  {
    Buffer[] buffers;
    int j, i1, k, j1;
    Long timestamp;
    ShortBuffer shortbuffer;
    IntBuffer intbuffer;
    ByteBuffer bytebuffer;
    FloatBuffer floatbuffer;
    DoubleBuffer doublebuffer;
    LongBuffer longbuffer;
    int k1;

    buffers = (Buffer[]) obj;
    timestamp = (Long) obj1;

    if (buffers == null)
    {
      this.editor.resetViewport();
    }

    else
    {
      this.editor.updateViewport();
      k = i;

      // Interleaved formats hold all channels in one buffer, planar formats one buffer per channel
      switch (k)
      {
      case 0:
        bytebuffer = (ByteBuffer) buffers[0];
        i1 = 0;

        // Channels cycle within each frame: with 2 channels, bytes [a, b, c, d] go to channels 0,
        // 1, 0, 1. Reads use absolute indexes from 0 up to remaining().
        for (j1 = bytebuffer.remaining(); i1 < j1;)
          for (j = 0; j < this.channelCount; j++, i1++)
            this.editor.setSample(bytebuffer.get(i1), j);

        break;

      case 1:
        shortbuffer = (ShortBuffer) buffers[0];
        i1 = 0;

        for (j1 = shortbuffer.remaining(); i1 < j1;)
          for (j = 0; j < this.channelCount; j++, i1++)
            this.editor.setSample(shortbuffer.get(i1), j);

        break;

      case 2:
        intbuffer = (IntBuffer) buffers[0];
        i1 = 0;

        for (j1 = intbuffer.remaining(); i1 < j1;)
          for (j = 0; j < this.channelCount; j++, i1++)
            this.editor.setSample(intbuffer.get(i1), j);

        break;

      case 3:
        floatbuffer = (FloatBuffer) buffers[0];
        i1 = 0;

        for (j1 = floatbuffer.remaining(); i1 < j1;)
          for (j = 0; j < this.channelCount; j++, i1++)
            this.editor.setSample((long) (int) (Integer.MAX_VALUE * floatbuffer.get(i1)), j);

        break;

      case 4:
        doublebuffer = (DoubleBuffer) buffers[0];
        i1 = 0;

        for (j1 = doublebuffer.remaining(); i1 < j1;)
          for (j = 0; j < this.channelCount; j++, i1++)
            this.editor.setSample((long) (Long.MAX_VALUE * doublebuffer.get(i1)), j);

        break;

      case 5:
        // Buffers are walked from last to first, and each buffer's index is the channel it fills.
        for (j = buffers.length; --j >= 0;)
        {
          bytebuffer = (ByteBuffer) buffers[j];
          k1 = 0;

          for (j1 = bytebuffer.remaining(); k1 < j1; k1++)
            this.editor.setSample(bytebuffer.get(k1), j);
        }

        break;

      case 6:
        for (j = buffers.length; --j >= 0;)
        {
          shortbuffer = (ShortBuffer) buffers[j];
          k1 = 0;

          for (j1 = shortbuffer.remaining(); k1 < j1; k1++)
            this.editor.setSample(shortbuffer.get(k1), j);
        }

        break;

      case 7:
        for (j = buffers.length; --j >= 0;)
        {
          intbuffer = (IntBuffer) buffers[j];
          k1 = 0;

          for (j1 = intbuffer.remaining(); k1 < j1; k1++)
            this.editor.setSample(intbuffer.get(k1), j);
        }

        break;

      case 8:
        for (j = buffers.length; --j >= 0;)
        {
          floatbuffer = (FloatBuffer) buffers[j];
          k1 = 0;

          for (j1 = floatbuffer.remaining(); k1 < j1; k1++)
            this.editor.setSample((long) (int) (Integer.MAX_VALUE * floatbuffer.get(k1)), j);
        }

        break;

      case 9:
        for (j = buffers.length; --j >= 0;)
        {
          doublebuffer = (DoubleBuffer) buffers[j];
          k1 = 0;

          for (j1 = doublebuffer.remaining(); k1 < j1; k1++)
            this.editor.setSample((long) (Long.MAX_VALUE * doublebuffer.get(k1)), j);
        }

        break;

      case 10:
        // Long samples are passed on unscaled, interleaved like codes 0 to 4.
        longbuffer = (LongBuffer) buffers[0];
        j1 = 0;

        for (i1 = longbuffer.remaining(); j1 < i1;)
          for (j = 0; j < this.channelCount; j++, j1++)
            this.editor.setSample(longbuffer.get(j1), j);

        break;

      case 11:
        for (j = buffers.length; --j >= 0;)
        {
          longbuffer = (LongBuffer) buffers[j];
          k1 = 0;

          for (j1 = longbuffer.remaining(); k1 < j1; k1++)
            this.editor.setSample(longbuffer.get(k1), j);
        }

        break;

      default:
        // An unknown code throws, with the code as the message.
        throw new IllegalArgumentException(String.valueOf(k));
      }
    }
  }
}
