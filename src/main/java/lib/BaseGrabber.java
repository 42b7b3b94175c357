package lib;

import java.io.File;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.avformat.AVFormatContext;
import org.bytedeco.ffmpeg.avformat.AVIOContext;
import org.bytedeco.ffmpeg.avformat.AVStream;
import org.bytedeco.ffmpeg.avutil.AVChannelLayout;
import org.bytedeco.ffmpeg.avutil.AVDictionaryEntry;
import org.bytedeco.ffmpeg.avutil.AVFrame;
import org.bytedeco.ffmpeg.avutil.AVRational;
import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avformat;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.ffmpeg.global.swresample;
import org.bytedeco.ffmpeg.global.swscale;
import org.bytedeco.ffmpeg.swresample.SwrContext;
import org.bytedeco.ffmpeg.swscale.SwsContext;
import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.PointerPointer;

/**
 * Demuxes and decodes one file or stream with FFmpeg. Video comes out in the set pixel format
 * (ARGB by default) scaled to the requested size, audio in the requested sample format, rate and
 * channel count (planar float by default), and packets of any other stream as a subtitle payload
 * with the AVPacket in extra. Times are in microseconds from the start of the container.
 */
public abstract class BaseGrabber implements EncoderOptions {
    /** The streams read through custom I/O, keyed by the opaque pointer the callbacks get. */
    public static final Map inputStreams = Collections.synchronizedMap(new HashMap());

    private static final InputStreamReadCallback readCallback = new InputStreamReadCallback();
    private static final InputStreamSeekCallback seekCallback = new InputStreamSeekCallback();

    private final String source;
    private final InputStream inputStream;

    /** Requested output size; 0 keeps the stream's. */
    public int imageWidth, imageHeight;
    /** Pixel format of the video handed on; -1 gives ARGB. */
    public int bitrate = -1;
    /** swscale flags of the video conversion. */
    public int stride = swscale.SWS_BILINEAR;
    /** Stream chosen for video and for audio; -1 picks the best one, a bad index none. */
    public int strideOverride = -1, bitrateOverride = -1;
    /** Where decoding starts, in milliseconds. */
    public long startOffset;
    /** Audio output: channel count and rate (0 keeps the source's) and sample format. */
    public int channels, sampleRate, sampleFormat = avutil.AV_SAMPLE_FMT_FLTP;
    /** Decoders chosen by name for the video and the audio stream; null takes the stream's own. */
    private String videoCodec, audioCodec;

    private AVFormatContext formatContext;
    private AVIOContext ioContext;
    private AVCodecContext videoContext, audioContext, pendingContext;
    private int videoIndex = -1, audioIndex = -1;
    private AVFrame decoded, scaled;
    private AVPacket packet;
    private boolean packetHeld, flushed;
    private SwsContext swsContext;
    private SwrContext swrContext;
    private AVChannelLayout outLayout;
    private BytePointer imagePointer;
    private ByteBuffer imageBuffer;
    private BytePointer[] samplePointers;
    private final FrameBuffer frame = new FrameBuffer();
    private long seekTarget = 0L, skipUntil = -1L, timestamp;

    protected BaseGrabber(File file) {
        this(file.getAbsolutePath());
    }

    protected BaseGrabber(String filename) {
        this.source = filename;
        this.inputStream = null;
    }

    protected BaseGrabber(InputStream stream) {
        this.source = stream.toString();
        this.inputStream = stream;
    }

    public final AVFormatContext formatContext() {
        return formatContext;
    }

    public final Map metadata() {
        Map out = new HashMap();
        AVDictionaryEntry entry = null;
        while ((entry = avutil.av_dict_get(formatContext.metadata(), "", entry, avutil.AV_DICT_IGNORE_SUFFIX)) != null)
            out.put(entry.key().getString(), entry.value().getString());
        return out;
    }

    public void reset() {
        open(true);
    }

    /**
     * Opens the container and the decoders of the chosen streams, then seeks to startOffset plus
     * any time set before.
     */
    @SneakyThrows
    public synchronized void open(boolean findStreamInfo) {
        if (formatContext != null)
            return;
        formatContext = avformat.avformat_alloc_context();
        String url = source;
        if (inputStream != null) {
            if (inputStream.markSupported())
                inputStream.mark(Integer.MAX_VALUE - 8);
            BytePointer buffer = new BytePointer(avutil.av_malloc(4096));
            ioContext = avformat.avio_alloc_context(buffer, 4096, 0, formatContext, readCallback, null,
                    inputStream.markSupported() ? seekCallback : null);
            formatContext.pb(ioContext);
            inputStreams.put(formatContext, inputStream);
            url = null;
        }
        int ret;
        if ((ret = avformat.avformat_open_input(formatContext, url, formatContext.iformat(), null)) < 0) {
            inputStreams.remove(formatContext);
            formatContext = null;
            release();
            throw new FfmpegException("avformat_open_input() error " + ret + ": Could not open input \"" + source + "\".");
        }
        if (findStreamInfo && (ret = avformat.avformat_find_stream_info(formatContext, (PointerPointer) null)) < 0) {
            release();
            throw new FfmpegException("avformat_find_stream_info() error " + ret + ": Could not find stream information.");
        }
        videoIndex = pickStream(strideOverride, avutil.AVMEDIA_TYPE_VIDEO);
        audioIndex = pickStream(bitrateOverride, avutil.AVMEDIA_TYPE_AUDIO);
        videoContext = openDecoder(videoIndex, videoCodec);
        audioContext = openDecoder(audioIndex, audioCodec);
        decoded = avutil.av_frame_alloc();
        scaled = avutil.av_frame_alloc();
        packet = avcodec.av_packet_alloc();
        if (audioContext != null) {
            outLayout = new AVChannelLayout();
            avutil.av_channel_layout_default(outLayout, channels > 0 ? channels : audioContext.ch_layout().nb_channels());
        }
        long start = seekTarget + startOffset * 1000L;
        if (start > 0)
            seek(start);
    }

    private int pickStream(int wanted, int type) {
        if (wanted < 0)
            return avformat.av_find_best_stream(formatContext, type, -1, -1, (PointerPointer) null, 0);
        return wanted < formatContext.nb_streams() && formatContext.streams(wanted).codecpar().codec_type() == type ? wanted : -1;
    }

    @SneakyThrows
    private AVCodecContext openDecoder(int index, String name) {
        if (index < 0)
            return null;
        AVStream stream = formatContext.streams(index);
        AVCodec codec = name == null ? null : avcodec.avcodec_find_decoder_by_name(name);
        if (codec == null || codec.id() != stream.codecpar().codec_id())
            codec = avcodec.avcodec_find_decoder(stream.codecpar().codec_id());
        if (codec == null)
            return null;
        AVCodecContext context = avcodec.avcodec_alloc_context3(codec);
        avcodec.avcodec_parameters_to_context(context, stream.codecpar());
        context.pkt_timebase(stream.time_base());
        int ret;
        if ((ret = avcodec.avcodec_open2(context, codec, (PointerPointer) null)) < 0) {
            avcodec.avcodec_free_context(context);
            throw new FfmpegException("avcodec_open2() error " + ret + ": Could not open codec.");
        }
        return context;
    }

    /**
     * Frees everything open; a second call does nothing.
     */
    public synchronized void release() {
        if (packet != null) {
            avcodec.av_packet_free(packet);
            packet = null;
        }
        if (decoded != null) {
            avutil.av_frame_free(decoded);
            avutil.av_frame_free(scaled);
            decoded = scaled = null;
        }
        if (videoContext != null)
            avcodec.avcodec_free_context(videoContext);
        if (audioContext != null)
            avcodec.avcodec_free_context(audioContext);
        videoContext = audioContext = pendingContext = null;
        if (swsContext != null) {
            swscale.sws_freeContext(swsContext);
            swsContext = null;
        }
        if (swrContext != null) {
            swresample.swr_free(swrContext);
            swrContext = null;
        }
        if (imagePointer != null) {
            avutil.av_free(imagePointer);
            imagePointer = null;
        }
        if (formatContext != null) {
            inputStreams.remove(formatContext);
            avformat.avformat_close_input(formatContext);
            formatContext = null;
        }
        if (ioContext != null) {
            avutil.av_free(ioContext.buffer());
            avformat.avio_context_free(ioContext);
            ioContext = null;
        }
        packetHeld = flushed = false;
        videoIndex = audioIndex = -1;
    }

    /**
     * Moves to time micros; before open the time is kept for it. Frames before the time are
     * decoded and dropped.
     */
    public synchronized void seek(long micros) {
        if (formatContext == null) {
            seekTarget = micros;
            return;
        }
        long start = formatContext.start_time() == avutil.AV_NOPTS_VALUE ? 0 : formatContext.start_time();
        // A reader of one subtitle stream seeks by it, so that the subtitle standing at the time
        // is read again; the default stream serves when that fails.
        int index = seekStream();
        long at = index < 0 ? 0 : avutil.av_rescale_q(micros + start, avutil.av_make_q(1, 1000000), formatContext.streams(index).time_base());
        if (index < 0 || avformat.avformat_seek_file(formatContext, index, Long.MIN_VALUE, at, at, avformat.AVSEEK_FLAG_BACKWARD) < 0)
            avformat.avformat_seek_file(formatContext, -1, Long.MIN_VALUE, micros + start, micros + start, avformat.AVSEEK_FLAG_BACKWARD);
        if (videoContext != null)
            avcodec.avcodec_flush_buffers(videoContext);
        if (audioContext != null)
            avcodec.avcodec_flush_buffers(audioContext);
        releasePacket();
        pendingContext = null;
        flushed = false;
        skipUntil = micros;
        timestamp = micros;
    }

    /** The stream that seeks go by; -1 for the default one. */
    protected int seekStream() {
        return -1;
    }

    private void releasePacket() {
        if (packetHeld) {
            avcodec.av_packet_unref(packet);
            packetHeld = false;
        }
    }

    /**
     * Returns the next frame of a wanted kind, or null at the end. The returned object is reused
     * by the next call.
     */
    @Override
    public synchronized FrameBuffer configure(boolean doAudio, boolean doVideo, boolean doProcessing, boolean keyFrames, boolean doData) {
        if (formatContext == null)
            return null;
        frame.video = frame.audio = null;
        frame.subtitle = null;
        frame.extra = frame.nativeFrame = null;
        while (true) {
            if (pendingContext != null && receive(pendingContext, doProcessing, keyFrames))
                return frame;
            AVCodecContext drained = pendingContext;
            pendingContext = null;
            releasePacket();
            if (flushed) {
                if (drained != null && drained == videoContext && doAudio && audioContext != null) {
                    avcodec.avcodec_send_packet(audioContext, null);
                    if (receive(pendingContext = audioContext, doProcessing, keyFrames))
                        return frame;
                }
                return null;
            }
            if (avformat.av_read_frame(formatContext, packet) < 0) {
                // End of input: drain what the decoders still hold.
                flushed = true;
                if (doVideo && videoContext != null) {
                    avcodec.avcodec_send_packet(videoContext, null);
                    if (receive(pendingContext = videoContext, doProcessing, keyFrames))
                        return frame;
                }
                if (doAudio && audioContext != null) {
                    avcodec.avcodec_send_packet(audioContext, null);
                    if (receive(pendingContext = audioContext, doProcessing, keyFrames))
                        return frame;
                }
                return null;
            }
            packetHeld = true;
            int index = packet.stream_index();
            AVCodecContext context = index == videoIndex && doVideo ? videoContext : index == audioIndex && doAudio ? audioContext : null;
            if (context != null) {
                if (avcodec.avcodec_send_packet(context, packet) >= 0)
                    pendingContext = context;
            }
            else if (doData && index != videoIndex && index != audioIndex) {
                AVRational base = formatContext.streams(index).time_base();
                long micros = toMicros(packet.pts(), base);
                if (micros < skipUntil) {
                    // A subtitle that still stands at the time is handed on from then, for the
                    // rest of its duration.
                    long passed = avutil.av_rescale_q(skipUntil - micros, avutil.av_make_q(1, 1000000), base);
                    if (packet.duration() <= passed)
                        continue;
                    packet.pts(packet.pts() + passed).duration(packet.duration() - passed);
                    micros = skipUntil;
                }
                BytePointer data = packet.data();
                byte[] bytes = new byte[Math.max(packet.size(), 0)];
                if (data != null)
                    data.get(bytes);
                frame.subtitle = ByteBuffer.wrap(bytes);
                frame.extra = packet;
                frame.index = index;
                frame.timestamp = timestamp = micros;
                return frame;
            }
        }
    }

    private long toMicros(long pts, AVRational base) {
        if (pts == avutil.AV_NOPTS_VALUE)
            return timestamp;
        long start = formatContext.start_time() == avutil.AV_NOPTS_VALUE ? 0 : formatContext.start_time();
        return avutil.av_rescale_q(pts, base, avutil.av_make_q(1, 1000000)) - start;
    }

    /** Takes one decoded frame from context into frame; false when it holds none now. */
    private boolean receive(AVCodecContext context, boolean doProcessing, boolean keyFrames) {
        while (avcodec.avcodec_receive_frame(context, decoded) >= 0) {
            int index = context == videoContext ? videoIndex : audioIndex;
            long micros = toMicros(decoded.best_effort_timestamp(), formatContext.streams(index).time_base());
            if (micros < skipUntil || keyFrames && context == videoContext && decoded.key_frame() == 0) {
                avutil.av_frame_unref(decoded);
                continue;
            }
            skipUntil = -1L;
            frame.index = index;
            frame.timestamp = timestamp = micros;
            frame.nativeFrame = decoded;
            if (context == videoContext) {
                // Unconverted, the frame still counts as video; its planes are the last converted.
                if (doProcessing)
                    convertImage();
                else
                    frame.video = new Buffer[] { imageBuffer };
            }
            else
                convertSamples();
            return true;
        }
        return false;
    }

    private void convertImage() {
        int w = currentWidth(), h = currentHeight();
        int pixelFormat = bitrate >= 0 ? bitrate : avutil.AV_PIX_FMT_ARGB;
        swsContext = swscale.sws_getCachedContext(swsContext, decoded.width(), decoded.height(), decoded.format(),
                w, h, pixelFormat, stride, null, null, (org.bytedeco.javacpp.DoublePointer) null);
        int size = avutil.av_image_get_buffer_size(pixelFormat, w, h, 1);
        if (imagePointer == null || imageBuffer.capacity() != size) {
            if (imagePointer != null)
                avutil.av_free(imagePointer);
            imagePointer = new BytePointer(avutil.av_malloc(size)).capacity(size);
            imageBuffer = ByteBuffer.allocate(size);
        }
        avutil.av_image_fill_arrays(scaled.data(), scaled.linesize(), imagePointer, pixelFormat, w, h, 1);
        swscale.sws_scale(swsContext, decoded.data(), decoded.linesize(), 0, decoded.height(), scaled.data(), scaled.linesize());
        imagePointer.position(0).get(imageBuffer.array());
        imageBuffer.clear();
        frame.width = w;
        frame.height = h;
        frame.depth = avutil.av_get_padded_bits_per_pixel(avutil.av_pix_fmt_desc_get(pixelFormat)) / 8;
        frame.bitsPerChannel = 8;
        frame.stride = scaled.linesize(0);
        frame.video = new Buffer[] { imageBuffer };
    }

    private void convertSamples() {
        int rate = sampleRate();
        if (swrContext == null) {
            swrContext = new SwrContext(null);
            swresample.swr_alloc_set_opts2(swrContext, outLayout, sampleFormat, rate,
                    audioContext.ch_layout(), audioContext.sample_fmt(), audioContext.sample_rate(), 0, null);
            swresample.swr_init(swrContext);
        }
        int outChannels = outLayout.nb_channels();
        boolean planar = avutil.av_sample_fmt_is_planar(sampleFormat) != 0;
        int planes = planar ? outChannels : 1;
        int bytes = avutil.av_get_bytes_per_sample(sampleFormat);
        int max = swresample.swr_get_out_samples(swrContext, decoded.nb_samples());
        int planeSize = max * bytes * (planar ? 1 : outChannels);
        if (samplePointers == null || samplePointers.length != planes || samplePointers[0].capacity() < planeSize) {
            samplePointers = new BytePointer[planes];
            for (int i = 0; i < planes; i++)
                samplePointers[i] = new BytePointer(planeSize);
        }
        int got = swresample.swr_convert(swrContext, new PointerPointer(samplePointers), max, decoded.extended_data(), decoded.nb_samples());
        Buffer[] out = new Buffer[planes];
        for (int i = 0; i < planes; i++) {
            ByteBuffer b = ByteBuffer.allocate(Math.max(got, 0) * bytes * (planar ? 1 : outChannels)).order(ByteOrder.nativeOrder());
            samplePointers[i].position(0).get(b.array());
            switch (sampleFormat) {
                case avutil.AV_SAMPLE_FMT_FLT: case avutil.AV_SAMPLE_FMT_FLTP: out[i] = b.asFloatBuffer(); break;
                case avutil.AV_SAMPLE_FMT_S16: case avutil.AV_SAMPLE_FMT_S16P: out[i] = b.asShortBuffer(); break;
                case avutil.AV_SAMPLE_FMT_S32: case avutil.AV_SAMPLE_FMT_S32P: out[i] = b.asIntBuffer(); break;
                case avutil.AV_SAMPLE_FMT_DBL: case avutil.AV_SAMPLE_FMT_DBLP: out[i] = b.asDoubleBuffer(); break;
                default: out[i] = b;
            }
        }
        frame.channels = outChannels;
        frame.sampleRate = rate;
        frame.audio = out;
    }

    /** The width of the frames handed on: the requested one, else the stream's. */
    protected final int currentWidth() {
        return imageWidth > 0 ? imageWidth : videoContext == null ? 0 : imageHeight > 0
                ? (int) ((long) videoContext.width() * imageHeight / videoContext.height()) : videoContext.width();
    }

    protected final int currentHeight() {
        return imageHeight > 0 ? imageHeight : videoContext == null ? 0 : imageWidth > 0
                ? (int) ((long) videoContext.height() * imageWidth / videoContext.width()) : videoContext.height();
    }

    /** The index of the decoded audio stream, -1 without one. */
    protected final int currentQuality() {
        return audioIndex;
    }

    /** The index of the decoded video stream, -1 without one. */
    protected final int currentOffset() {
        return videoIndex;
    }

    /** The sample rate of the audio handed on. */
    protected final int currentThreads() {
        return sampleRate();
    }

    /** The channel count of the audio handed on, the one set even before open; 0 without audio. */
    protected final int currentMode() {
        return channels > 0 ? channels : audioContext == null ? 0 : audioContext.ch_layout().nb_channels();
    }

    public double getFrameRate() {
        if (videoIndex < 0)
            return 0;
        AVRational rate = avformat.av_guess_frame_rate(formatContext, formatContext.streams(videoIndex), null);
        return rate.den() == 0 ? 0 : rate.num() / (double) rate.den();
    }

    /** The sample format of the audio handed on. */
    public final int sourceFormat() {
        return sampleFormat;
    }

    /** The channel mask of the audio handed on. */
    public final long channelLayout() {
        AVChannelLayout layout = new AVChannelLayout();
        avutil.av_channel_layout_default(layout, outLayout != null ? outLayout.nb_channels() : channels);
        return layout.u_mask();
    }

    /** The sample rate of the audio handed on. */
    public final int sampleRate() {
        return sampleRate > 0 || audioContext == null ? sampleRate : audioContext.sample_rate();
    }

    @Override
    public void setDuration(long v) {
        seek(v);
    }

    @Override
    public void setTimestamp(long v) {
        seek(v);
    }

    @Override
    public void setStartTime(long v) {
        seek(v);
    }

    /** Whether the input can seek: a file, or a stream that supports mark and reset. */
    @Override
    public boolean isValid() {
        return inputStream == null || inputStream.markSupported();
    }

    /** Whether an audio stream is decoded. */
    @Override
    public boolean isClosed() {
        return audioIndex >= 0;
    }

    /** Sets the audio decoder by FFmpeg's name; null keeps the one set. */
    @Override
    public void setName(String v) {
        if (v != null)
            audioCodec = v;
    }

    /** The name of the video codec. */
    @Override
    public String getLabel() {
        return videoContext == null ? null : avcodec.avcodec_get_name(videoContext.codec_id()).getString();
    }

    /** Sets the sample rate of the audio handed on. */
    @Override
    public void setThreads(int v) {
        sampleRate = v;
    }

    /** Sets the video decoder by FFmpeg's name; null takes the stream's own. */
    @Override
    public void setFormat(String v) {
        videoCodec = v;
    }

    @Override
    public String getFormat() {
        return formatContext != null ? formatContext.iformat().name().getString() : null;
    }

    @Override
    public int getFlags() {
        return channels;
    }

    /** The time of the last frame handed on, in microseconds. */
    @Override
    public long getDuration() {
        return timestamp;
    }
}
