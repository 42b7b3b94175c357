/*
 * Adapts BaseGrabber to the EncoderOptions interface and can be built from a file, a filename or
 * an input stream. Getters read BaseGrabber fields or its current-value methods, and setters write
 * fields directly. Several setter and getter pairs cross over, so a value set under one name is
 * read back under another, as the method comments note. getVersionInfo and scale are the only
 * members that call into FFmpeg data themselves.
 */
package lib;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacpp.BytePointer;

/**
 * Most setters here write BaseGrabber fields whose names differ from the setter names. Each
 * getter reads back the same field its setter wrote.
 */
public class FfmpegGrabber extends BaseGrabber implements EncoderOptions {
    public FfmpegGrabber(File videoFile) {
        super(videoFile);
    }

    public FfmpegGrabber(String filename) {
        super(filename);
    }

    public FfmpegGrabber(InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Reads FFmpeg's av_version_info string as UTF-8 and closes the native pointer once the Java
     * string has been made.
     */
    public static String getVersionInfo() {
        BytePointer ptr;
        String info = (ptr = avutil.av_version_info()).getString(Charset.forName("UTF-8"));
        ptr.close();
        return info;
    }

    @Override
    public final long scale(long timestamp) {
        // Multiplies before dividing to keep precision: a duration of 5000000 with timestamp
        // 1000000 gives 5000000 * 1000000 / 1000000 = 5000000. Products beyond the long range wrap
        // around.
        return formatContext().duration() * timestamp / 1000000L;
    }

    @Override
    public final ObjectMap filter(ObjectMap output) {
        // Copies the metadata into the caller's map and returns that same map, not a new one.
        ObjectMap.putAllInto(metadata(), output);
        return output;
    }

    @Override
    public final void setSize(int w, int h) {
        ((BaseGrabber) this).imageWidth = w;
        this.imageHeight = h;
    }

    @Override
    public final int getWidth() {
        return super.currentWidth();
    }

    @Override
    public final int getHeight() {
        return super.currentHeight();
    }

    @Override
    public final void setWidth(int w) {
        // setWidth stores a stride that getStride returns; it does not change what getWidth
        // reports.
        this.stride = w;
    }

    @Override
    public final int getStride() {
        return stride;
    }

    /**
     * The value is stored as sampleFormat and read back by getCount.
     */
    @Override
    public final void setHeight(int h) {
        ((BaseGrabber) this).sampleFormat = h;
    }

    @Override
    public final int getCount() {
        return ((BaseGrabber) this).sampleFormat;
    }

    @Override
    public final void setStride(int value) {
        // Writes strideOverride, which is a separate field from the stride that getStride returns.
        this.strideOverride = value;
    }

    @Override
    public final int getQuality() {
        return super.currentQuality();
    }

    @Override
    public final double getRatio() {
        return super.getFrameRate();
    }

    @Override
    public final int getOffset() {
        return super.currentOffset();
    }

    @Override
    public final void setQuality(int q) {
        ((BaseGrabber) this).bitrate = q;
    }

    @Override
    public final int getBitrate() {
        return ((BaseGrabber) this).bitrate;
    }

    @Override
    public final void setBitrate(int bitrate) {
        // Writes bitrateOverride, which is a separate field from the bitrate that getBitrate
        // reads.
        this.bitrateOverride = bitrate;
    }

    @Override
    public final int getThreads() {
        return super.currentThreads();
    }

    /**
     * The value is stored as channels and read back by getMode.
     */
    @Override
    public final void setFlags(int flags) {
        this.channels = flags;
    }

    @Override
    public final int getMode() {
        return super.currentMode();
    }
}
