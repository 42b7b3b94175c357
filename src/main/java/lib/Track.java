/*
 * Wraps a SeekablePlayer for one source of a clip, which is audio (97), video (118) or subtitles
 * (115), and reports its lifecycle, render layout and frames to the owning Player. The constructor
 * gathers the source's effects into handlers keyed by kind code. buildHandlers turns those lists
 * into a crop and size, a frame-rate limiter, audio weights, output or subtitle blocks, and a list
 * of compressors; it runs from startThread, or from rebuildFilterGraph while playing. advance
 * stretches a requested time through each compressor before seeking, while grabFrame and
 * onSubtitle map decoded times back with compress. Kept frames reach the owner through queueVideo
 * or queueAudio.
 */
package lib;

import java.io.IOException;

import org.bytedeco.ffmpeg.global.avformat;

public final class Track extends SeekablePlayer implements Runnable
{
  final Environment                    source; 
  private final      Player            owner;
  private            boolean           decodesMedia;
  /**
   * Maps each effect kind code to the list of source effects active for it; registerHandlers fills
   * it, and getOrCreateList adds empty lists for kinds that have none.
   */
  private final      ArrayMap          handlers       = new ArrayMap();
  /**
   * Set only by pushRender, from the last FrameRateLimiter in the kind-99 list. When present,
   * onVideo drops frames it reports as needing update, and seekTo resets its lastTime.
   */
  private            FrameRateLimiter  sync           = null;
  /**
   * Compressors applied in list order to every time toTimeline maps and every time advance
   * stretches; they are collected while buildHandlers walks the effect lists.
   */
  private final      ObjectList        transforms     = new ObjectList(4);
  /**
   * pendingEffect holds a HistogramSerializer's histogram as given, while effect is the weight map
   * passed to every tryCommit: either fresh from initEffect or the result of DataUtil.deepCopy on
   * that histogram.
   */
  IntObjectMap           pendingEffect;
  IntObjectMap           effect;
  /**
   * Audio output effects from the kind-97 list; writeAudio hands frame audio to each one whose
   * time range holds the pts. Null when that list is empty.
   */
  private            Effect[]          outputs;
  /**
   * Subtitle effects from the kind-115 list; onSubtitle drops a frame when one whose range holds
   * the pts reports needsUpdate. Null when that list is empty.
   */
  private            Effect[]          blocks;
  
  /**
   * Set on each frame that arrives while playing and cleared on close; volatile, so a write from
   * the decode thread is seen by other threads.
   */
  volatile           boolean           ready          = false;
  
  long pendingSeekTime = 0L;
  
  
  public Track(Player owner, Environment source, int depth, int grainSize, int currentPosition)
  {
    super(source.getFile().getAbsolutePath(), depth);
    // The player is paused at once, and dispatch pauses and resumes only a running player, so the
    // dispatch at the end of the constructor leaves it paused.
    super.pause();
    this.owner  = owner;
    this.source = source;
    applySettings(source.settings);
    // Looping is on only when the end lies past the source's duration.
    this.loopAtEnd = source.getEnd() > source.getDuration();
    // Handlers are registered before the switch and the final dispatch, which read them; while not
    // playing, no outputs or transforms are built yet.
    rebuildFilterGraph();
    // the kind is a character code: 'a' audio, 'v' video, 's' subtitles
    switch (source.getType())
    {
      case 97 :
        this.decodesMedia = true;
        // Audio is configured with language, stream, channels and start position, and then gets
        // weights built from its frame total.
        configureFull(((MediaStream) source).languageCode, ((MediaStream) source).streamIndex, ((MediaStream) source).channels, currentPosition);
        initEffect(grainSize);
        break;
      case 118 :
        this.decodesMedia = true;
        configure(((ArchiveItem) source).languageCode, ((MediaStream) source).streamIndex);
        break;
      case 115 :
        this.decodesMedia = false;
        setFrameRate(((MediaStream) source).streamIndex);
        MediaDemuxer prober = new MediaDemuxer();
        prober.open(source.getFile().getAbsolutePath());
        // The file is opened a second time only to look up a stream of type 0.
        int streamIndex = prober.findStreamOfType(0);
        // A negative index means no stream of type 0 was found, so the default is used. The
        // thread is started by the player once the track is prepared.
        if (streamIndex >= 0)
        {
          setLooping(true); 
        }
        else 
        {
          markRewindable();
        }
        // The probe's format context is closed on both paths.
        avformat.avformat_close_input(prober.formatContext);
        break;
    }
    // Every effect active for kind 102 draws on this track once video and audio filters are
    // cleared.
    dispatch(handlers, 102);
  }

  /** Shows the text of a subtitle track in the clip's own font; a font effect replaces it later. */
  private void applySettings(FontProperties settings)
  {
    // Only subtitle sources (115) report a font, and the family "Default" is passed as null.
    if (source.getType() != 115) return;
    owner.onSubtitle(channelCount, "Default".equals(settings.fontFamily) ? null : settings.fontFamily, settings.fontSize, settings.fontWeight);
  }

  private void initEffect(int grainSize)
  {
    // Builds a fresh weight map from the frame total and grainSize; applyEffect calls it again, so
    // each rebuild starts from these weights.
    effect = WeightedBuffer.buildWeights(getFrameTotal(), grainSize, 1.0F); 
  }
  
  @Override
  public final boolean isDropAllowed()
  {
    // False for subtitle tracks, true for audio and video.
    return decodesMedia;
  }

  void startThread(String name)
  {
    // Handlers are built before the thread starts, so the decode loop begins with the filters and
    // transforms in place.
    buildHandlers(handlers);
    Thread thread = new Thread(this);
    // The name ends with the type as a character and the channel count in hex; for example, a
    // video track with channelCount 10 started as "worker" becomes worker_v_a.
    thread.setName(name + "_" + (char) source.getType() + "_" + Integer.toHexString(channelCount));
    thread.setDaemon(true);
    thread.start();
  }

  @Override
  public final void onFrame(FrameBuffer buffer)
  {
    super.onFrame(buffer);
    // onStart is reported for each frame that arrives while playing, not only the first.
    if (!playing) return;
    ready = true;
    owner.onStart(source, channelCount);
  }

  @Override
  public final boolean isFinished(DecoderOptions decoderOptions)
  {
    boolean reset = super.isFinished(decoderOptions);
    // onStop is reported on every call, whatever super returned.
    owner.onStop(source, channelCount);
    return reset;
  }
  
  @Override
  public final void close()
  {
    // The owner is told before the player closes, along with whether it was playing.
    owner.onFinish(source, channelCount, playing);
    super.close();
    ready = false;
  }
  
  @Override
  public final void run()
  {
    try
    {
      run2();
    }
    catch (Exception exception)
    {
      // run2 throws these undeclared. interrupted: the thread just ends
      if (exception instanceof InterruptedException) return;
      if (!(exception instanceof IOException)) throw exception;
      // IO errors are logged at level 4, and the thread then ends.
      BaseLogger.log((byte) 4, exception);
    }
  }
  
  @Override
  public final boolean tryCommit(WeightedBuffer weightedBuffer, int channelCount, long timeMicros, float[][] data)
  {
    // Commits with the current weight map, so a rebuild that swaps it affects only later commits.
    return weightedBuffer.tryCommit(channelCount, timeMicros, data, effect);
  }

  private static void registerHandlers(ArrayVector effects, ArrayMap map)
  {
    // An effect active for several kinds is added to each of their lists, in the order of
    // source.effects.
    int[] effectTypes = new int[]
    {
      118,
      97,
      105,
      115,
      99,
      102,
      112
    };
    for (Effect effect : (Iterable<Effect>) effects.asIterable())
    {
      for (int effectType : effectTypes)
      {
        if (!effect.isActiveFor(effectType)) continue;
        DataUtil.addToMappedList(map, effectType, -1, effect);
      }
    }
  }
  
  final void rebuildFilterGraph()
  {
    // The limiter is dropped, so only a FrameRateLimiter found by the next pushRender applies.
    sync = null;
    handlers.asTable();
    registerHandlers(source.effects, handlers);
    // When not playing, startThread builds the outputs later.
    if (playing) buildHandlers(handlers);
  }
  
  private void dispatch(ArrayMap handlers, int kind)
  {
    // Only a running player is paused around the redraw, and only that one is resumed.
    boolean running = playing && !isPaused();
    if (running) pause(); 
    // Filters are cleared even when no effect is listed for the kind.
    clearVideoFilter();
    clearAudioFilter();

    Chainable list = (Chainable) handlers.lookup(kind);
    if (list != null)
    {
      for (int i = 0, length = list.size(); i < length; ++i)
      {
        ((Effect) list.get(i)).draw(this, source.getType());
      }
    }
    if (running) resume(); 
  }

  private void pushRender(Chainable list, Chainable outputs, IntSize screenSize)
  {
    int left = 0, top = 0, right = 0, bottom = 0, offsetX = 0, offsetY = 0, endX = 0, endY = 0, compression = new CodecOption().codecId; double timecode; Effect effect;
    transforms.reversed(); SizedFilter sizeFilter; boolean sizeSet = false; FilterView filterView;
    right = screenSize.width; bottom = screenSize.height; endX = right; endY = bottom;

    // A later effect of the same class overrides an earlier one, while compressors are appended.
    for (int i = 0, listSize = list.size(); i < listSize; ++i)
    {
      if ((effect = (Effect) list.get(i)) instanceof SizedFilter)
      {
        left   = (sizeFilter = (SizedFilter) effect).left; top    = sizeFilter.top;
        right  = left + sizeFilter.width;                  bottom = top + sizeFilter.height;
      }
      else if (effect instanceof FilterView)
      {
        sizeSet = true;
        offsetX = (filterView = (FilterView) effect).marginX;  offsetY = filterView.marginY;
        endX    = filterView.marginX + filterView.offsetX;     endY    = filterView.marginY + filterView.offsetY;
      }
      else if (effect instanceof CodecOption)
      {
        compression = ((CodecOption) effect).codecId;
      }
      else if (effect instanceof FrameRateLimiter)
      {
        sync = (FrameRateLimiter) effect;
      }
      else if (effect instanceof SoftKneeCompressor)
      {
        transforms.add((SoftKneeCompressor) effect);
      }
    }
    
    if (!sizeSet)
    {
      // Without a FilterView the image spans the crop; a SizedFilter at 100,50 sized 640x360 gives
      // right 740, so endX 640 and endY 360.
      endX = right - left; endY = bottom - top;
    }
    int imageWidth, imageHeight;
    // The image size is used only with no crop, and when the image is narrower yet not taller, or
    // shorter yet not wider, than the screen. Screen 1920x1080 with a FilterView of zero margins
    // and offsets 1280x720 sets size 1280x720; any crop keeps the screen size.
    if ((left == 0) && (top == 0) && (right == screenSize.width) && (bottom == screenSize.height) && 
      (((imageWidth = endX - offsetX) < screenSize.width && ( imageHeight =  endY - offsetY) <= screenSize.height) ||
       (( imageHeight =  endY - offsetY) < screenSize.height && imageWidth <= screenSize.width)))
    {
      right = imageWidth; bottom = imageHeight;
      setSize(imageWidth, imageHeight);
    }
    else
    {
      setSize(screenSize.width, screenSize.height);
    }

    // The frame rate is what onRender receives as the timecode.
    timecode = getFrameRate();
    owner.onRender(source, channelCount, left, top, right, bottom, offsetX, offsetY, endX, endY, 
                   0, 0, 0, 0, timecode, null, compression, outputs);
  }
  
  private void applyEffect(Chainable list, Chainable outputs, int grainSize)
  {
    Effect effect;
    // Weights are reset first; a HistogramSerializer in the list replaces them.
    initEffect(grainSize);
    for (int i = 0, listSize = list.size(); i < listSize; ++i)
    {
      if (((effect = (Effect) list.get(i)) instanceof HistogramSerializer)) 
      {
        pendingEffect = ((HistogramSerializer) effect).histogram;
        this.effect = (IntObjectMap) DataUtil.deepCopy(pendingEffect);
      }
      else if (effect instanceof SoftKneeCompressor)
      {
        transforms.add((SoftKneeCompressor) effect);
      }
    }
    // An empty kind-97 list leaves writeAudio nothing to feed.
    if (outputs.isEmpty()) this.outputs = null;
    else
    {
      this.outputs = (Effect[]) outputs.toArray(new Effect[outputs.size()]);
    }
  }
  
  private void applySubtitles(Chainable list, Chainable outputs, Player owner)
  {
    FontFamilyPicker fontFilter; Effect effect;
    for (int i = 0, listSize = list.size(); i < listSize; ++ i)
    {
      if (((effect = (Effect) list.get(i)) instanceof FontFamilyPicker)) 
      {
        // The family "Default" is reported as null, as in applySettings.
        if ("Default".equals((fontFilter = (FontFamilyPicker) effect).fontFamily)) 
        {
          owner.onSubtitle(channelCount, null, fontFilter.fontSize, fontFilter.fontWeight);
        }
        else
        {
          owner.onSubtitle(channelCount, fontFilter.fontFamily, fontFilter.fontSize, fontFilter.fontWeight);
        }
      }
      else if (effect instanceof SoftKneeCompressor)
      {
        transforms.add((SoftKneeCompressor) effect);
      }
    }
    if (outputs.isEmpty()) blocks = null;
    else
    {
      blocks = (Effect[]) outputs.toArray(new Effect[outputs.size()]);
    }
  }
  
  private static Chainable getOrCreateList(ArrayMap map, int index)
  {
    Chainable list;
    // A missing kind gets a new empty list stored in the map; an existing list is put in order by
    // sorted() before it is returned.
    if ((list = (Chainable) map.lookup(index)) == null)
    {
      map.putEntry(index,(list = new ObjectList(0)));
    }
    else 
    {
      list.sorted();    
    }  
    return list;
  }
  
  private void buildHandlers(ArrayMap handlers)
  {
    // Emptied first, so a rebuild maps the time through each compressor once.
    transforms.reversed();
    // Kind-112 effects draw before the per-kind lists are read.
    dispatch(handlers, 112);
    // Subtitles are applied only once a frame exists, and video uses the input merged with the
    // current frame as the screen size. Audio is applied only when rewindable, with
    // owner.getOffset() as the grain size.
    if (!decodesMedia)
    {
      if (hasFrame()) applySubtitles(getOrCreateList(handlers, 99),
                                     getOrCreateList(handlers, 115), owner);
    }
    else if (source.getType() == 118) pushRender(getOrCreateList(handlers, 99),
                                  getOrCreateList(handlers, 118), 
                                  input.mergeWith(new IntSize(), getCurrentFrame()));
    else if (rewindable) applyEffect(getOrCreateList(handlers, 99),
                                     getOrCreateList(handlers, 97), owner.getOffset());
    transforms.sorted();
  }
  
  @Override
  public final void advance(long timeMicros, boolean lixFrames)
  {
    // Microseconds become milliseconds plus timeShift, a time before the clip's start its first
    // frame; the result is turned back into microseconds after the loop.
    double time = Math.max(timeMicros / 1000.0, source.startTime) + source.timeShift; 
    SoftKneeCompressor transform; int size = transforms.size();
    for (int i = 0; i < size; ++i)
    {
      // Each compressor stretches time past its start by gain up to epilogStart = duration / gain,
      // then passes the rest one to one. With start 1000, duration 4000 and gain 2, epilogStart is
      // 2000: time 1500 becomes 2000, and 3000 becomes 1000 + 1000*2 + 1000 = 4000. A nonpositive
      // epilogStart stretches without limit.
      double kneeEnd   = (transform = (SoftKneeCompressor) transforms.get(i)).startTime,
             epilogStart =  transform.duration / transform.gain;
      if (time > kneeEnd)
      {
        if (!(epilogStart <= 0.0) && !(time <= epilogStart))
        {
          time = kneeEnd + (epilogStart - kneeEnd) * transform.gain + (time -  epilogStart);
        }
        else
        {
          time = kneeEnd + (time - kneeEnd) * transform.gain;
        }
      }
    }
    // The seek lands on the first picture at or after its time; a video's picture that holds the
    // time starts less than one picture's span before it.
    if (source.getType() == 118 && ((ArchiveItem) source).frameRate > 0) time = Math.max(0.0, time - 1000.0 / ((ArchiveItem) source).frameRate + 0.001);
    
    // At 25 frames per second the span is 40 ms, so 1000 ms became 960.001 ms, never below 0; this
    // rounds it back to microseconds.
    timeMicros = MathUtil.roundToLong(time * 1000.0);
    super.advance(timeMicros, lixFrames);
  }
  
  @Override
  public final void seekTo(long timeMicros)
  {
    // The limiter's timing starts over from the new position, also before a paused track draws
    // the frame it seeks to (that frame carries its source time).
    if (sync != null) sync.lastTime = 0.0;
    super.seekTo(timeMicros);
    if (sync != null) sync.lastTime = 0.0;
  }
  
  @Override
  public final long getTimeMicros()
  {
    // timeShift is in ms, so multiplying by 1000 removes it from the microsecond clock that
    // advance shifted it into.
    return super.getTimeMicros() - source.timeShift * 1000L;
  }
  
  @Override
  public final FrameBuffer grabFrame(DecoderOptions decoderOptions, boolean decodeVideo, boolean decodeAudio, boolean realtime, boolean firstFrame, boolean lixFrames)
  {
    FrameBuffer payload;
    if ((payload = super.grabFrame(decoderOptions, decodeVideo, decodeAudio, realtime, firstFrame, lixFrames)) == null)
    {
      return null;
    }
    // With timeShift 500 and endTime 10000, a frame at 10,600,000 µs gives 10100 and is dropped.
    double time = payload.timestamp / 1000.0;
    // timeShift is removed first; frames at or past endTime end the range and are not returned.
    if (time - source.timeShift >= ((Environment) source).endTime)
    {
      return null;
    }
    // With timeShift 500 and no transforms, a frame at 3,000,000 µs gets timestamp 2,500,000.
    payload.timestamp = MathUtil.roundToLong(toTimeline(time) * 1000.0);
    return payload;
  }

  /** A time of the source, in ms, on the timeline: timeShift off, then each transform in list order. */
  private double toTimeline(double time)
  {
    time -= source.timeShift;
    for (int i = 0, size = transforms.size(); i < size; ++i)
    {
      // Compressors apply in list order, the same order advance walks.
      time = ((SoftKneeCompressor) transforms.get(i)).compress(time);
    }
    return time;
  }
  
  @Override
  public final void onVideo(FrameBuffer frame, long pts)
  {
    if (!decodesMedia) return;
    // A frame the limiter reports as needing update is dropped, not queued.
    if (sync != null && (sync.needsUpdate(pts))) return;
    owner.queueVideo(channelCount, pts + getOffset(), this, frame);
  }
  
  @Override
  public final void onSubtitle(FrameBuffer frame, long pts)
  {
    // A paused track's subtitle is the one a seek asked for, read past grabFrame at its source
    // time.
    if (isPaused()) pts = MathUtil.roundToLong(toTimeline(pts));
    // A subtitle is dropped when any block whose range holds pts reports needsUpdate; the rest go
    // to the owner through queueAudio, shifted by getOffset().
    if ( blocks != null )
      for (int i = 0, size = blocks.length; i < size; ++i)
      {
        if ((blocks[i].isInTimeRange(pts)) && 
             (blocks[i].needsUpdate(pts))) return;
      }
    owner.queueAudio(channelCount, pts + getOffset(), this, frame);
  }
  
  @Override
  public final void writeAudio(FrameBuffer frame, long pts, int kind)
  {
    // Every output whose range holds pts receives the frame's audio buffers before the base class
    // writes the frame.
    if ( outputs != null )
      for (int i = 0, size = outputs.length; i < size; ++i)
      {
        if ((outputs[i].isInTimeRange(pts))) 
        {
          outputs[i].setBuffers(frame.audio);
        }
      }
    super.writeAudio(frame, pts, kind);
  }
  
}
