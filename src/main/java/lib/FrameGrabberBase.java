/*
 * Writes one media file through FFmpeg. begin() builds the muxer, opens a video and an audio
 * encoder as the settings ask, opens the output and writes the header. writeFrame and writeSamples
 * convert caller data with swscale and swresample and hand it to encode(), which drains packets
 * into the interleaving muxer. end() flushes the encoders and writes the trailer, and close()
 * frees all native state. Settings must be set before begin(), and video is timed by setTimestamp
 * while audio is timed by a running sample count.
 */
package lib;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.avformat.AVFormatContext;
import org.bytedeco.ffmpeg.avformat.AVIOContext;
import org.bytedeco.ffmpeg.avformat.AVStream;
import org.bytedeco.ffmpeg.avutil.AVBufferRef;
import org.bytedeco.ffmpeg.avutil.AVChannelLayout;
import org.bytedeco.ffmpeg.avutil.AVDictionary;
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
 * Encodes video frames and audio samples with FFmpeg and muxes them into one file. Settings are
 * public fields read by begin(): index and height are the picture size (index 0 means no video),
 * codec the audio channel count (0 means no audio). Times are in microseconds.
 */
public abstract class FrameGrabberBase {
    /** The streams written through custom I/O, keyed by the opaque pointer the callbacks get. */
    public static final Map outputStreams = Collections.synchronizedMap(new HashMap());

    /**
     * The output path, used both to guess the muxer and to open the file.
     */
    private final String path;
    /** Muxer name; null guesses it from the path. */
    public String container;
    /** Video frame rate as FFmpeg reads it ("25", "30000/1001"); null or unreadable gives 25. */
    public String format;
    /** Written as the file's title. */
    public String title;
    public String videoEncoder, audioEncoder;
    /** Pixel format of the encoder, -1 for its first. */
    public int pixelFormat = -1;
    /** Video quality (global_quality), -1 for none. */
    public int flags = -1;
    /** Video bit rate in bit/s, 0 for the encoder's own. */
    public int videoBitRate;
    /** Further encoder options as key=value pairs joined by ':', or null. */
    public String videoParam, audioParam;
    /**
     * Set by the constructor and read by begin() and by the video scaler as its target size.
     */
    public int index, codec;
    /**
     * The target picture height; the inner writeFrame also has a height parameter, so this field
     * is read there as this.height.
     */
    private final int height;
    /** Audio quality (global_quality), -1 for none. */
    public int position = -1;
    /** Sample format of the audio encoder, negative for its first. */
    public int endTime = -1;
    /** Audio sample rate (0 gives 44100) and bit rate in bit/s. */
    public int sampleRate, bitRate;
    public final ObjectMap tags = new ObjectMap(), audioTags = new ObjectMap();
    public final Map audioOptions = new LinkedHashMap(), globalOptions = new LinkedHashMap(), videoOptionMap = new LinkedHashMap();

    /**
     * Native encoder state, null until begin() creates it and again after close().
     */
    private AVFormatContext formatContext;
    private AVCodecContext videoContext, audioContext;
    private AVStream videoStream, audioStream;
    private AVFrame picture, sourcePicture, samplesFrame;
    private AVPacket packet;
    private SwsContext swsContext;
    private SwrContext swrContext;
    /**
     * The input format, rate and channel count the current resampler was built for, so a change in
     * incoming audio triggers a rebuild.
     */
    private int swrInFormat = -1, swrInRate, swrInChannels;
    /**
     * timestamp is the next video time in microseconds; audioSamples counts encoded samples per
     * channel and becomes the audio pts.
     */
    private long timestamp, audioSamples;
    /**
     * Guards begin() against running twice and end() against running before begin() or twice.
     */
    private boolean started;

    protected FrameGrabberBase(String path, int width, int height, int audioChannels) {
        this.path = path;
        this.index = width;
        this.height = height;
        this.codec = audioChannels;
    }

    public final void addVideoOption(String key, String value) {
        videoOptionMap.put(key, value);
    }

    /**
     * Creates the hardware device of the given type for a video and/or an audio encoder context;
     * the type -1 or a null context leaves it alone. Throws when the device cannot be made.
     */
    public static void apply(AVCodecContext video, int videoType, Object videoData, AVCodecContext audio, int audioType) {
        attachDevice(video, videoType);
        attachDevice(audio, audioType);
    }

    private static void attachDevice(AVCodecContext context, int type) {
        // Contexts or types that ask for no device are skipped silently rather than reported.
        if (context == null || type < 0 || type == avutil.AV_HWDEVICE_TYPE_NONE)
            return;
        AVBufferRef device = new AVBufferRef();
        int ret;
        if ((ret = avutil.av_hwdevice_ctx_create(device, type, (BytePointer) null, null, 0)) < 0)
            throw new IllegalStateException("av_hwdevice_ctx_create() error " + ret);
        // The context gets its own reference and the local one is dropped, so the context alone
        // keeps the device alive.
        context.hw_device_ctx(avutil.av_buffer_ref(device));
        avutil.av_buffer_unref(device);
    }


    /** Opens the encoders and the file and writes the header. */
    @SneakyThrows
    public synchronized void begin() {
        // A second call while started keeps the open file and encoders as they are.
        if (started)
            return;
        formatContext = new AVFormatContext(null);
        int ret;
        if ((ret = avformat.avformat_alloc_output_context2(formatContext, null, container, path)) < 0)
            throw new FfmpegCheckedException("avformat_alloc_output_context2() error " + ret + ": Could not allocate format context");
        AVDictionary meta = new AVDictionary(null);
        if (title != null)
            avutil.av_dict_set(meta, "title", title, 0);
        // The title entry goes in first, so a "title" key in tags overwrites it.
        formatContext.metadata(putAll(meta, tags));
        // Muxers that store codec headers once in the container need every encoder to be opened
        // with the global header flag.
        boolean globalHeader = (formatContext.oformat().flags() & avformat.AVFMT_GLOBALHEADER) != 0;
        // Both dimensions must be positive for a video stream; otherwise the file gets no video
        // and video writes return at once.
        if (index > 0 && height > 0) {
            AVCodec encoder = videoEncoder != null ? avcodec.avcodec_find_encoder_by_name(videoEncoder)
                    : avcodec.avcodec_find_encoder(formatContext.oformat().video_codec());
            if (encoder == null)
                throw new FfmpegCheckedException("Video encoder not found: " + videoEncoder);
            videoContext = avcodec.avcodec_alloc_context3(encoder);
            videoContext.width(index);
            videoContext.height(height);
            AVRational rate = new AVRational();
            // A missing or unparsable rate falls back to 25 fps, giving a time base of 1/25.
            if (format == null || avutil.av_parse_video_rate(rate, format) < 0)
                rate = avutil.av_make_q(25, 1);
            videoContext.framerate(rate);
            // The time base is the inverse rate, so a video pts counts frames: at 25 fps, 40000
            // microseconds becomes pts 1.
            videoContext.time_base(avutil.av_inv_q(rate));
            // Uses the set format, otherwise the encoder's first supported format, otherwise
            // YUV420P when the encoder lists none.
            videoContext.pix_fmt(pixelFormat >= 0 ? pixelFormat : encoder.pix_fmts() != null ? encoder.pix_fmts().get() : avutil.AV_PIX_FMT_YUV420P);
            if (videoBitRate > 0)
                videoContext.bit_rate(videoBitRate);
            // Quality mode multiplies the quantizer by FF_QP2LAMBDA; with flags 4 the encoder aims
            // at quantizer 4.
            if (flags >= 0) {
                videoContext.flags(videoContext.flags() | avcodec.AV_CODEC_FLAG_QSCALE);
                videoContext.global_quality(avutil.FF_QP2LAMBDA * flags);
            }
            // The flag must be set before openStream opens the encoder, since the encoder only
            // emits separate headers when opened with it.
            if (globalHeader)
                videoContext.flags(videoContext.flags() | avcodec.AV_CODEC_FLAG_GLOBAL_HEADER);
            videoStream = openStream(videoContext, encoder, videoOptionMap, videoParam);
            // The destination picture is allocated once at the encoder's size and format and
            // reused for every frame.
            picture = avutil.av_frame_alloc();
            picture.format(videoContext.pix_fmt());
            picture.width(index);
            picture.height(height);
            avutil.av_frame_get_buffer(picture, 0);
            // No buffer is allocated here, as its planes only point into the caller's pixel data
            // per write.
            sourcePicture = avutil.av_frame_alloc();
        }
        if (codec > 0) {
            AVCodec encoder = audioEncoder != null ? avcodec.avcodec_find_encoder_by_name(audioEncoder)
                    : avcodec.avcodec_find_encoder(formatContext.oformat().audio_codec());
            if (encoder == null)
                throw new FfmpegCheckedException("Audio encoder not found: " + audioEncoder);
            audioContext = avcodec.avcodec_alloc_context3(encoder);
            AVChannelLayout layout = new AVChannelLayout();
            // The encoder layout is the default for the channel count, so 2 channels become
            // stereo.
            avutil.av_channel_layout_default(layout, codec);
            avutil.av_channel_layout_copy(audioContext.ch_layout(), layout);
            audioContext.sample_rate(sampleRate > 0 ? sampleRate : 44100);
            audioContext.sample_fmt(endTime >= 0 ? endTime : encoder.sample_fmts() != null ? encoder.sample_fmts().get() : avutil.AV_SAMPLE_FMT_FLTP);
            // A time base of one over the sample rate makes the audio pts a plain sample count, as
            // writeSamples uses it.
            audioContext.time_base(avutil.av_make_q(1, audioContext.sample_rate()));
            audioContext.bit_rate(Math.max(bitRate, 0));
            if (position >= 0) {
                audioContext.flags(audioContext.flags() | avcodec.AV_CODEC_FLAG_QSCALE);
                audioContext.global_quality(avutil.FF_QP2LAMBDA * position);
            }
            if (globalHeader)
                audioContext.flags(audioContext.flags() | avcodec.AV_CODEC_FLAG_GLOBAL_HEADER);
            audioStream = openStream(audioContext, encoder, audioOptions, audioParam);
            audioStream.metadata(putAll(new AVDictionary(null), audioTags));
            samplesFrame = avutil.av_frame_alloc();
        }
        // Muxers flagged NOFILE do their own output, so only the others get an opened file
        // attached.
        if ((formatContext.oformat().flags() & avformat.AVFMT_NOFILE) == 0) {
            AVIOContext io = new AVIOContext(null);
            if ((ret = avformat.avio_open(io, path, avformat.AVIO_FLAG_WRITE)) < 0)
                throw new FfmpegCheckedException("avio_open() error " + ret + ": Could not open '" + path + "'");
            formatContext.pb(io);
        }
        AVDictionary options = putAll(new AVDictionary(null), globalOptions);
        // The header may change stream time bases, which is why encode() rescales every packet
        // afterwards.
        if ((ret = avformat.avformat_write_header(formatContext, options)) < 0)
            throw new FfmpegCheckedException("avformat_write_header() error " + ret);
        avutil.av_dict_free(options);
        packet = avcodec.av_packet_alloc();
        started = true;
    }

    @SneakyThrows
    private AVStream openStream(AVCodecContext context, AVCodec encoder, Map options, String param) {
        // Map options go in first and the param string is parsed after them, so a key in both
        // takes the param value.
        AVDictionary dict = putAll(new AVDictionary(null), options);
        if (param != null)
            avutil.av_dict_parse_string(dict, param, "=", ":", 0);
        int ret = avcodec.avcodec_open2(context, encoder, dict);
        avutil.av_dict_free(dict);
        if (ret < 0)
            throw new FfmpegCheckedException("avcodec_open2() error " + ret + ": Could not open " + encoder.name().getString());
        // The stream is created only after the encoder opened, so its parameters copy the
        // encoder's final settings.
        AVStream stream = avformat.avformat_new_stream(formatContext, null);
        avcodec.avcodec_parameters_from_context(stream.codecpar(), context);
        stream.time_base(context.time_base());
        return stream;
    }

    private static AVDictionary putAll(AVDictionary dict, Object entries) {
        // Both map kinds are accepted; each key and value is turned into text with String.valueOf
        // before it is stored.
        Iterable keys = entries instanceof ObjectMap ? ((ObjectMap) entries).values() : ((Map) entries).keySet();
        for (Object key : keys) {
            Object value = entries instanceof ObjectMap ? ((ObjectMap) entries).lookup(key) : ((Map) entries).get(key);
            avutil.av_dict_set(dict, String.valueOf(key), String.valueOf(value), 0);
        }
        return dict;
    }

    /** The time of the next frame or samples, in microseconds. */
    public final void setTimestamp(long micros) {
        timestamp = micros;
    }

    /** Writes the video or audio of a decoded frame; stream is the frame's video stream or -1. */
    public final void writeFrame(FrameBuffer frame, int stream) {
        if (frame.video != null && videoContext != null) {
            // Bytes per pixel pick the source format: 4 as ARGB, 3 as RGB24, anything else as
            // single-byte grey.
            int pixelFormat = frame.depth == 4 ? avutil.AV_PIX_FMT_ARGB : frame.depth == 3 ? avutil.AV_PIX_FMT_RGB24 : avutil.AV_PIX_FMT_GRAY8;
            // The byte stride is turned into pixels, guarded against a zero depth; for example
            // 1920 bytes at depth 3 gives 640.
            writeFrame(frame.width, frame.height, frame.bitsPerChannel * frame.depth, frame.depth, frame.stride / Math.max(frame.depth, 1), pixelFormat, frame.video);
        }
        if (frame.audio != null && audioContext != null)
            writeSamples(frame.sampleRate, frame.channels, frame.audio);
    }

    /**
     * Converts one picture to the encoder's format and encodes it at the current time. stride is
     * in pixels and pixelFormat an FFmpeg pixel format; the picture is the first buffer.
     */
    public final synchronized void writeFrame(int width, int height, int depth, int channels, int stride, int pixelFormat, Buffer[] image) {
        if (videoContext == null)
            return;
        // Only the first plane is read, so source data must be a single packed plane in a
        // ByteBuffer.
        ByteBuffer source = (ByteBuffer) image[0];
        int bytesPerPixel = Math.max(avutil.av_get_padded_bits_per_pixel(avutil.av_pix_fmt_desc_get(pixelFormat)) / 8, 1);
        byte[] bytes = new byte[source.remaining()];
        // The pixels are copied through a duplicate, so the caller's buffer position is left
        // unchanged.
        source.duplicate().get(bytes);
        BytePointer data = new BytePointer(bytes);
        avutil.av_image_fill_arrays(sourcePicture.data(), sourcePicture.linesize(), data, pixelFormat, width, height, 1);
        // The line size is replaced after filling, so padded rows work: a 640-pixel stride of
        // RGB24 gives 1920 bytes per row.
        sourcePicture.linesize(0, stride * bytesPerPixel);
        // The cached context is reused until the source size or format changes, and always scales
        // to the encoder's size and format.
        swsContext = swscale.sws_getCachedContext(swsContext, width, height, pixelFormat, index, this.height,
                videoContext.pix_fmt(), swscale.SWS_BILINEAR, null, null, (org.bytedeco.javacpp.DoublePointer) null);
        // The encoder may still hold the previous picture, so the frame is made writable before
        // being overwritten.
        avutil.av_frame_make_writable(picture);
        swscale.sws_scale(swsContext, sourcePicture.data(), sourcePicture.linesize(), 0, height, picture.data(), picture.linesize());
        picture.pts(avutil.av_rescale_q(timestamp, avutil.av_make_q(1, 1000000), videoContext.time_base()));
        encode(videoContext, videoStream, picture);
        // The native copy of the pixels is freed once the scaled picture has been sent.
        data.close();
    }

    /** Resamples planar or packed samples to the encoder's format and encodes whole frames. */
    public final synchronized void writeSamples(int rate, int channels, Buffer[] samples) {
        if (audioContext == null)
            return;
        Buffer first = samples[0];
        // The sample size follows the buffer class: float and int buffers hold 4 bytes, short 2,
        // double 8, and byte buffers 1.
        int bytes = first instanceof FloatBuffer || first instanceof IntBuffer ? 4 : first instanceof ShortBuffer ? 2 : first instanceof DoubleBuffer ? 8 : 1;
        // Several buffers mean one plane per channel; mono is treated as planar since one channel
        // lays out the same either way.
        boolean planar = samples.length > 1 || channels == 1;
        // For example, two FloatBuffers give planar float, while one ShortBuffer of stereo gives
        // packed 16-bit.
        int format = bytes == 4 ? first instanceof FloatBuffer ? avutil.AV_SAMPLE_FMT_FLT : avutil.AV_SAMPLE_FMT_S32
                : bytes == 2 ? avutil.AV_SAMPLE_FMT_S16 : bytes == 8 ? avutil.AV_SAMPLE_FMT_DBL : avutil.AV_SAMPLE_FMT_U8;
        if (planar)
            format = avutil.av_get_planar_sample_fmt(format);
        // The encoder side stays fixed, so the resampler only needs rebuilding when the incoming
        // format, rate or channel count changes.
        if (swrContext == null || format != swrInFormat || rate != swrInRate || channels != swrInChannels) {
            if (swrContext != null)
                swresample.swr_free(swrContext);
            AVChannelLayout in = new AVChannelLayout();
            avutil.av_channel_layout_default(in, channels);
            swrContext = new SwrContext(null);
            swresample.swr_alloc_set_opts2(swrContext, audioContext.ch_layout(), audioContext.sample_fmt(), audioContext.sample_rate(),
                    in, format, rate, 0, null);
            swresample.swr_init(swrContext);
            swrInFormat = format;
            swrInRate = rate;
            swrInChannels = channels;
        }
        // The count is per channel: a packed stereo buffer of 2048 shorts holds 1024 samples.
        int count = first.remaining() / (planar ? 1 : channels);
        BytePointer[] in = new BytePointer[samples.length];
        for (int i = 0; i < samples.length; i++)
            in[i] = toPointer(samples[i]);
        // Encoders that take any frame size report zero and get 1024-sample frames.
        int frameSize = audioContext.frame_size() > 0 ? audioContext.frame_size() : 1024;
        // The input is buffered in the resampler and taken out in whole encoder frames.
        swresample.swr_convert(swrContext, (PointerPointer) null, 0, new PointerPointer(in), count);
        // Only whole frames are drawn out; a remainder stays buffered for the next call or for
        // end().
        while (swresample.swr_get_out_samples(swrContext, 0) >= frameSize) {
            samplesFrame.nb_samples(frameSize);
            samplesFrame.format(audioContext.sample_fmt());
            avutil.av_channel_layout_copy(samplesFrame.ch_layout(), audioContext.ch_layout());
            samplesFrame.sample_rate(audioContext.sample_rate());
            avutil.av_frame_get_buffer(samplesFrame, 0);
            int got = swresample.swr_convert(swrContext, samplesFrame.extended_data(), frameSize, (PointerPointer) null, 0);
            if (got <= 0) {
                avutil.av_frame_unref(samplesFrame);
                break;
            }
            samplesFrame.nb_samples(got);
            // The pts is the running sample count: after two 1024-sample frames the next pts is
            // 2048.
            samplesFrame.pts(audioSamples);
            audioSamples += got;
            encode(audioContext, audioStream, samplesFrame);
            avutil.av_frame_unref(samplesFrame);
        }
    }

    private static BytePointer toPointer(Buffer buffer) {
        if (buffer instanceof FloatBuffer) {
            // Each typed buffer is copied through a duplicate into native memory, leaving the
            // caller's position as it was.
            FloatBuffer b = (FloatBuffer) buffer;
            float[] a = new float[b.remaining()];
            b.duplicate().get(a);
            return new BytePointer(new org.bytedeco.javacpp.FloatPointer(a));
        }
        if (buffer instanceof ShortBuffer) {
            ShortBuffer b = (ShortBuffer) buffer;
            short[] a = new short[b.remaining()];
            b.duplicate().get(a);
            return new BytePointer(new org.bytedeco.javacpp.ShortPointer(a));
        }
        if (buffer instanceof IntBuffer) {
            IntBuffer b = (IntBuffer) buffer;
            int[] a = new int[b.remaining()];
            b.duplicate().get(a);
            return new BytePointer(new IntPointer(a));
        }
        if (buffer instanceof DoubleBuffer) {
            DoubleBuffer b = (DoubleBuffer) buffer;
            double[] a = new double[b.remaining()];
            b.duplicate().get(a);
            return new BytePointer(new org.bytedeco.javacpp.DoublePointer(a));
        }
        ByteBuffer b = (ByteBuffer) buffer;
        byte[] a = new byte[b.remaining()];
        b.duplicate().get(a);
        return new BytePointer(a);
    }

    @SneakyThrows
    private void encode(AVCodecContext context, AVStream stream, AVFrame frame) {
        int ret;
        // A null frame flushes the encoder, and end-of-file on send is accepted so a repeated
        // flush does not throw.
        if ((ret = avcodec.avcodec_send_frame(context, frame)) < 0 && ret != avutil.AVERROR_EOF())
            throw new FfmpegCheckedException("avcodec_send_frame() error " + ret);
        // Every packet that is ready is drained, since one frame may produce none or several.
        while (avcodec.avcodec_receive_packet(context, packet) >= 0) {
            // Packets leave the encoder in its time base and are rescaled to the stream's, which
            // the muxer may have changed.
            avcodec.av_packet_rescale_ts(packet, context.time_base(), stream.time_base());
            packet.stream_index(stream.index());
            if ((ret = avformat.av_interleaved_write_frame(formatContext, packet)) < 0)
                throw new FfmpegCheckedException("av_interleaved_write_frame() error " + ret);
        }
    }

    /** Flushes the encoders and writes the trailer. */
    public synchronized void end() {
        if (!started)
            return;
        // Cleared first, so a failing flush or a later close() does not end the file again.
        started = false;
        if (videoContext != null)
            encode(videoContext, videoStream, null);
        if (audioContext != null) {
            // Samples below one frame would otherwise be lost, so the frame is filled with silence
            // and the rest is overwritten by them.
            if (swrContext != null && swresample.swr_get_out_samples(swrContext, 0) > 0) {
                // Pads the last partial frame with silence.
                int frameSize = audioContext.frame_size() > 0 ? audioContext.frame_size() : 1024;
                samplesFrame.nb_samples(frameSize);
                samplesFrame.format(audioContext.sample_fmt());
                avutil.av_channel_layout_copy(samplesFrame.ch_layout(), audioContext.ch_layout());
                samplesFrame.sample_rate(audioContext.sample_rate());
                avutil.av_frame_get_buffer(samplesFrame, 0);
                avutil.av_samples_set_silence(samplesFrame.extended_data(), 0, frameSize, audioContext.ch_layout().nb_channels(), audioContext.sample_fmt());
                swresample.swr_convert(swrContext, samplesFrame.extended_data(), frameSize, (PointerPointer) null, 0);
                samplesFrame.pts(audioSamples);
                encode(audioContext, audioStream, samplesFrame);
                avutil.av_frame_unref(samplesFrame);
            }
            // The final null frame drains the audio encoder's delayed packets before the trailer.
            encode(audioContext, audioStream, null);
        }
        avformat.av_write_trailer(formatContext);
    }

    /** Ends the file if it is still open and frees everything. */
    public synchronized void close() {
        try {
            // end() runs inside try so native memory is freed even when flushing or the trailer
            // throws.
            end();
        } finally {
            if (packet != null)
                avcodec.av_packet_free(packet);
            if (picture != null)
                avutil.av_frame_free(picture);
            if (sourcePicture != null)
                avutil.av_frame_free(sourcePicture);
            if (samplesFrame != null)
                avutil.av_frame_free(samplesFrame);
            if (videoContext != null)
                avcodec.avcodec_free_context(videoContext);
            if (audioContext != null)
                avcodec.avcodec_free_context(audioContext);
            if (swsContext != null)
                swscale.sws_freeContext(swsContext);
            if (swrContext != null)
                swresample.swr_free(swrContext);
            if (formatContext != null) {
                // Only output this class opened itself is closed; NOFILE muxers never got a file.
                if (formatContext.pb() != null && (formatContext.oformat().flags() & avformat.AVFMT_NOFILE) == 0)
                    avformat.avio_closep(new PointerPointer(1).put(formatContext.pb()));
                avformat.avformat_free_context(formatContext);
            }
            // Fields are cleared so a second close() frees nothing twice.
            packet = null;
            picture = sourcePicture = samplesFrame = null;
            videoContext = audioContext = null;
            swsContext = null;
            swrContext = null;
            formatContext = null;
        }
    }
}
