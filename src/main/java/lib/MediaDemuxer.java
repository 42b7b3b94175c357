package lib;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecParameters;
import org.bytedeco.ffmpeg.avformat.AVFormatContext;
import org.bytedeco.ffmpeg.avformat.AVStream;
import org.bytedeco.ffmpeg.avutil.AVDictionary;
import org.bytedeco.ffmpeg.global.avformat;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacpp.PointerPointer;

/**
 * Holds one input format context. A second open on the same instance throws.
 */
public final class MediaDemuxer
{
  private int lastError;
  public AVFormatContext formatContext;
  
  /**
     @param absPath Path to the media file.
     @return 0 on success, or a negative error code. */
  public final int open (String absPath)
  {
    if (formatContext != null)
      throw new UnsupportedOperationException();
    
    formatContext = new AVFormatContext(null);
    AVDictionary options = new AVDictionary (null);
    // On failure the FFmpeg code stays in lastError and -1204 is returned. A result of -1224 means
    // stream probing failed.
    lastError = avformat.avformat_open_input (formatContext, absPath, null, options);
    if (lastError < 0)
      return -1204;
    
    avutil.av_dict_free (options);
    lastError = avformat.avformat_find_stream_info (formatContext, (PointerPointer) null);
    return lastError < 0 ? -1224 : 0;
  }
  
  /**
   * Returns the first stream whose codec type equals desiredType (an AVMEDIA_TYPE value), or -1.
   * Needs a successful open.
   */
  public final int findStreamOfType (int desiredType)
  {
    for (int i = 0, endIndex = formatContext.nb_streams(); i < endIndex; ++i) {
      AVStream au = formatContext.streams(i);
      AVCodecParameters parameters = au.codecpar();
      if (parameters.codec_type() == desiredType)
        return i;
    }
    return -1;
  }
  
  /**
   * The index is not checked and must be below nb_streams.
   */
  private AVStream getStream (int desiredIndex)
  {
    return formatContext.streams (desiredIndex);
  }
  
  public final AVCodecParameters getCodecParameters (int streamIndex)
  {
    return getStream (streamIndex).codecpar();
  }
  
  public final int getFormat (int streamIndex)
  {
    return getCodecParameters (streamIndex).format();
  }
  
  /**
     @param streamIndex Index of stream to be queried.
     @return Stream's AVCodecID number. */
  public final int getCodecId (int streamIndex)
  {
    return getCodecParameters (streamIndex).codec_id();
  }

  /**
     @param streamIndex Index of stream to be queried.
     @return Name of the stream's codec. */
  public final String getStreamName (int streamIndex)
  {
    return avcodec.avcodec_get_name (getCodecId (streamIndex)).getString();
  }
}
