/*
 * Copies compressed packets between media files with FFmpeg, without decoding: mergeFiles takes
 * one chosen stream from each of several inputs, trimFile keeps a time window of chosen streams of
 * one input, and concatFiles joins inputs end to end by shifting their timestamps. Each job opens
 * and probes its inputs, mirrors codec parameters into new output streams, opens the output and
 * writes its header, copies packets while running is set, then flushes and writes the trailer.
 * Another thread can read progressTime and totalDuration, in milliseconds, and stop or pause a job
 * through running and paused.
 */
package lib;

import lombok.SneakyThrows;
import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.avformat.AVFormatContext;
import org.bytedeco.ffmpeg.avformat.AVIOContext;
import org.bytedeco.ffmpeg.avformat.AVOutputFormat;
import org.bytedeco.ffmpeg.avformat.AVStream;
import org.bytedeco.ffmpeg.avutil.AVDictionary;
import org.bytedeco.ffmpeg.avutil.AVRational;
import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avformat;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacpp.PointerPointer;

public final class Remuxer
{
  /**
   * Millisecond position of the latest packet handled; set to totalDuration once a job leaves its
   * copy loop.
   */
  public long progressTime = 0L;
  /**
   * Longest input duration (merge, trim) or summed durations (concat) in milliseconds; these
   * methods only raise or add to it.
   */
  public long totalDuration = 0L;
  
  /**
   * Read by every copy loop; clearing it from another thread ends the loop, after which the output
   * is still flushed and its trailer written.
   */
  public volatile boolean running = true;
  /**
   * While set, and while running stays set, the copy loops sleep in 100 ms steps at their pause
   * points.
   */
  public volatile boolean paused = false;
  /**
   * Raw FFmpeg return code of the latest call, kept beside the methods' own negative return codes.
   */
  public int lastResult = 0;
  
  /**
   * SneakyThrows lets the InterruptedException of Thread.sleep pass without a throws clause.
   */
  @SneakyThrows
  public final int mergeFiles (String[] inputPath, int[] audioIndices, boolean[] copyMetadata, String outputPath, String formatName, ListMap metadata)
  {
      // audioIndices[k] names the stream copied from inputPath[k], so there must be one per input;
      // copyMetadata is read by the same index.
      if (audioIndices.length == 0)
          return -1001;
      else if (audioIndices.length < inputPath.length)
          return -1000;
      
      AVFormatContext formatContextOutput = new AVFormatContext (null);
      // A null guess leaves avformat_alloc_output_context2 to choose the format from the path, and
      // its choice is read back below.
      AVOutputFormat outputFormatDescriptor = avformat.av_guess_format (formatName, outputPath, null);
      lastResult = avformat.avformat_alloc_output_context2 (formatContextOutput, outputFormatDescriptor, null, outputPath);
      if (lastResult < 0)
          return -1211;  // Cannot allocate context.
      
      if (outputFormatDescriptor == null)
          outputFormatDescriptor = formatContextOutput.oformat();
      
      Chainable reStreams = new ObjectList (inputPath.length);
      // One packet is reused for every read and unreferenced after each use; the finally block
      // frees it, and that block also runs on every return inside the try.
      AVPacket pkt = avcodec.av_packet_alloc();
      
      try {
          for (int k = 0, fileCount = inputPath.length; k < fileCount; ++k) {
              AVFormatContext formatContextInput = new AVFormatContext (null);
              AVDictionary options = new AVDictionary (null);
              
              lastResult = avformat.avformat_open_input (formatContextInput, inputPath[k], null, options);
              if (lastResult < 0)
                  return -1204;
              
              avutil.av_dict_free (options);
              lastResult = avformat.avformat_find_stream_info (formatContextInput, (PointerPointer) null);
              if (lastResult < 0) {
                  avformat.avformat_close_input (formatContextInput);
                  return -1224;
              }
              
              AVStream streamInput;
              // Only the chosen stream of each input gets an output stream; packets of the other
              // streams are dropped in the copy loop.
              AVRational inputTimeBase = (streamInput = formatContextInput.streams (audioIndices[k])).time_base();
              totalDuration = MathUtil.max (totalDuration, getDurationMs (streamInput, inputTimeBase, formatContextInput));
              
              // Clone the stream.
              AVStream streamOutput = avformat.avformat_new_stream (formatContextOutput, (AVCodec) null);
              AVDictionary dict2 = new AVDictionary (null);
              if (copyMetadata[k] == true) {
                  AVDictionary inputDict = streamInput.metadata();
                  avutil.av_dict_copy (dict2, inputDict, 0);
              }
              
              streamOutput.metadata (dict2);
              lastResult = avcodec.avcodec_parameters_copy (streamOutput.codecpar(), streamInput.codecpar());
              if (lastResult < 0) {
                  avformat.avformat_close_input (formatContextInput);
                  return -1229;
              }
              
              // A zero codec tag lets the muxer choose the tag for its own container instead of
              // keeping the input's.
              streamOutput.codecpar().codec_tag (0);
              reStreams.add (new Triple (formatContextInput, streamInput, streamOutput));
          }
          
          // Set up output context.
          AVDictionary options = new AVDictionary (null);
          // Formats flagged AVFMT_NOFILE do their own output, so only the others get an
          // AVIOContext opened on outputPath.
          if ((outputFormatDescriptor.flags() & avformat.AVFMT_NOFILE) == 0) {
              AVIOContext outputIOContext = new AVIOContext (null);
              lastResult = avformat.avio_open2 (outputIOContext, outputPath, avformat.AVIO_FLAG_WRITE, null, options);
              if (lastResult < 0)
                  return -1213;   // IOContext init fails.
              
              formatContextOutput.pb (outputIOContext);
          }
          
          AVDictionary metaDict = new AVDictionary (null);
          if (metadata != null) {
              // Each key and value of metadata is set as a string in the output's global metadata.
              for (Pair entry : (Iterable<Pair>) metadata.entrySet())
                  avutil.av_dict_set (metaDict, (String) entry.first, (String) entry.second, 0);
          }
          
          lastResult = avformat.avformat_write_header (formatContextOutput.metadata (metaDict), options);
          if (lastResult < 0)
              return -1209;  // Writing the header failed.
          
          avutil.av_dict_free (options);
          IntList reFileStream = new IntList (reStreams.size());
          int l = reStreams.size();
          
          // The list is filled in reverse, so for three inputs data holds 2, 1, 0 and the
          // descending scan below reads inputs 0, 1, 2 in that order, one packet each per round.
          for (l--; l >= 0; --l)
              reFileStream.add (l);
          
          // Read the inputs in turn until every one of them is exhausted.
          mainLoop:
          for (; running == true;) {
              for (int l2 = reFileStream.size; --l2 >= 0;) {
                  int ri = reFileStream.data[l2];
                  Triple reStream = (Triple) reStreams.get (ri);
                  lastResult = avformat.av_read_frame ((AVFormatContext) reStream.first, pkt);
                  
                  // An ended input is dropped by shifting the entries after it left; those were
                  // already read this round, so none is skipped. Example: data 2, 1, 0 with input
                  // 1 ending at l2 1 becomes 2, 0. The job ends when the last remaining input
                  // ends.
                  if (lastResult < 0)
                      if (reFileStream.size == 1)
                          break mainLoop;
                      else {
                          --reFileStream.size;
                          System.arraycopy (reFileStream.data, l2+1, reFileStream.data, l2, reFileStream.size-l2);
                          continue;
                      }
                  
                  if (pkt.stream_index() == audioIndices[ri]) {
                      AVRational inputTimeBase = ((AVStream) reStream.second).time_base(),
                      outputTimeBase = ((AVStream) reStream.third).time_base();
                      
                      // Progress follows the input at the front of the list, at first the last
                      // input; pts 90000 in time base 1/90000 gives 1000 ms.
                      if (l2 == 0)
                          progressTime = pkt.pts()*inputTimeBase.num()*1000/inputTimeBase.den();
                      
                      // Prepare output packet.
                      pkt.stream_index (((AVStream) reStream.third).index());
                      // Timestamps move from the input stream's time base to the one the muxer set
                      // for the output stream when writing the header.
                      avcodec.av_packet_rescale_ts (pkt, inputTimeBase, outputTimeBase);
                      // A position of -1 marks the byte offset as unknown, as the old one referred
                      // to the input file.
                      pkt.pos (-1);
                      // The inputs are read in turn, not in time order: the muxer puts the packets
                      // of the streams in time order.
                      lastResult = avformat.av_interleaved_write_frame (formatContextOutput, pkt);
                      
                      if (lastResult < 0)
                          return -144;  // Writing the packet failed.
                  }
                  
                  avcodec.av_packet_unref (pkt);
              }
              
              for (; paused == true && running == true;)
                  Thread.sleep (100);
          }
          
          progressTime = totalDuration;
          // A null packet flushes data the muxer still holds before the trailer is written.
          avformat.av_write_frame (formatContextOutput, (AVPacket) null);
          avformat.av_write_trailer (formatContextOutput);
      } finally {
          avcodec.av_packet_free (pkt);
          
          // Runs on success and on every return inside the try; the output file is closed only for
          // formats that had one opened.
          if ((outputFormatDescriptor.flags() & avformat.AVFMT_NOFILE) == 0)
              avformat.avio_close (formatContextOutput.pb());
          
          for (int l = reStreams.size() ; --l >= 0;) {
              Triple reStream = (Triple) reStreams.get (l);
              AVStream outStream = (AVStream) reStream.third;
              
              // Each output stream's metadata dictionary is freed and its pointer cleared before
              // the output context is freed.
              if (outStream.metadata() != null) {
                  avutil.av_dict_free (outStream.metadata());
                  outStream.metadata (null);
              }
              
              avformat.avformat_close_input ((AVFormatContext) ((Triple) reStreams.get (l)).first);
          }
          
          reStreams.reversed();
          avformat.avformat_free_context (formatContextOutput);
      }
      
      return 0;
  }
  
  /**
   * Opens the file again and scans packets of audioIndex. Returns, in milliseconds, the keyframe
   * nearest to leftStart: either the last one at or before it or the first one after it, with ties
   * going to the earlier. Only video streams, and only packets whose flags equal exactly
   * AV_PKT_FLAG_KEY, are considered. When no keyframe follows before endStart or the end of input,
   * the last one at or before leftStart is returned. Returns 0 if stopped.
   */
  private long findKeyframeNear (String filePath, int audioIndex, long leftStart, long endStart)
  {
      // Uses its own format context, so the reading position of the caller's input context is not
      // moved.
      AVFormatContext fmt_ctx = new AVFormatContext (null);
      AVDictionary opt2 = new AVDictionary (null);
      
      lastResult = avformat.avformat_open_input (fmt_ctx, filePath, null, opt2);
      // Open and probe failures come back as the same negative codes the public methods use, in
      // place of a time.
      if (lastResult < 0)
          return -1204;
      
      avutil.av_dict_free (opt2);
      lastResult = avformat.avformat_find_stream_info (fmt_ctx, (PointerPointer) null);
      if (lastResult < 0) {
          avformat.avformat_close_input (fmt_ctx);
          return -1224;
      }
      
      AVStream st;
      AVRational rational = (st = fmt_ctx.streams (audioIndex)).time_base();
      AVPacket packet = avcodec.av_packet_alloc();
      
      long keyPoint = 0L;
      try {
          for (; running == true;) {
              lastResult = avformat.av_read_frame (fmt_ctx, packet);
              if (lastResult < 0)
                  return keyPoint;
              
              if (audioIndex == packet.stream_index()) {
                  long currentSample;
                  // Example with keyframes at 0, 2000 and 4000 ms: leftStart 2600 returns 2000,
                  // since 4000 lies 1400 after it and 2000 only 600 before; leftStart 3200 returns
                  // 4000, 800 against 1200.
                  if ((currentSample = packet.pts() * (long) rational.num() * 1000 / (long) rational.den()) > endStart)
                      return keyPoint;
                  else if (st.codecpar().codec_type() == avutil.AVMEDIA_TYPE_VIDEO && packet.flags() == avcodec.AV_PKT_FLAG_KEY) {
                      if (currentSample > leftStart)
                          if (currentSample-leftStart < leftStart-keyPoint)
                              return currentSample;
                          else
                              return keyPoint;
                      else
                          keyPoint = currentSample;
                  }
              }
              
              avcodec.av_packet_unref (packet);
          }
          
          return 0L;
      } finally {
          avcodec.av_packet_free (packet);
          avformat.avformat_close_input (fmt_ctx);
      }
  }
  
  @SneakyThrows
  public final int trimFile (String inputPath, int[] arrayOfAudioStreams, long outputStartMilliseconds, long outputEndMilliseconds, String outputPath, String formatName)
  {
      AVFormatContext formatContextInput = new AVFormatContext (null);
      AVDictionary opt = new AVDictionary (null);
      lastResult = avformat.avformat_open_input (formatContextInput, inputPath, null, opt);
      
      if (lastResult < 0)
        return -1204;
      
      avutil.av_dict_free (opt);
      lastResult = avformat.avformat_find_stream_info (formatContextInput, (PointerPointer) null);
      
      if (lastResult < 0) {
        avformat.avformat_close_input (formatContextInput);
        return -1224;
      }
      
      // A null selection means every stream of the input, in stream order.
      if (arrayOfAudioStreams == null) {
          arrayOfAudioStreams = new int[formatContextInput.nb_streams()];
          
          for (int k = arrayOfAudioStreams.length; --k >= 0;)
            arrayOfAudioStreams[k] = k;
      }
      
      AVFormatContext formatContextOutput = new AVFormatContext (null);
      AVOutputFormat outputFormatDescriptor = avformat.av_guess_format (formatName, outputPath, null);
      lastResult = avformat.avformat_alloc_output_context2 (formatContextOutput, outputFormatDescriptor, null, outputPath);
      
      if (lastResult < 0) {
          avformat.avformat_close_input (formatContextInput);
          return -1211;  // Cannot allocate context.
      }
      
      if (outputFormatDescriptor == null)
          outputFormatDescriptor = formatContextOutput.oformat();
      
      Chainable streamLinks = new ObjectList (arrayOfAudioStreams.length);
      
      for (int k = 0, fileCount = arrayOfAudioStreams.length; k < fileCount; ++k) {
          AVStream streamInput;
          AVRational inputTimeBase = (streamInput = formatContextInput.streams (arrayOfAudioStreams[k])).time_base();
          totalDuration = MathUtil.max (totalDuration, getDurationMs (streamInput, inputTimeBase, formatContextInput));
          
          // A copied video stream can only be decoded from a keyframe, so the window's start moves
          // to the keyframe nearest it; with several video streams each one moves it again.
          if (streamInput.codecpar().codec_type() == avutil.AVMEDIA_TYPE_VIDEO) {
              outputStartMilliseconds = findKeyframeNear (inputPath, arrayOfAudioStreams[k], outputStartMilliseconds, outputEndMilliseconds);
          }
          
          // Clone the stream.
          AVStream streamOutput = avformat.avformat_new_stream (formatContextOutput, (AVCodec) null);
          AVDictionary streamMetadata = new AVDictionary (null);
          
          avutil.av_dict_copy (streamMetadata, streamInput.metadata(), 0);
          streamOutput.metadata (streamMetadata);
          lastResult = avcodec.avcodec_parameters_copy (streamOutput.codecpar(), streamInput.codecpar());
          
          if (lastResult < 0) {
              avformat.avformat_close_input (formatContextInput);
              avformat.avformat_free_context (formatContextOutput);
              return -1229;
          }
          
          streamOutput.codecpar().codec_tag (0);
          streamLinks.add (new Pair (streamInput, streamOutput));
      }
      
      // Set up output context.
      AVDictionary options = new AVDictionary (null);
      if ((outputFormatDescriptor.flags() & avformat.AVFMT_NOFILE) == 0) {
          AVIOContext outputIOContext = new AVIOContext (null);
          lastResult = avformat.avio_open2 (outputIOContext, outputPath, avformat.AVIO_FLAG_WRITE, null, options);
          
          if (lastResult < 0) {
              avformat.avformat_close_input (formatContextInput);
              avformat.avformat_free_context (formatContextOutput);
              return -1213;   // IOContext init fails.
          }
          
          formatContextOutput.pb (outputIOContext);
      }
      
      AVDictionary metaDict = new AVDictionary (null);
      // The output keeps the input's container-level metadata.
      avutil.av_dict_copy (metaDict, formatContextInput.metadata(), 0);
      lastResult = avformat.avformat_write_header (formatContextOutput.metadata (metaDict), options);
      
      if (lastResult < 0) {
          avutil.av_dict_free (options);
          avformat.avformat_close_input (formatContextInput);
          avformat.avformat_free_context (formatContextOutput);
          return -1209;  // Writing the header failed.
      }
      
      avutil.av_dict_free (options);
      
      // Skipping to the desired portion.
      AVPacket packet = avcodec.av_packet_alloc();
      
      try {
          for (; running == true;) {
              if ((lastResult = avformat.av_read_frame (formatContextInput, packet)) < 0)
                  break;
              
              int inputIndex = packet.stream_index(),
                  i = ArrayUtils.indexOf (arrayOfAudioStreams, arrayOfAudioStreams.length, inputIndex);
              if (i >= 0) {
                  // Related stream.
                  Pair<AVStream, AVStream> streamPair = (Pair) streamLinks.get (i);
                  AVRational inputTimeBase = streamPair.first.time_base();
                  // progressTime holds the packet's time in the input, in milliseconds, before any
                  // shift.
                  progressTime = packet.pts() * inputTimeBase.num() * 1000 / inputTimeBase.den();
                  
                  // The first selected packet past the end time ends the whole trim for every
                  // stream; packets before the start are skipped.
                  if (progressTime > outputEndMilliseconds)
                      break;
                  else if (progressTime < outputStartMilliseconds) {
                      avcodec.av_packet_unref (packet);
                      continue;
                  }
                  
                  // Time-shifting of packet's timestamp.
                  shiftPacket (packet, inputTimeBase, -outputStartMilliseconds);
                  // After the shift, a start of 5000 ms turns a packet at 5040 ms into one at 40
                  // ms.
                  AVRational outputTimeBase = streamPair.second.time_base();
                  
                  // Prepare output packet.
                  packet.stream_index (streamPair.second.index());
                  avcodec.av_packet_rescale_ts (packet, inputTimeBase, outputTimeBase);
                  packet.pos (-1L);
                  // Packets are written in the order read from the single input, without the
                  // muxer's interleaving.
                  lastResult = avformat.av_write_frame (formatContextOutput, packet);
                  
                  if (lastResult < 0)
                      return -144;  // Writing the packet failed.
              }
              
              avcodec.av_packet_unref (packet);
              
              for (; paused == true && running == true;)
                  Thread.sleep (100);
          }
          
          progressTime = totalDuration;
          avformat.av_write_frame (formatContextOutput, (AVPacket) null);
          avformat.av_write_trailer(formatContextOutput);
      } finally {
          avcodec.av_packet_free (packet);
          
          if ((outputFormatDescriptor.flags() & avformat.AVFMT_NOFILE) == 0)
            avformat.avio_close (formatContextOutput.pb());
          
          // Output streams' metadata dictionaries are freed and cleared first, then the output
          // context is freed before the input is closed.
          for (int l = streamLinks.size(); --l >= 0;) {
              Pair<AVStream, AVStream> streamPair = (Pair) streamLinks.get (l);
              if (streamPair.second.metadata() != null) {
                  avutil.av_dict_free (streamPair.second.metadata());
                  streamPair.second.metadata (null);
              }
          }
          
          streamLinks.reversed();
          avformat.avformat_free_context (formatContextOutput);
          avformat.avformat_close_input (formatContextInput);
      }

      return 0;
  }
  
  @SneakyThrows
  public final int concatFiles (String[] inputPath, String outputPath, String formatName)
  {
      AVFormatContext formatContextOutput = new AVFormatContext (null);
      AVOutputFormat outputFormatDescriptor = avformat.av_guess_format (formatName, outputPath, null);
      lastResult = avformat.avformat_alloc_output_context2 (formatContextOutput, outputFormatDescriptor, null, outputPath);
      
      if (lastResult < 0)
          return -1211;  // Cannot allocate context.
      
      if (outputFormatDescriptor == null)
          outputFormatDescriptor = formatContextOutput.oformat();
      
      Chainable formatLinks = new ObjectList (inputPath.length);
      AVPacket pkt = avcodec.av_packet_alloc();
      
      try {
          for (int k = 0, fileCount = inputPath.length; k < fileCount; ++k) {
              AVFormatContext formatContextInput = new AVFormatContext (null);
              AVDictionary options = new AVDictionary (null);
              
              lastResult = avformat.avformat_open_input (formatContextInput, inputPath[k], null, options);
              if (lastResult < 0)
                  return -1204;
              
              avutil.av_dict_free (options);
              lastResult = avformat.avformat_find_stream_info (formatContextInput, (PointerPointer) null);
              if (lastResult < 0) {
                  avformat.avformat_close_input (formatContextInput);
                  return -1224;
              }
              
              // Every stream of every input is copied, in stream order.
              int[] audioIndices = new int[formatContextInput.nb_streams()];
              for (int l = audioIndices.length; --l >= 0;)
                  audioIndices[l] = l;
              
              Chainable links = new ObjectList();
              for (int l = 0, streamCount = audioIndices.length; l < streamCount; ++l) {
                  AVStream streamInput;
                  AVRational inputTimeBase = (streamInput = formatContextInput.streams (audioIndices[l])).time_base();
                  
                  // Per input, only the first stream's duration, or the container's as a fallback,
                  // is added.
                  if (l == 0)
                      totalDuration += getDurationMs (streamInput, inputTimeBase, formatContextInput);
                  
                  AVStream streamOutput;
                  
                  // Output streams come from the first input alone; stream l of each later input
                  // is written to output stream l, so the inputs must have the same streams in the
                  // same order.
                  if (k == 0) {
                      // Clone the stream.
                      streamOutput = avformat.avformat_new_stream (formatContextOutput, (AVCodec) null);
                      lastResult = avcodec.avcodec_parameters_copy (streamOutput.codecpar(), streamInput.codecpar());
                      
                      if (lastResult < 0) {
                          avformat.avformat_close_input (formatContextInput);
                          return -1229;
                      }
                      
                      streamOutput.codecpar().codec_tag (0);
                  } else
                      streamOutput = (AVStream) ((Pair) ((Chainable) ((Pair) formatLinks.get (0)).second).get (l)).second;
                  
                  links.add (new Pair (streamInput, streamOutput));
              }
              
              formatLinks.add (new Pair (formatContextInput, links));
          }
          
          // Set up output context.
          AVDictionary options = new AVDictionary (null);
          if ((outputFormatDescriptor.flags() & avformat.AVFMT_NOFILE) == 0) {
              AVIOContext outputIOContext = new AVIOContext (null);
              lastResult = avformat.avio_open2 (outputIOContext, outputPath, avformat.AVIO_FLAG_WRITE, null, options);
              if (lastResult < 0)
                  return -1213;   // IOContext init fails.
              
              formatContextOutput.pb (outputIOContext);
          }
          
          // The output header carries empty global metadata.
          lastResult = avformat.avformat_write_header (formatContextOutput.metadata (new AVDictionary (null)), options);
          if (lastResult < 0)
              return -1209;  // Writing the header failed.
          
          avutil.av_dict_free (options);
          
          // The first input starts at 0, whatever an earlier job left here.
          progressTime = 0L;
          for (int l = formatLinks.size(), i = 0; running == true && i < l; ++i) {
              for (; running == true;) {
                  lastResult = avformat.av_read_frame ((AVFormatContext) ((Pair) formatLinks.get (i)).first, pkt);
                  
                  if (lastResult < 0) {
                      // progressTime doubles as the next input's offset: the container duration,
                      // in microseconds, is added as milliseconds, so after a 10 s input the next
                      // input's packet at 0 goes out at 10000 ms.
                      progressTime += ((AVFormatContext) ((Pair) formatLinks.get (i)).first).duration()/1000;
                      break;
                  }
                  
                  int s;
                  if ((s = pkt.stream_index()) >= 0) {
                      AVRational inTimeBase = ((AVStream) ((Pair) ((Chainable) ((Pair) formatLinks.get (i)).second).get (s)).first).time_base(),
                      outTimeBase = ((AVStream) ((Pair) ((Chainable) ((Pair) formatLinks.get (i)).second).get (s)).second).time_base();
                      pkt.stream_index (((AVStream) ((Pair) ((Chainable) ((Pair) formatLinks.get (i)).second).get (s)).second).index());
                      // Every packet of input i is shifted by the summed durations of the inputs
                      // before it.
                      shiftPacket (pkt, inTimeBase, progressTime);
                      avcodec.av_packet_rescale_ts (pkt, inTimeBase, outTimeBase);
                      pkt.pos (-1);
                      lastResult = avformat.av_write_frame (formatContextOutput, pkt);
                      
                      if (lastResult < 0)
                          return -144;  // Writing the packet failed.
                  }
                  
                  avcodec.av_packet_unref (pkt);
              }
              
              // Pausing takes effect only between inputs.
              for (; paused == true && running == true;)
                  Thread.sleep (100);
          }
          
          progressTime = totalDuration;
          avformat.av_write_frame (formatContextOutput, (AVPacket) null);
          avformat.av_write_trailer (formatContextOutput);
      } finally {
          avcodec.av_packet_free (pkt);
          if ((outputFormatDescriptor.flags() & avformat.AVFMT_NOFILE) == 0)
            avformat.avio_close (formatContextOutput.pb());
          
          // For every input, its output streams' metadata dictionaries are freed and cleared and
          // the input is closed; the output context is freed last.
          for (int k = 0, l = formatLinks.size(); k < l; ++k) {
              for (int s = 0, streamCount = ((Chainable) ((Pair) formatLinks.get (k)).second).size(); s < streamCount; ++s)
                  if (((AVStream) ((Pair) ((Chainable) ((Pair) formatLinks.get (k)).second).get (s)).second).metadata() != null) {
                      avutil.av_dict_free (((AVStream) ((Pair) ((Chainable) ((Pair) formatLinks.get (k)).second).get (s)).second).metadata());
                      ((AVStream) ((Pair) ((Chainable) ((Pair) formatLinks.get (k)).second).get (s)).second).metadata (null);
                  }
              
              avformat.avformat_close_input ((AVFormatContext) ((Pair) formatLinks.get (k)).first);
          }
          
          formatLinks.reversed();
          avformat.avformat_free_context (formatContextOutput);
      }

      return 0;
  }
  
  /**
   * Converts the stream duration to milliseconds, e.g. 441000 in time base 1/44100 gives 10000;
   * when that is not positive, as for an unknown duration, the container duration in microseconds
   * divided by 1000 is used.
   */
  private static long getDurationMs (AVStream stream, AVRational timeBase, AVFormatContext formatContext)
  {
      long durationMs;
      
      if ((durationMs = stream.duration() * timeBase.num() * 1000L / timeBase.den()) <= 0)
          durationMs = formatContext.duration() / 1000;
      
      return durationMs;
  }
  
  /**
   * Moves pts and dts by offset milliseconds by way of a millisecond value, so both end on a whole
   * millisecond: pts 90045 in time base 1/90000 is 1000 ms, and with offset 0 it comes back as
   * 90000.
   */
  private static void shiftPacket (AVPacket pkt, AVRational inputBase, long offset)
  {
      pkt.pts ((pkt.pts() * inputBase.num() * 1000L / inputBase.den() + offset) * inputBase.den() / inputBase.num() / 1000L);
      pkt.dts ((pkt.dts() * inputBase.num() * 1000L / inputBase.den() + offset) * inputBase.den() / inputBase.num() / 1000L);
  }
}
