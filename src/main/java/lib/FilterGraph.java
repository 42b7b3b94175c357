package lib;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.bytedeco.ffmpeg.avfilter.AVFilterContext;
import org.bytedeco.ffmpeg.avfilter.AVFilterGraph;
import org.bytedeco.ffmpeg.avutil.AVChannelLayout;
import org.bytedeco.ffmpeg.avutil.AVFrame;
import org.bytedeco.ffmpeg.global.avfilter;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.DoublePointer;
import org.bytedeco.javacpp.FloatPointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.javacpp.ShortPointer;

/**
 * An FFmpeg filter graph over decoded frames: a video chain, an audio chain, or both, each fed by
 * a buffer source and read from a buffer sink. Video goes in as packed pixels of the pixel format,
 * audio as samples of the sample format, both timed in microseconds. The getters report what the
 * sinks put out once configure() has run.
 */
public final class FilterGraph {
    private final String videoFilters, audioFilters;
    private final int imageWidth, imageHeight, audioChannels;
    private int pixelFormat = -1, sampleFormat = -1, sampleRate;
    private AVFilterGraph graph;
    private AVFilterContext videoSource, videoSink, audioSource, audioSink;
    private final AVFrame input = avutil.av_frame_alloc(), output = avutil.av_frame_alloc();

    /**
     * Either chain may be null. The video source takes width by height frames, the audio source
     * frames of the given channel count.
     */
    public FilterGraph(String videoFilters, String audioFilters, int imageWidth, int imageHeight, int audioChannels) {
        this.videoFilters = videoFilters;
        this.audioFilters = audioFilters;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.audioChannels = audioChannels;
    }

    public void setPixelFormat(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public void setSampleFormat(int sampleFormat) {
        this.sampleFormat = sampleFormat;
    }

    /** The sample rate of the audio going in. */
    public void setBufferSize(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Builds the graph; throws IllegalStateException with FFmpeg's error text when a chain does
     * not parse or the graph does not link.
     */
    public void configure() {
        graph = avfilter.avfilter_graph_alloc();
        StringBuilder spec = new StringBuilder();
        if (videoFilters != null) {
            spec.append("buffer@vin=video_size=").append(imageWidth).append('x').append(imageHeight)
                    .append(":pix_fmt=").append(pixelFormat).append(":time_base=1/1000000:pixel_aspect=1/1,")
                    .append(videoFilters).append(",buffersink@vout");
        }
        if (audioFilters != null) {
            if (videoFilters != null) {
                spec.append(';');
            }
            // The layout is named in full, as the frames fed in carry the default one for their
            // channel count.
            AVChannelLayout layout = new AVChannelLayout();
            avutil.av_channel_layout_default(layout, audioChannels);
            BytePointer name = new BytePointer(64);
            avutil.av_channel_layout_describe(layout, name, 64);
            spec.append("abuffer@ain=sample_rate=").append(sampleRate).append(":sample_fmt=").append(sampleFormat)
                    .append(":channel_layout=").append(name.limit(0).getString()).append(":time_base=1/1000000,")
                    .append(audioFilters).append(",abuffersink@aout");
        }
        PointerPointer inputs = new PointerPointer(1).put(0, (Pointer) null), outputs = new PointerPointer(1).put(0, (Pointer) null);
        int result = avfilter.avfilter_graph_parse2(graph, new BytePointer(spec.toString()), inputs, outputs);
        avfilter.avfilter_inout_free(inputs);
        avfilter.avfilter_inout_free(outputs);
        check(result);
        check(avfilter.avfilter_graph_config(graph, null));
        videoSource = avfilter.avfilter_graph_get_filter(graph, "buffer@vin");
        videoSink = avfilter.avfilter_graph_get_filter(graph, "buffersink@vout");
        audioSource = avfilter.avfilter_graph_get_filter(graph, "abuffer@ain");
        audioSink = avfilter.avfilter_graph_get_filter(graph, "abuffersink@aout");
    }

    private static void check(int result) {
        if (result < 0) {
            BytePointer text = new BytePointer(256);
            avutil.av_strerror(result, text, 256);
            throw new IllegalStateException(text.limit(0).getString());
        }
    }

    /**
     * Feeds the video and the audio of a frame to their chains. pixelFormat is the format of the
     * frame's pixels.
     */
    public void filter(FrameBuffer frame, int pixelFormat) {
        if (frame.video != null && videoSource != null) {
            input.format(pixelFormat).width(frame.width).height(frame.height);
            check(avutil.av_frame_get_buffer(input, 0));
            byte[] pixels = toBytes(frame.video[0]);
            BytePointer plane = input.data(0);
            int rowBytes = frame.width * frame.depth, lineSize = input.linesize(0);
            for (int y = 0; y < frame.height; y++) {
                plane.position((long) y * lineSize).put(pixels, y * frame.stride, rowBytes);
            }
            push(videoSource, frame.timestamp);
        }
        if (frame.audio != null && audioSource != null) {
            int planes = frame.audio.length;
            int samples = frame.audio[0].remaining() / (planes == 1 ? frame.channels : 1);
            input.format(sampleFormat).sample_rate(sampleRate).nb_samples(samples);
            avutil.av_channel_layout_default(input.ch_layout(), frame.channels);
            check(avutil.av_frame_get_buffer(input, 0));
            for (int p = 0; p < planes; p++) {
                Buffer source = frame.audio[p].duplicate();
                BytePointer plane = input.data(p);
                if (source instanceof FloatBuffer) {
                    float[] values = new float[source.remaining()];
                    ((FloatBuffer) source).get(values);
                    new FloatPointer(plane).put(values);
                } else if (source instanceof ShortBuffer) {
                    short[] values = new short[source.remaining()];
                    ((ShortBuffer) source).get(values);
                    new ShortPointer(plane).put(values);
                } else if (source instanceof IntBuffer) {
                    int[] values = new int[source.remaining()];
                    ((IntBuffer) source).get(values);
                    new IntPointer(plane).put(values);
                } else if (source instanceof DoubleBuffer) {
                    double[] values = new double[source.remaining()];
                    ((DoubleBuffer) source).get(values);
                    new DoublePointer(plane).put(values);
                } else {
                    plane.put(toBytes(source));
                }
            }
            push(audioSource, frame.timestamp);
        }
    }

    private void push(AVFilterContext source, long timestamp) {
        input.pts(timestamp);
        // The source takes the frame's buffers over and leaves the frame empty for the next push.
        int result = avfilter.av_buffersrc_add_frame_flags(source, input, 0);
        avutil.av_frame_unref(input);
        check(result);
    }

    private static byte[] toBytes(Buffer buffer) {
        ByteBuffer bytes = ((ByteBuffer) buffer).duplicate();
        byte[] array = new byte[bytes.remaining()];
        bytes.get(array);
        return array;
    }

    /**
     * Returns the next filtered frame, video first, or null while the chains hold none. The frame
     * is new on each call.
     */
    public FrameBuffer pull() {
        FrameBuffer frame = new FrameBuffer();
        if (videoSink != null && avfilter.av_buffersink_get_frame(videoSink, output) >= 0) {
            int lineSize = output.linesize(0);
            byte[] pixels = new byte[lineSize * output.height()];
            output.data(0).get(pixels);
            frame.width = output.width();
            frame.height = output.height();
            frame.depth = avutil.av_get_bits_per_pixel(avutil.av_pix_fmt_desc_get(output.format())) / 8;
            frame.bitsPerChannel = 8;
            frame.stride = lineSize;
            frame.video = new Buffer[] {ByteBuffer.wrap(pixels)};
        } else if (audioSink != null && avfilter.av_buffersink_get_frame(audioSink, output) >= 0) {
            int format = output.format(), channels = output.ch_layout().nb_channels();
            boolean planar = avutil.av_sample_fmt_is_planar(format) != 0;
            int size = output.nb_samples() * avutil.av_get_bytes_per_sample(format) * (planar ? 1 : channels);
            Buffer[] planes = new Buffer[planar ? channels : 1];
            for (int p = 0; p < planes.length; p++) {
                ByteBuffer bytes = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
                output.data(p).get(bytes.array());
                switch (format) {
                    case avutil.AV_SAMPLE_FMT_FLT: case avutil.AV_SAMPLE_FMT_FLTP: planes[p] = bytes.asFloatBuffer(); break;
                    case avutil.AV_SAMPLE_FMT_S16: case avutil.AV_SAMPLE_FMT_S16P: planes[p] = bytes.asShortBuffer(); break;
                    case avutil.AV_SAMPLE_FMT_S32: case avutil.AV_SAMPLE_FMT_S32P: planes[p] = bytes.asIntBuffer(); break;
                    case avutil.AV_SAMPLE_FMT_DBL: case avutil.AV_SAMPLE_FMT_DBLP: planes[p] = bytes.asDoubleBuffer(); break;
                    default: planes[p] = bytes;
                }
            }
            frame.channels = channels;
            frame.sampleRate = output.sample_rate();
            frame.audio = planes;
        } else {
            return null;
        }
        frame.timestamp = output.pts();
        avutil.av_frame_unref(output);
        return frame;
    }

    public void close() {
        if (graph != null) {
            avfilter.avfilter_graph_free(graph);
            graph = null;
        }
        videoSource = videoSink = audioSource = audioSink = null;
        avutil.av_frame_free(input);
        avutil.av_frame_free(output);
    }

    public int getWidth() {
        return avfilter.av_buffersink_get_w(videoSink);
    }

    public int getHeight() {
        return avfilter.av_buffersink_get_h(videoSink);
    }

    /** The pixel format of the video coming out. */
    public int getPosition() {
        return avfilter.av_buffersink_get_format(videoSink);
    }

    /** The channel count of the audio coming out. */
    public int getFrameTotal() {
        return avfilter.av_buffersink_get_channels(audioSink);
    }

    /** The sample format of the audio coming out. */
    public int getLimit() {
        return avfilter.av_buffersink_get_format(audioSink);
    }

    /** The sample rate of the audio coming out. */
    public int getBufferSize() {
        return avfilter.av_buffersink_get_sample_rate(audioSink);
    }
}
