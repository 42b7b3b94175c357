/*
 * Shows audio as one row per channel of a chosen stream; each row holds a number label, a waveform
 * image and a level slider. load reads the channel count and sample format through MediaDemuxer,
 * builds the rows and installs a SampleSink that feeds the sliders and moves the cursor.
 * rebuildBuffers keeps one bitmap per row and starts a WaveformRenderer thread whose results
 * dispatch draws into those bitmaps. paintContent draws the cursor from the viewStart and
 * viewLength pair, which is written under this object's lock.
 */
package lib;

import java.io.File;

import org.bytedeco.ffmpeg.global.avformat;

public final class WaveformEditor extends FocusContainer implements Listener
{
  /**
   * One bitmap per track, sized like track 0's image; null until the first rebuild.
   */
  private BitmapFactory[] buffers;

  volatile int viewStart, viewLength;

  private volatile int savedStart, savedLength;

  private File sourceFile;

  private WaveformRenderer renderer;

  public short[] waveform;

  private int streamIndex;

  public WaveformEditor()
  {
    // Integer.MIN_VALUE means no position yet, so the first real cursor position is not taken as
    // unchanged.
    this.viewStart = this.viewLength = this.savedStart = this.savedLength = Integer.MIN_VALUE;
    this.setName("AudioEditor");
    this.layout = new BoxLayout2((byte) 16);
  }

  /**
   * Read from config on each call, false by default. When true, every refresh rebuilds the
   * bitmaps; otherwise load builds them once and the images use scaleMode 3.
   */
  public static boolean isWaveResizeEnabled()
  { return (Boolean) JsonConfigLoader.lookupOrDefault("app", "audio_editor_wave_resize", Boolean.FALSE);
  }

  public final synchronized void rebuildBuffers()
  {
    BitmapFactory[] previous;
    Widget track;

    if (this.childCount() == 0)
      return;

    int i = (track = this.getTrack(0)).layoutBounds.width;
    int j = track.layoutBounds.height;

    try
    {
      // The running renderer is cancelled before any bitmap is released or replaced.
      if (renderer != null)
      {
        this.renderer.cancel(true);
        this.renderer = null;
      }

      int k, l, count = this.childCount();

      // Buffers whose size no longer matches the tracks are released and created anew
      while (true)
      {
        // On first use each track gets a bitmap, and the first one shows string 1000006; the break
        // skips the size check for new bitmaps.
        if (this.buffers == null)
        {
          this.buffers = new BitmapFactory[count];

          for (l = this.buffers.length; --l >= 0; this.buffers[l] = BitmapFactory.create(i, j, 0, true))
            continue;

          PixelSource first = this.buffers[0];

          Painter painter;

          (painter = first.getFormat()).setFont(this.style.getFont());
          painter.setColor(this.style.colorNormal);
          painter.drawText(((MainContainer) ((MainPanel) this.parent).getParentScene().owner.parent).getStatusPanel().getVideoPanel().getAudioPanel().owner.parent.getString(1000006, null), 0.0F, 0.0F);
          painter.reset();
          break;
        }

        // Bitmaps are kept if their size still matches. Otherwise all are released and the loop
        // creates them again, for example after a resize from 700×80 to 900×80.
        if (this.buffers[0].width() == i && this.buffers[0].height() == j)
          break;

        for (k = this.buffers.length; --k >= 0;)
        {
          this.buffers[k].release();
          this.buffers[k] = null;
        }

        this.buffers = null;
      }

      // Buffers beyond the track count are released, and the remaining buffers are handed to the
      // tracks again.
      if (this.buffers.length > count)
      {
        previous = this.buffers;
        this.buffers = new BitmapFactory[count];
        System.arraycopy(previous, 0, this.buffers, 0, this.buffers.length);
        k = this.buffers.length;

        for (l = previous.length; k < l; k++)
        {
          previous[k].release();
          previous[k] = null;
        }

        for (k = count; --k >= 0;)
          this.getTrack(k).setImage(this.buffers[k], false);
      }

      else
      {
        // With fewer bitmaps than tracks, the old ones are kept and new ones fill the added slots;
        // going from 2 to 4 tracks creates slots 2 and 3.
        if (this.buffers.length != count)
        {
          previous = this.buffers;
          this.buffers = new BitmapFactory[count];
          System.arraycopy(previous, 0, this.buffers, 0, previous.length);
          l = previous.length;

          for (k = this.buffers.length; l < k; l++)
            this.buffers[l] = BitmapFactory.create(i, j, 0, true);
        }

        for (k = count; --k >= 0;)
          this.getTrack(k).setImage(this.buffers[k], false);
      }

      k = this.childCount();
      // The renderer's width is the track width minus LocalWaveform.leadOffset(0) minus one.
      l = i - LocalWaveform.leadOffset(0) - 1;

      this.renderer = new WaveformRenderer(((MainContainer) ((MainPanel) this.parent).getParentScene().owner.parent).getStatusPanel().
      getVideoPanel().getAudioPanel().owner.parent,
        ((MainContainer) ((MainPanel) this.parent).getParentScene().owner.parent).getStatusPanel().getVideoPanel().getAudioPanel().
          owner.project.sampleRate, this.sourceFile.getAbsolutePath(), l, this, -1, this.buffers);
      this.renderer.setBufferCount(k);
      this.renderer.setStreamIndex(this.streamIndex);
      this.renderer.prepare();

      Thread thread;

      (thread = new Thread(this.renderer, this.renderer.getClass().getSimpleName())).setDaemon(true);
      thread.start();
    }

    catch (Exception exception)
    { BaseLogger.log((byte) 6, this, exception);
    }
  }

  public final void load(AudioPlayback playback, File file, int i)
  {
    int channels;

    this.sourceFile = file;
    this.streamIndex = i;
    ((MainPanel) this.parent).showScene(this);

    try
    {
      MediaDemuxer demuxer;

      (demuxer = new MediaDemuxer()).open(this.sourceFile.getAbsolutePath());
      int j;

      try
      {
        // Only the channel count and format code are read, and the input is closed even if a read
        // fails.
        channels = demuxer.getCodecParameters(i).ch_layout().nb_channels();
        j = demuxer.getFormat(i);
      }

      finally
      {
        avformat.avformat_close_input(demuxer.formatContext);
      }
      this.clear();

      // Zero channels leave the editor empty and install no sink.
      if (channels == 0)
        return;

      float l;

      // Row height follows the channel count: 2 channels give l = -50 and k = -15000, 4 give l =
      // -25 and k = -12500.
      int k = (l = -100.0F / (float) channels) < 0.0F
        ? (int) (-10000.0F + l * 100.0F)
        : (int) (-10000.0F - l * 100.0F);

      for (int channel = 0; channel < channels; channel++)
      {
        FocusContainer track;

        (track = new FocusContainer()).setPreferredSize(-100, k, true);
        track.layout = new BoxLayout2((byte) 1);

        TextLabel label;

        (label = new TextLabel()).withAlignment(32);

        try
        { label.setText(Integer.toString(channel + 1), true, true);
        }

        catch (Exception exception)
        {
        }

        track.add(label, -1);

        ImageViewer image = new ImageViewer();

        if (!isWaveResizeEnabled())
        {
          image.opacity = 1;
          image.scaleMode = 3;
        }

        image.setPreferredSize(-100, -1, true);
        track.add(image, -1);

        VolumeSlider slider;

        (slider = new VolumeSlider(null)).setSampleCount(1);
        slider.style.setBorderSizeAndColor(1, 1193046);

        track.add(slider, -1);
        track.invalidate();
        this.add(track, -1);

        // The slider maximum matches SampleSink's codes: 127 for 0 and 5, 32767 for 1 and 6, the
        // int range for 2, 3, 7 and 8 (floats are scaled to it), and the long range for 4, 9, 10
        // and 11.
        switch (j)
        {
        case 1:

        case 6:
          slider.setMax(32767L);
          break;

        case 0:

        case 5:
          slider.setMax(127L);
          break;

        case 2:

        case 7:
          slider.setMax(2147483647L);
          break;

        case 4:

        case 9:
          slider.setMax(Long.MAX_VALUE);
          break;

        case 3:

        case 8:
          slider.setMax(2147483647L);
          break;

        case 10:

        case 11:
          slider.setMax(Long.MAX_VALUE);
          break;

        default:
          throw new IllegalArgumentException(String.valueOf(j));
        }
      }

      this.requestRedraw(this);

      if (!isWaveResizeEnabled())
        this.rebuildBuffers();

      this.refreshWaveform();
    }

    catch (Exception exception)
    {
      BaseLogger.log((byte) 4, exception);
      return;
    }

    // Reached only after a successful load with at least one channel.
    playback.sink = new SampleSink(this, channels);
  }

  @Override
  public final void paintContent(Painter painter)
  {
    super.paintContent(painter);
    painter.setColor(this.style.colorNormal);

    synchronized (this)
    {
      this.savedStart = this.viewStart;
      this.savedLength = this.viewLength;
    }

    painter.drawLine(this.savedStart, 0, this.savedStart, this.savedLength);
    this.clipChild(this, new IntRect(this.savedStart, 0, 1, this.savedLength));
  }

  final void updateViewport()
  {
    Widget track = this.getTrack(0);
    // Cursor x is track x plus track width times the bar fraction; for example, x 40, width 700
    // and fraction 0.5 give 390.
    int i = track.layoutBounds.x + (int) (track.layoutBounds.width * ((MainPanel) this.parent).getParentScene().getBottomLayer().getFraction());

    if (i == this.viewStart)
      return;

    synchronized (this)
    {
      this.viewStart = i;
      this.viewLength = this.layoutBounds.height;
    }

    this.clipChild(this, new IntRect(this.viewStart, 0, 1, this.viewLength));
  }

  // Moves the playback cursor back to the left edge of the tracks
  final void resetViewport()
  {
    Widget track = this.getTrack(0);

    synchronized (this)
    {
      this.viewStart = track.layoutBounds.x;
      this.viewLength = this.layoutBounds.height;
    }

    this.clipChild(this, new IntRect(this.viewStart, 0, 1, this.viewLength));
  }

  public final void setSample(long value, int channel)
  { ((VolumeSlider) ((Cell) this.childAt(channel)).childAt(2)).recordSample(MathUtil.abs(value), 0);
  }

  final ImageViewer getTrack(int i)
  { return (ImageViewer) ((Cell) this.childAt(i)).childAt(1);
  }

  private void refreshWaveform()
  {
    Widget track, bottom;
    int i, j;

    if (this.childCount() == 0 || !super.visible)
      return;

    if (isWaveResizeEnabled())
      this.rebuildBuffers();

    if ((i = (track = this.getTrack(0)).layoutBounds.width) <= 0)
      return;

    bottom = ((MainPanel) this.parent).getParentScene().getBottomLayer();
    j = track.layoutBounds.x;
    // Lines the bar up with the track images: an editor width of 800 with track x 40 and width 700
    // gives margins of 40 and 60.
    bottom.style.setMargin(-1, -1, j, this.layoutBounds.width - j - i, true);
    this.updateViewport();
  }

  @Override
  public final void onBoundsChanged(int i, int j, int k, int l)
  {
    super.onBoundsChanged(i, j, k, l);
    this.refreshWaveform();
  }

  @Override
  public final void dispatch(int i, Object obj, Object obj1)
  {
    LocalWaveform source = (LocalWaveform) obj;
    BitmapFactory[] targets = (BitmapFactory[]) obj1;

    short[][][] blocks;

    if ((blocks = source.sampleBlocks()).length != 0 && targets[0] != null)
    {
      int k = targets[0].height();
      // j is the vertical centre line; a height of 80 gives 40.
      int j = k / 2;

      try
      {
        this.waveform = source.waveformData();
        int i1;

        // Each channel's blocks go into the bitmap and track with the same index; drawing stops at
        // the first block whose bitmap or track is missing.
        for (i = 0, i1 = blocks.length; i < i1; i++)
        {
          GraphicsCanvas canvas;

          (canvas = targets[i].getFormat()).setFont(this.style.getFont());
          canvas.setHint(1);

          LocalWaveform.drawBlocks(blocks[i], i1, 0, canvas, 0, k, j, 0, this.style.colorSelected, this.style.colorSelectedBackground);

          canvas.reset();
          this.getTrack(i).refresh();
        }
      }

      catch (IndexOutOfBoundsException exception)
      {
      }
    }
  }
}
