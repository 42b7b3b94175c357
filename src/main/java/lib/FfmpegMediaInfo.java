/*
 * Reads per-stream facts from the FFmpeg format context that formatContext() supplies, and lists
 * the codecs FFmpeg offers. Each accessor takes a stream index, looks the stream up again on every
 * call and returns one raw field of the stream, its codec parameters or its metadata dictionary.
 * The id-taking methods turn codec, pixel-format or color-space ids back into names. applyOption
 * walks every registered codec, filling or updating a map keyed by codec id, and for video codecs
 * with hardware configurations calls probeCodecConfig to test whether one opens. This class
 * declares no fields of its own.
 */
package lib;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVCodecHWConfig;
import org.bytedeco.ffmpeg.avcodec.AVCodecParameters;
import org.bytedeco.ffmpeg.avformat.AVStream;
import org.bytedeco.ffmpeg.avutil.AVDictionary;
import org.bytedeco.ffmpeg.avutil.AVDictionaryEntry;
import org.bytedeco.ffmpeg.avutil.AVRational;
import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.PointerScope;

public class FfmpegMediaInfo extends FfmpegGrabber implements CodecOptions
{
    public FfmpegMediaInfo(final File source) { super(source); }
    public FfmpegMediaInfo(final String source) { super(source); }
    public FfmpegMediaInfo(final InputStream source) { super(source); }

    /**
     * Copies every metadata tag of the stream into frame through swapValue, with values decoded as
     * UTF-8, and returns the same frame.
     */
    @Override public final ObjectMap createFrame(final int streamIdx, final ObjectMap frame) {
        final Charset sCharCode = Charset.forName("UTF-8");
        final AVDictionary metadata = formatContext().streams(streamIdx).metadata();
        AVDictionaryEntry entry = null;
        // An empty key with AV_DICT_IGNORE_SUFFIX matches any entry; passing the previous entry
        // back continues after it, and null ends the walk.
        while ((entry = avutil.av_dict_get(metadata, "", entry, avutil.AV_DICT_IGNORE_SUFFIX)) != null) {
            frame.swapValue(entry.key().getString(), entry.value().getString(sCharCode));
        }
        return frame;
    }

    /**
     * Returns the stream metadata value stored under label, or null when the tag is absent.
     */
    @Override public final String lookupName(final int streamIdx, final String label) {
        final AVStream stream = formatContext().streams(streamIdx);
        final AVDictionaryEntry entry;
        if ((entry = avutil.av_dict_get(stream.metadata(), label, null, 0)) == null) return null;

        return entry.value().getString(Charset.forName("UTF-8"));
    }

    /**
     * Frame rate as a double: the average rate, or the stream's r_frame_rate when the average is
     * unset (0/0); for example 30000/1001 gives about 29.97.
     */
    @Override public final double scaleOf(final int streamIdx) {
        final AVStream stream = formatContext().streams(streamIdx);
        AVRational frameRate = stream.avg_frame_rate();

        if (frameRate.num() == 0 && frameRate.den() == 0) { frameRate = stream.r_frame_rate(); }
        // A zero denominator, including an unset fallback, yields 0 instead of dividing by zero.
        if (frameRate.den() == 0) return 0;

        return frameRate.num() / (double) frameRate.den();
    }

    /**
     * Returns the codec id of the stream, the key that labelOf and typeOf accept.
     */
    @Override public final int sizeOf(final int streamIdx) {
        return formatContext().streams(streamIdx).codecpar().codec_id();
    }

    /**
     * Returns the stream's disposition bit flags.
     */
    @Override public final int countOf(final int streamIdx) {
        return formatContext().streams(streamIdx).disposition();
    }

    /**
     * Short name of the decoder registered for a codec id, or null when FFmpeg has no decoder for
     * it.
     */
    @Override public final String labelOf(final int id) {
        final AVCodec codec;
        if ((codec = avcodec.avcodec_find_decoder(id)) == null) return null;

        return codec.name().getString(Charset.forName("UTF-8"));
    }

    /**
     * Same lookup as labelOf, but returns the decoder's long descriptive name.
     */
    @Override public final String typeOf(final int id) {
        final AVCodec codec;
        if ((codec = avcodec.avcodec_find_decoder(id)) == null) return null;

        return codec.long_name().getString(Charset.forName("UTF-8"));
    }

    /**
     * Number of streams in the container; valid stream indexes run from 0 to this value minus one.
     */
    @Override public final int getIndex() {
        return formatContext().nb_streams();
    }

    /**
     * Media type of the stream, which lookupLong compares against AVMEDIA_TYPE_VIDEO and
     * AVMEDIA_TYPE_AUDIO.
     */
    @Override public final int getValueAt(final int streamIdx) {
        return formatContext().streams(streamIdx).codecpar().codec_type();
    }

    /**
     * Channel count from the stream's channel layout.
     */
    @Override public final int offsetOf(final int streamIdx) {
        return formatContext().streams(streamIdx).codecpar().ch_layout().nb_channels();
    }

    /**
     * Writes the coded width and height into dest.
     */
    @Override public final IntSize mergeWith(final IntSize dest, final int streamIdx) {
        final AVCodecParameters codecPar = formatContext().streams(streamIdx).codecpar();
        return dest.setSize(codecPar.width(), codecPar.height());
    }

    /**
     * Display size: the coded size corrected by the sample aspect ratio. For 720x576 with ratio
     * 16:15, the products 11520:8640 reduce to 4:3, and that ratio is then passed with the coded
     * width 720 to setWidthKeepRatio.
     */
    @Override public final IntSize intersectWith(final IntSize dest, final int streamIdx) {
        final AVStream stream = formatContext().streams(streamIdx);
        final AVCodecParameters codecPar = stream.codecpar();
        {// sample_aspect_ratio
            AVRational aspectRat;
            // The stream's ratio wins when its numerator is positive; only otherwise is aspectRat
            // reassigned to the codec parameters' ratio and tested.
            if ((aspectRat = stream.sample_aspect_ratio()).num() > 0 || (aspectRat = codecPar.sample_aspect_ratio()).num() > 0)
                dest.setSize(aspectRat.num(), aspectRat.den());
            else {
                // With neither ratio set, pixels are taken as square.
                dest.setSize(1, 1);
            }
        }
        {// av_reduce
            final int[] dstNum = new int[1], dstDen = new int[1];
            // av_reduce brings width times ratio numerator over height times ratio denominator to
            // lowest terms, with neither term above 1024*1024; dest briefly holds this ratio
            // rather than a size.
            avutil.av_reduce(dstNum, dstDen, codecPar.width() * dest.width, codecPar.height() * dest.height, 1024l*1024);
            dest.setSize(dstNum[0], dstDen[0]);
        }
        return dest.setWidthKeepRatio(codecPar.width());
    }

    /**
     * Returns the raw format field: a pixel format for video streams, a sample format for audio.
     */
    @Override public final int mapIndex(final int streamIdx) {
        return formatContext().streams(streamIdx).codecpar().format();
    }

    /**
     * Name of a pixel format id, decoded as UTF-8.
     */
    @Override public final String formatKey(final int id) {
        return avutil.av_get_pix_fmt_name(id).getString(Charset.forName("UTF-8"));
    }

    /**
     * Returns the stream's color space id, which nameOf turns into a name.
     */
    @Override public final int lengthOf(final int streamIdx) {
        return formatContext().streams(streamIdx).codecpar().color_space();
    }

    /**
     * Name of a color space id.
     */
    @Override public final String nameOf(final int id) {
        return avutil.av_color_space_name(id).getString(Charset.forName("UTF-8"));
    }

    /**
     * Bit rate of a stream. A positive rate in the codec parameters is returned as is. Otherwise
     * the rate is estimated from the container rate, or from defVal divided by scale(AV_TIME_BASE)
     * when the container has none, minus the rates of all other streams; a container rate of
     * 5000000 with one other audio stream at 128000 leaves 4872000.
     */
    @Override public final long lookupLong(final int streamIdx, final long defVal) {
        long retVal = formatContext().streams(streamIdx).codecpar().bit_rate();
        // A negative defVal returns the stream's own rate even when it is not positive; the
        // recursive calls below pass -1 so they never estimate in turn.
        if (retVal > 0l || defVal < 0l) return retVal;

        if ((retVal = formatContext().bit_rate()) <= 0l) retVal = defVal / scale(avutil.AV_TIME_BASE);
        // Without a usable total there is no estimate, so 0 is returned.
        if (retVal <= 0l) return 0l;

        for (int i = 0, cnt = formatContext().nb_streams(); i < cnt; ++i) {
            if (i == streamIdx) continue;
            final long gotRate = lookupLong(i, -1);
            // Another video or audio stream without its own rate makes the remainder meaningless,
            // so the result is 0; rateless streams of other types are simply skipped.
            if (gotRate <= 0l) {
                if (getValueAt(i) == avutil.AVMEDIA_TYPE_VIDEO || getValueAt(i) == avutil.AVMEDIA_TYPE_AUDIO)
                    return 0l;
                continue;
            }
            retVal -= gotRate;
        }
        return retVal;
    }

    /**
     * Sample rate of an audio stream.
     */
    @Override public final int flagsOf(final int streamIdx) {
        return formatContext().streams(streamIdx).codecpar().sample_rate();
    }

    /**
     * Language tag from the stream metadata, or null.
     */
    @Override public final String descriptionOf(final int streamIdx) {
        return lookupName(streamIdx, "language");
    }

    /**
     * Tests whether a codec opens with placeholder settings. Returns the avcodec_open2 result,
     * negative on failure; -1204 when no context could be allocated; and 1, without opening, for
     * codecs that are neither video nor audio. data.first goes to SizedDescriptor.apply, and
     * data.fourth, when not -1, is the pixel format to use.
     */
    private static int probeCodecConfig(final AVCodec codec, final Quadruple data) {
        try( final AVCodecContext codecCtx = avcodec.avcodec_alloc_context3(codec); ) {
            if (codecCtx == null) return -1204; // context allocation failed

            // av_d2q(1.0, ...) gives 1/1, so the inverted time base is 1/1 as well.
            codecCtx.time_base(avutil.av_inv_q(avutil.av_d2q(1.0, 1001000)));
            codecCtx.codec_id(codec.id());
            codecCtx.codec_type(codec.type());
            switch (codec.type()) {
                case avutil.AVMEDIA_TYPE_VIDEO: {
                    // -1 is the AV_PIX_FMT_NONE value that applyOption stores when a hardware
                    // configuration names no pixel format; then the codec's first listed format is
                    // used, or format 0 if it lists none.
                    if ((Integer)data.fourth == -1) {
                        if (codec.pix_fmts() == null) codecCtx.pix_fmt(0);
                        else codecCtx.pix_fmt(codec.pix_fmts().get());
                    } else codecCtx.pix_fmt((Integer)data.fourth);
                    // A fixed 512x512 size serves only the open attempt.
                    codecCtx.width(512);
                    codecCtx.height(512);
                    try {
                        // Failures here are logged at level 6 and the open is still attempted.
                        SizedDescriptor.apply(codecCtx, (Integer)data.first, null, null, 0);
                    } catch (RuntimeException errInfo) {
                        BaseLogger.log((byte) 6, errInfo);
                    }
                    break;
                }
                case avutil.AVMEDIA_TYPE_AUDIO: {
                    // Audio uses the codec's first sample format and its first supported sample
                    // rate, or 8000 Hz when no rates are listed.
                    codecCtx.sample_fmt(codec.sample_fmts().get());
                    final IntPointer samplerates;
                    if ((samplerates = codec.supported_samplerates()) == null) codecCtx.sample_rate(8000);
                    else codecCtx.sample_rate(samplerates.get());
                    try {
                        SizedDescriptor.apply(null, 0, null, codecCtx, (Integer)data.first);
                    } catch (RuntimeException errInfo) {
                        BaseLogger.log((byte) 6, errInfo);
                    }
                    break;
                }
                default: avcodec.avcodec_free_context(codecCtx); return 1;
            }
            // An empty dictionary is passed as the options argument; the context is freed right
            // after, so only the return code is kept.
            final int openResult = avcodec.avcodec_open2(codecCtx, codec, new AVDictionary(null));
            avcodec.avcodec_free_context(codecCtx);
            return openResult;
        }
    }

    /**
     * Fills or refreshes options, a map from codec id to a Pair of (codec-id name, list of
     * Quadruple(codec name, long name, usable flag, hardware list)). Only encoders or only
     * decoders are taken, as encodingType selects, and when classType is not negative only codecs
     * of that media type.
     */
    @Override public final void applyOption(final boolean encodingType, final int classType, final ArrayMap options) {
        final Charset utf8 = Charset.forName("UTF-8");
        // Taken once before the loop: an empty map puts the whole walk in build mode even after
        // entries are added, while a non-empty map is only updated and never gains codecs.
        boolean noOption = options.isEmpty();

        // Native pointers created inside the scope are released when it closes.
        try( final PointerScope innerScopa = new PointerScope(); ) {
            final Pointer stupidTypeParam = new Pointer((Pointer)null);

            // av_codec_iterate advances the opaque state held by the pointer and returns null
            // after the last codec.
            for (AVCodec codec; (codec = avcodec.av_codec_iterate(stupidTypeParam)) != null; ) {
                if (classType >= 0 && codec.type() != classType) continue;
                if (encodingType ? avcodec.av_codec_is_encoder(codec) == 0 :
                    avcodec.av_codec_is_decoder(codec) == 0) continue;

                final int codecID = codec.id();
                final String
                idAsHeader = avcodec.avcodec_get_name(codecID).getString(utf8),
                name = codec.name().getString(utf8);
                Quadruple value;

                // group codecs together with same codec-id
                if (!noOption) {
                    // Finds the group and list position whose entry's first element equals the
                    // codec name; pot.x stays -1 when no entry matches.
                    final IntPoint pot = new IntPoint();
                    pot.x = -1; // not found
                    search:
                    for (int forI = 0, cnt = options.size(); forI < cnt; ++forI) {
                        final Chainable subList = (Chainable)((Pair)options.valueAt(forI)).second;
                        for (int forK = 0, subCnt = subList.size(); forK < subCnt; ++forK) {
                            if (name.equals(((Pair)subList.get(forK)).first)) {
                                pot.x = forI;
                                pot.y = forK;
                                break search;
                            }
                        }
                    }

                    // In update mode, codecs not already listed are skipped.
                    if (pot.x < 0) continue;

                    Pair superValue = (Pair)options.valueAt(pot.x);
                    // The group header is replaced by FFmpeg's name for the codec id when it
                    // differs.
                    if (!idAsHeader.equals(superValue.first)) {
                        superValue = new Pair(idAsHeader, superValue.second);
                        options.setValue(pot.x, superValue);
                    }
                    // A group keyed under another id is moved to the codec's own id; the Pair and
                    // its list are reused, so pot.y still points at the same entry.
                    if ((Integer)options.elementAt(pot.x) != codecID) {
                        options.removeAt(pot.x);
                        options.patch(codecID, superValue);
                    }
                    value = (Quadruple)((Chainable)superValue.second).get(pot.getY());
                } else {
                    Pair superValue;
                    Chainable subList;
                    // Codecs sharing a codec id share one group, created on first sight with an
                    // empty list.
                    if ((superValue = (Pair)options.lookup(codecID)) == null) {
                        subList = new ObjectList();
                        superValue = new Pair(idAsHeader, subList);
                        options.patch(codecID, superValue);
                    } else subList = (Chainable)superValue.second;
                    // New entries start with usable false and no hardware list; both are set
                    // below.
                    subList.add(value = new Quadruple(name, null, false, null));
                }
                // The long name is refreshed in both modes.
                value.second = codec.long_name().getString(utf8);
                // ----------------------------------------------------------------
                // try Method.HW_DEVICE_CTX
                final Chainable hwConfigList;
                // Only video codecs whose name contains an underscore get a hardware list; every
                // other codec is marked usable with fourth set to null.
                if (name.indexOf('_') < 0) hwConfigList = null;
                else if (codec.type() != avutil.AVMEDIA_TYPE_VIDEO) hwConfigList = null;
                else {
                    hwConfigList = new ObjectList(1);
                    // avcodec_get_hw_config returns null past the last index, which ends the loop;
                    // only configurations supporting the device-context method are kept.
                    for (int devIndex = 0;; ++devIndex) {
                        final AVCodecHWConfig hwConfig;
                        if ((hwConfig = avcodec.avcodec_get_hw_config(codec, devIndex)) == null) break;
                        if ((hwConfig.methods() & avcodec.AV_CODEC_HW_CONFIG_METHOD_HW_DEVICE_CTX) != 0) {
                            final String typeName = avutil.av_hwdevice_get_type_name(hwConfig.device_type()).getString();
                            final TextBuffer headerChars = new TextBuffer();
                            headerChars.appendString(avutil.av_hwdevice_get_type_name(hwConfig.device_type()).getString());
                            // The header joins device type, methods bitmask and pixel format name
                            // with commas, using * when the configuration has no pixel format; for
                            // example vaapi,1,vaapi.
                            headerChars.appendRepeated(',', 1).appendInt(hwConfig.methods()).appendRepeated(',', 1);
                            if (hwConfig.pix_fmt() == avutil.AV_PIX_FMT_NONE) headerChars.appendRepeated('*', 1);
                            else headerChars.appendString(avutil.av_get_pix_fmt_name(hwConfig.pix_fmt()).getString());
                            final String header = headerChars.toString();
                            hwConfigList.add(new Quadruple(devIndex, typeName, header, hwConfig.pix_fmt()));
                        }
                    }
                }
                // ----------------------------------------------------------------
                if (hwConfigList == null) { value.third = Boolean.TRUE; value.fourth = null; continue; }

                // A codec counts as usable with hardware when its list is non-empty and
                // probeCodecConfig opens it with the entry returned by peek().
                if (!hwConfigList.isEmpty() && probeCodecConfig(codec, (Quadruple)hwConfigList.peek()) >= 0) {
                    value.third = Boolean.TRUE;
                    value.fourth = hwConfigList;
                    continue;
                }
                // Otherwise it is marked unusable but keeps its list, which may be empty.
                value.third = Boolean.FALSE;
                value.fourth = hwConfigList;
            }
        }
    }
}
