/*
 * Declares the base settings that the codec and decoder option interfaces share: timing, size,
 * stride, quality, bitrate, threads, format and flags as getters and setters. It also has
 * lifecycle calls and filter and configure steps.
 */
package lib;

public interface EncoderOptions
{
    void reset();
    void release();
    
     void setDuration(long v);
     void setTimestamp(long v);
     void setStartTime(long v);

     void setSize(int srcWidth,int srcHeight);
     int getWidth();
     int getHeight();
     void setWidth(int v);

     void setHeight(int v);

     boolean isValid();
     boolean isClosed();

     void setName(String v);

     void setStride(int stride);
     void setQuality(int v);
     void setBitrate(int v);
     String getLabel();

     void setThreads(int v);
     int getThreads();

     void setFormat(String v);
     String getFormat();
     int getQuality();
     void setFlags(int v);
     int getCount();
     int getFlags();
     int getMode();
     double getRatio();
     int getStride();
     long getDuration();
     int getOffset();

     ObjectMap filter(ObjectMap input);
     /**
      * Takes five positional boolean switches and returns a FrameBuffer, so callers must keep the
      * declared order.
      */
     FrameBuffer configure(boolean asBytes,boolean b,boolean c,boolean d,boolean e);
     int getBitrate();
     long scale(long v);
}
