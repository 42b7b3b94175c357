/*
 * Decodes the packets of one subtitle stream into payloads the caller can render. setLevel picks
 * the stream index before open; open then checks that the stream exists and is a subtitle stream,
 * opens its decoder and records the stream time base. Each configure call takes the next frame
 * from the superclass, decodes its packet and replaces the frame's subtitle with palette indices,
 * text or ASS bytes, leaving the bounds in region and the display time in duration. decodeInts and
 * decodeObject turn bitmap indices and their palette into ARGB pixels, and release frees the
 * decoder state.
 */
package lib;

import java.io.InputStream;
import java.nio.ByteBuffer;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVCodecParameters;
import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.avcodec.AVSubtitle;
import org.bytedeco.ffmpeg.avcodec.AVSubtitleRect;
import org.bytedeco.ffmpeg.avformat.AVStream;
import org.bytedeco.ffmpeg.avutil.AVRational;
import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.PointerPointer;

public final class FfmpegSubtitleReader extends FfmpegMediaInfo implements DecoderOptions
{
    /**
     * -1 means no stream is chosen, and open then stops after the superclass work; the index must
     * be set before open to take effect, and seekStream reports the same value.
     */
    private int streamIndex = -1; @Override public final void setLevel(final int streamIdx) {
        streamIndex = streamIdx;
    }
    @Override public final int getLevel() { return streamIndex; }
    @Override protected final int seekStream() { return streamIndex; }

    /**
     * Returns the decoder's subtitle header as a string, or null when it is two bytes or shorter.
     * The decoder's own character encoding wins over the charset argument, UTF-8 is used when
     * neither is set, and an unknown encoding is rethrown unchecked.
     */
    @Override public final String translate(String charset) {
        final int hdrSize = codecContext.subtitle_header_size();
        final byte[] buffer = hdrSize <= 2 ? null : new byte[hdrSize];
        if (buffer == null) return null;
    
        final BytePointer hdrData = codecContext.subtitle_header();
        hdrData.get(buffer); hdrData.close();
        final BytePointer charEnc;
        if ((charEnc = codecContext.sub_charenc()) != null) { charset = charEnc.getString(); charEnc.close(); }
        if (charset == null) { charset = "UTF-8"; }
        try {
            return new String(buffer, charset);
        } catch (final java.io.UnsupportedEncodingException errInfo) {
            throw sneakyThrow(errInfo);
        }
    }

    public FfmpegSubtitleReader(final String source) { super(source); }
    public FfmpegSubtitleReader(final InputStream source) { super(source); }

    /**
     * decodeStatus keeps the last FFmpeg return code; timeBaseDen starts at 1 so getPosition does
     * not divide by zero before open sets the real time base.
     */
    private int     decodeStatus = -1, subtitleType = 0, timeBaseNum, timeBaseDen = 1;
    /**
     * Display time of the last decoded cue in stream time-base units, 0 for a clear event.
     */
    private long    duration;
    /**
     * First character of the FFmpeg version string, read in open.
     */
    private char    versionInfo;

    private AVCodecContext  codecContext;
    private AVSubtitle      subtitle;

    private final IntRect   region = new IntRect();
    /**
     * Out parameter for avcodec_decode_subtitle2, nonzero when a subtitle was produced.
     */
    private final int[]     gotSubtitle = new int[1];
    /**
     * Zero-length payload handed out for a subtitle that clears the screen.
     */
    private final ByteBuffer emptyBuffer = ByteBuffer.allocate(0);

    @Override public final synchronized void open(final boolean async) {
        super.open(async);
        // Without a chosen stream only the container is opened.
        if (streamIndex < 0) return;
        if (streamIndex >= formatContext().nb_streams()) throw new IndexOutOfBoundsException(String.valueOf(streamIndex));

        versionInfo = (char)avutil.av_version_info().get();

        final AVStream stream = formatContext().streams(streamIndex);
        {
            final AVRational timeBase = stream.time_base();
            timeBaseNum = timeBase.num(); timeBaseDen = timeBase.den();
        }
        {
            final AVCodecParameters codecParameters;
            // Any stream type other than subtitle is rejected with its type number in the message.
            if ((codecParameters = stream.codecpar()).codec_type() != avutil.AVMEDIA_TYPE_SUBTITLE)
                throw new IllegalArgumentException(String.valueOf(codecParameters.codec_type()));
            final AVCodec subtitleDecoder = avcodec.avcodec_find_decoder(codecParameters.codec_id());
            codecContext = avcodec.avcodec_alloc_context3(subtitleDecoder);

            // Parameters are copied into the context before opening; a failure in either step
            // leaves a negative decodeStatus and raises FfmpegException.
            decodeStatus = avcodec.avcodec_parameters_to_context(codecContext, codecParameters);
            if (decodeStatus >= 0) {
                final PointerPointer dummyDict = new PointerPointer();
                decodeStatus = avcodec.avcodec_open2(codecContext, subtitleDecoder, dummyDict);
                dummyDict.releaseReference();
            }
            if (decodeStatus < 0) throw sneakyThrow(new FfmpegException("Subtitle decoder error " + decodeStatus + ": Could not open codec."));
            // Allocated once the decoder is open; close frees it.
            subtitle = new AVSubtitle();
            // pick the expected subtitle type (bitmap, text or ASS) from the codec id
            switch (subtitleDecoder.id()) {
                case 94208:
                case 94214: subtitleType = avcodec.SUBTITLE_BITMAP; break;
                case 94212:
                case 94230: subtitleType = avcodec.SUBTITLE_ASS; break;
                case 94216: subtitleType = avcodec.SUBTITLE_TEXT; break;
                // For any other codec id a non-empty header means ASS and otherwise bitmap;
                // configure overwrites this with the type of each decoded rectangle.
                default: if (codecContext.subtitle_header_size() > 0) subtitleType = avcodec.SUBTITLE_ASS;
                         else { codecContext.pix_fmt(); subtitleType = avcodec.SUBTITLE_BITMAP; } break;
            }
        }
    }
    /**
     * Superclass resources are released first; each native object is then freed and its field
     * nulled, so a repeated call skips them.
     */
    @Override public final synchronized void release() {
        super.release();
        if (subtitle != null) { avcodec.avsubtitle_free(subtitle); subtitle = null; }
        if (codecContext != null) { avcodec.avcodec_free_context(codecContext); codecContext = null; }
    }

    /**
     * Decoder width and height.
     */
    @Override public final int getMinSize() { return codecContext.width(); }
    @Override public final int getPadding() { return codecContext.height(); }
    /**
     * Returns subtitleType, the value set in open until configure decodes a rectangle.
     */
    @Override public final int getMaxSize() { return subtitleType; }
    /**
     * Display time in milliseconds: duration times 1000 times the time base, so 180000 units at
     * 1/90000 give 2000 ms.
     */
    @Override public final long getPosition() {
        return duration * 1000l * timeBaseNum / timeBaseDen;
    }
    /**
     * Returns the shared region itself, so the caller sees the bounds of each later decoded
     * bitmap.
     */
    @Override public final IntRect createReader() { return region; }

    /**
     * Expands palette indices to ARGB ints. src holds one index byte per pixel of region, with
     * rows stride bytes apart, and targetInfo is the palette from configure at four bytes per
     * color. Output rows start at row desIdentity of dest, destStride ints apart, shifted by
     * desOffset columns.
     */
    @Override public final int[] decodeInts(final ByteBuffer src, final Object targetInfo, final int[] dest,
                                            final int destStride, final int desOffset, final int desIdentity) {
        // configure sizes the buffer as linesize times height, so dividing by the height recovers
        // the source line size.
        final int palletSize = src.limit(), stride = palletSize / region.height;
        final byte[] pallet = (byte[])targetInfo;

        for (int row = 0, srcIndex = 0, destIndex = desIdentity * destStride;
            row < region.height; ++row, srcIndex += stride, destIndex += destStride) {
            for (int col = 0; col < region.width; ++col) {
                // each palette entry holds four bytes
                final int entry = (src.get(srcIndex + col) & 0xff) << 2;
                // Index 5 gives offset 20 and reads palette bytes 23, 22, 21 and 20; OR acts as
                // addition because the shift clears the low two bits.
                dest[destIndex + col + desOffset] = ArgbColorUtil.packArgbBytes(
                    pallet[entry | 3],
                    pallet[entry | 2],
                    pallet[entry | 1],
                    pallet[entry]
                );
            }
        }
        return dest;
    }

    /**
     * Fills the pixel array from dest.toPixels at dest's width and writes it back with fromArray
     * unless dest is animated.
     */
    @Override public final BitmapFactory decodeObject(final ByteBuffer src, final Object targetInfo, final BitmapFactory dest) {
        final int[] temp = dest.toPixels(null, false);
        decodeInts(src, targetInfo, temp, dest.width(), 0, 0);
        if (!dest.isAnimated()) { dest.fromArray(temp); }
        return dest;
    }

    @Override public final synchronized FrameBuffer configure(
            final boolean nextAnyMatchType, final boolean nextAnyMatchStream, final boolean condition,
            final boolean lengthLimit, final boolean cycle) {
        final FrameBuffer freezed;
        // Frames without a pending subtitle payload are returned untouched.
        if ((freezed = super.configure(nextAnyMatchType, nextAnyMatchStream, condition, lengthLimit, cycle)) == null || freezed.subtitle == null) return freezed;

        formatContext();
        final AVPacket packet = (AVPacket)freezed.extra;
        // Packets of other streams have their subtitle payload cleared.
        if (packet.stream_index() != streamIndex) { freezed.subtitle = null; return freezed; }
        gotSubtitle[0] = 0;
        // The previous cue's data is freed before the struct is reused for the next decode.
        avcodec.avsubtitle_free(subtitle);
        decodeStatus = avcodec.avcodec_decode_subtitle2(codecContext, subtitle, gotSubtitle, packet);
        // Errors are logged at level 6 with the code and the frame loses its payload; the same
        // happens when the packet completes no subtitle.
        if (decodeStatus < 0) {
            BaseLogger.log((byte) 6, this.getClass().getName(), decodeStatus); freezed.subtitle = null; return freezed;
        }
        if (gotSubtitle[0] == 0) { freezed.subtitle = null; return freezed; }

        // pts times 1000000 times the stream time base.
        freezed.timestamp = packet.pts() * 1000000l * timeBaseNum / timeBaseDen;
        // With no rectangles, format 0 yields the empty buffer and a zero duration, a clear; any
        // other format yields no payload.
        if (subtitle.num_rects() <= 0) {
            if (subtitle.format() == 0) { freezed.subtitle = emptyBuffer; freezed.extra = null; duration = 0; }
            else { freezed.subtitle = null; freezed.extra = null; }
            return freezed; }

        // Only the first rectangle is used.
        final AVSubtitleRect subRect = subtitle.rects(0);
        subtitleType = subRect.type();

        region.set(subRect.x(), subRect.y(), subRect.w(), subRect.h());
        switch (subtitleType) {
        case avcodec.SUBTITLE_BITMAP: {
            duration = packet.duration();
            // An unknown bitmap duration becomes Integer.MAX_VALUE units, so the cue stays until a
            // later one replaces it.
            if (duration == 0) duration = Integer.MAX_VALUE; // duration unknown
            final BytePointer srcData = subRect.data(0);
            // Index data is copied as linesize times height bytes, line padding included, which
            // decodeInts relies on; the palette takes four bytes per color.
            final byte[] dstBytes = new byte[subRect.linesize(0) * region.height];

            srcData.get(dstBytes);
        
            final BytePointer dstColorTable = subRect.data(1);
            final byte[] dstPic = new byte[(subRect.nb_colors() << 2)];

            dstColorTable.get(dstPic);

            freezed.subtitle = ByteBuffer.wrap(dstBytes);
            freezed.extra = dstPic;
        } break;
        // Text and ASS cues copy the rectangle's string bytes and carry no palette.
        case avcodec.SUBTITLE_TEXT: { duration = packet.duration();
            freezed.subtitle = ByteBuffer.wrap(subRect.text().getStringBytes());
            freezed.extra = null;
        } break;
        case avcodec.SUBTITLE_ASS: {
            duration = packet.duration();
            freezed.subtitle = ByteBuffer.wrap(subRect.ass().getStringBytes());
            freezed.extra = null;
        } break;
        // Unknown rectangle types give no payload and a zero duration.
        default: duration = 0; freezed.subtitle = null; freezed.extra = null; break;
        }
        subRect.close();
        return freezed;
    }

    /**
     * Throws a checked exception without declaring it; the cast to T is erased, and the
     * RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
     * treats the statement as ending the path.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
