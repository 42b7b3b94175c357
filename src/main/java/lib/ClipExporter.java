/*
 * Exports a timeline of clips to media files, one track index at a time. execute walks the indexes
 * from 0 to the highest one. For each index, renderSegment draws every matching visual clip onto a
 * canvas frame by frame and writes the frames out. Unless a direct pixel-format encoder is chosen,
 * renderAudioTrack then mixes the matching audio clips into the same temporary file, and the
 * temporary files are merged into outputPath and deleted. writeTo or readFrom must configure
 * header and tracks before execute runs. currentTime and totalDuration advance during rendering
 * and feed getType and getSortKey. The mixer hands mixed sample planes back through dispatch.
 */
package lib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

import org.bytedeco.ffmpeg.global.avformat;

public class ClipExporter extends Job2 implements Listener {
    /**
     * header.index and header.trackIndex serve as the output width and height. header.duration is
     * a frame count per second, so execute turns it into a millisecond step; header.title picks
     * the output path.
     */
    private EncoderSettings header;
    private Chainable tracks;
    private boolean lowQuality;
    /**
     * An ARGB value that fills the whole canvas before any clip is drawn on each frame. The
     * constructor default is opaque black.
     */
    private int backgroundColor;
    private Progress progress;
    /**
     * Timeline position in milliseconds of the frame being drawn. It is a double because the step
     * 1000 / duration is often fractional, for example 33.33 at 30 frames per second.
     */
    double currentTime;
    /**
     * Only ever raised with MathUtil.max across segments. The frame loop stops once currentTime
     * reaches it.
     */
    long totalDuration;
    /**
     * One buffer per mixer plane. renderAudioTrack sizes the array and dispatch re-wraps the
     * planes on every callback.
     */
    private FloatBuffer[] planeBuffers;
    private String outputPath;

    public ClipExporter() {
        super();
        backgroundColor = 0xFF000000;
        currentTime = 0;
        totalDuration = 0;
    }

    /**
     * Stores and serializes the job in a fixed layout that readFrom reads back in the same order:
     * header, track count, each track's state, the low-quality flag and the background colour. A
     * second call on a configured instance throws.
     */
    @Override
    public final void writeTo(DataWriter writer, Object... args) {
        if (header != null) {
            throw new UnsupportedOperationException();
        }
        // The arguments must arrive in the order EncoderSettings, track list, Boolean, Integer. A
        // wrong type fails the cast, and a null Boolean or Integer fails on unboxing.
        header = (EncoderSettings) args[0];
        tracks = (Chainable) args[1];
        lowQuality = (Boolean) args[2];
        backgroundColor = (Integer) args[3];
        header.writeTo(writer);
        // The count goes ahead of the entries so that readFrom can size its list before reading
        // them.
        writer.writeInt(tracks.size());
        int count = tracks.size();
        for (int i = 0; i < count; i++) {
            ((CacheEntry) tracks.get(i)).writeState(writer);
        }
        writer.writeBoolean(lowQuality);
        writer.writeInt(backgroundColor);
    }

    /**
     * Mirror of writeTo. It refuses to run once header is set, so an instance is configured only
     * once, by either path.
     */
    @Override
    public final void readFrom(DataReader reader) {
        if (header != null) {
            throw new UnsupportedOperationException();
        }
        header = new EncoderSettings();
        header.readFrom(reader);
        int count = reader.readInt();
        // The list is presized to the stored count, and each CacheEntry then rebuilds itself from
        // the stream.
        tracks = new ObjectList(count);
        for (int i = 0; i < count; i++) {
            tracks.add(new CacheEntry(reader));
        }
        lowQuality = reader.readBoolean();
        backgroundColor = reader.readInt();
    }

    @Override
    public final int getType() {
        // progress is created only inside execute, so any earlier call reports 0.
        if (progress == null) {
            return 0;
        }
        // currentTime is truncated to whole milliseconds before it is handed to progressPercent.
        return (int) progress.progressPercent((long) currentTime);
    }

    /**
     * Called by each audio track before it fills up to time ms: moves the progress on and tells
     * whether the job still runs.
     */
    final synchronized boolean updateAndCheckTiming(long time) {
        // The time only moves forward, so a caller reporting an earlier time cannot pull progress
        // back. The method is synchronized so that concurrent callers do not interleave the
        // compare and the assignment.
        if (time > currentTime) {
            currentTime = time;
        }
        // Returns the inherited alive flag, which lets the caller stop once the job is cancelled.
        return alive;
    }

    @Override
    public final int getSortKey() {
        // Guarding a zero elapsed value keeps the quotient from being formed over zero before
        // renderSegment or renderAudioTrack sets progress.elapsed.
        if (progress == null || progress.elapsed == 0) {
            return 0;
        }
        // This is the percentage of elapsed time reached. For example, currentTime 5000 against
        // elapsed 20000 gives 5000 * 100 / 20000 = 25.
        return (int) (((long) currentTime) * 100.0F / progress.elapsed);
    }

    @Override
    public final String getSummary() {
        return outputPath;
    }

    /**
     * Selects how the source coordinates are passed to drawImage. Case 1 exchanges the two x
     * values, case 2 exchanges the two y values and case 3 exchanges both. Any other value passes
     * them unchanged.
     */
    private static void drawWithOrientation(GraphicsCanvas surface, BitmapFactory texture, int orientation, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh) {
        switch (orientation) {
            case 1:
                surface.drawImage(texture, sw, sy, sx, sh, dx, dy, dw, dh);
                return;
            case 2:
                surface.drawImage(texture, sx, sh, sw, sy, dx, dy, dw, dh);
                return;
            case 3:
                surface.drawImage(texture, sw, sh, sx, sy, dx, dy, dw, dh);
                return;
            default:
                surface.drawImage(texture, sx, sy, sw, sh, dx, dy, dw, dh);
        }
    }

    /**
     * A zero angle skips both rotate calls. Otherwise the canvas turns by angle about (pivot,
     * pivot) and turns back by the same amount after the draw, so later draws on the shared canvas
     * are unaffected.
     */
    public static void drawRotated(GraphicsCanvas surface, BitmapFactory texture, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh, int angle, int pivot, int flip) {
        if (angle == 0) {
            drawWithOrientation(surface, texture, flip, sx, sy, sw, sh, dx, dy, dw, dh);
            return;
        }
        surface.rotate((double) angle, (double) pivot, (double) pivot);
        drawWithOrientation(surface, texture, flip, sx, sy, sw, sh, dx, dy, dw, dh);
        surface.rotate((double) -angle, (double) pivot, (double) pivot);
    }

    /**
     * The value named orientation goes to setHint, not to the flip logic. The scaling paths pass
     * 1, and the plain path passes the low nibble of the clip's flags.
     */
    private static void drawQuad(GraphicsCanvas surface, int orientation, BitmapFactory texture, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh, int angle, int pivot, int flip) {
        surface.setHint(orientation);
        drawRotated(surface, texture, sx, sy, sw, sh, dx, dy, dw, dh, angle, pivot, flip);
    }

    /**
     * state holds one clip's layout. Entries 0 to 3 are the source values, 4 to 7 the destination,
     * 8 and 9 the source width and height compared against the project size, 10 the angle, 12 the
     * pivot and 13 the flip. Effects may rewrite any of these before the draw.
     */
    private static void renderFrame(long time, long startTime, int[] state, int projWidth, int projHeight, ArrayVector localEffects, boolean updateEffects, ObjectList pendingEffects, ObjectList scratch, GraphicsCanvas surface, int flags, BitmapFactory sourceTexture) {
        // Rotation, pivot and flip are cleared on every call, so they hold only what this frame's
        // effects write.
        state[13] = 0;
        state[12] = 0;
        state[11] = 0;
        state[10] = 0;
        // Local effects may replace the texture with their result and run only when updateEffects
        // is set. Callers set it on the first draw of a newly decoded frame and pass null
        // otherwise.
        if (updateEffects) {
            int localCount = localEffects.size();
            for (int i = 0; i < localCount; i++) {
                Effect effect;
                if ((effect = (Effect) (localEffects.get(i))).isInTimeRange(time)) {
                    sourceTexture = effect.process(time, startTime, sourceTexture, state[0], state[1], state);
                }
            }
        }
        int pendingCount = pendingEffects.size();
        for (int i = 0; i < pendingCount; i++) {
            Effect effect;
            if ((effect = (Effect) (pendingEffects.get(i))).isInTimeRange(time)) {
                // Pending effects run on every draw, but their return value is dropped, so only
                // their changes to state take effect.
                effect.process(time, startTime, sourceTexture, state[0], state[1], state);
            }
        }

        // The high nibble of flags picks the scaling mode. A mode whose size test fails ends up in
        // the plain draw at the bottom.
        switch (flags & 0xF0) {
            case 0x30:
                // This mode upscales only when the source is smaller than the project in both
                // dimensions. When the test fails, control falls through into the 0x20 case.
                if (state[8] < projWidth && state[9] < projHeight) {
                    int sx = state[0], sy = state[1], sw = state[8], sh = state[9], dw = projWidth, dh = projHeight;
                    PixelSource source0 = sourceTexture;
                    BitmapFactory scaled;
                    if (dw <= sw && dh <= sh) {
                        scaled = ImageScaler.createScaled(source0, source0.getChannels(), false, 3, 33, sx, sy, sw, sh, dw, dh);
                    } else {
                        int[] pixels;
                        // If the source rectangle covers the whole texture, its pixels are read
                        // directly. Otherwise only the sw by sh region is copied out.
                        if (sx == 0 && sy == 0 && sw == source0.width() && sh == source0.height()) {
                            pixels = source0.toPixels(null, true);
                        } else {
                            pixels = new int[sw * sh];
                            source0.convert(pixels, 0, sw, sx, sy, sw, sh);
                        }
                        // The ratio decides between repeated doubling and a single doubling. For
                        // example, sw 100 and dw 350 give ceilDiv 4, which is above 2, so the
                        // image doubles 100 → 200 → 400 and is then downscaled to 350. With sw
                        // 200, ceilDiv is 2, so it doubles once to 400.
                        if (Math.max(LibUtils.ceilDiv(dh, sh), LibUtils.ceilDiv(dw, sw)) > 2) {
                            // double the size until the target is covered, then scale down to it
                            int w = sw;
                            int h = sh;
                            while (w < dw || h < dh) {
                                // Doubling both sides quadruples the pixel count, which is why the
                                // length is shifted left by 2.
                                int[] doubled = new int[pixels.length << 2];
                                ImageScaler.doubleSize(pixels, w, h, doubled);
                                w <<= 1;
                                h <<= 1;
                                pixels = doubled;
                            }
                            BitmapFactory enlarged = BitmapFactory.create(w, h, source0.getChannels(), true);
                            enlarged.fromArray(pixels);
                            scaled = ImageScaler.downscale(enlarged, w, h, dw, dh);
                        } else {
                            BitmapFactory enlarged = BitmapFactory.create(sw << 1, sh << 1, source0.getChannels(), true);
                            int[] doubled = enlarged.toPixels(null, false);
                            ImageScaler.doubleSize(pixels, sw, sh, doubled);
                            // fromArray copies the doubled pixels back only when isAnimated is
                            // false. The same test decides, in the frame loop, whether pixels are
                            // read back from pixelBuf.
                            if (!enlarged.isAnimated()) {
                                enlarged.fromArray(doubled);
                            }
                            scaled = ImageScaler.downscale(enlarged, enlarged.width(), enlarged.height(), dw, dh);
                        }
                    }
                    drawQuad(surface, 1, scaled, 0, 0, projWidth, projHeight, state[4], state[5], state[6], state[7], state[10], state[12], state[13]);
                    // The scaled image is a per-draw temporary and is released as soon as it has
                    // been drawn.
                    scaled.release();
                    return;
                }
            case 0x20:
                // This mode applies only when the source is larger than the project in both
                // dimensions. halve writes the region to draw into cropRect.
                if (state[8] > projWidth && state[9] > projHeight) {
                    IntRect cropRect = new IntRect();
                    BitmapFactory cropped = (BitmapFactory) ImageFilters.halve(sourceTexture, flags, state[0], state[1], state[8], state[9], projWidth, projHeight, cropRect);
                    int ltrbLeft = cropRect.x, ltrbTop = cropRect.getY(), ltrbRight = cropRect.getMaxX(), ltrbBottom = cropRect.getMaxY();
                    // The crop rectangle is handed over as left, top, right and bottom edges.
                    drawQuad(surface, 1, cropped, ltrbLeft, ltrbTop, ltrbRight, ltrbBottom, state[4], state[5], state[6], state[7], state[10], state[12], state[13]);
                    cropped.release();
                    return;
                }
                break;
            case 0xF0:
                // At exactly the project size no scaling is needed, and the stored source values
                // are drawn directly.
                if (state[8] == projWidth && state[9] == projHeight) {
                    drawQuad(surface, 1, sourceTexture, state[0], state[1], state[2], state[3], state[4], state[5], state[6], state[7], state[10], state[12], state[13]);
                    return;
                }
                int[] destPixels = sourceTexture.toPixels(null, true);
                // scratch holds the shader state, the target image and its pixels
                if (scratch.isEmpty()) {
                    // Slot 0 starts as null because scaleMipmapped receives the previous shader
                    // state and returns the next one, which is stored back into slot 0 every
                    // frame.
                    scratch.add((Object) null);
                    scratch.add(BitmapFactory.create(projWidth, projHeight, 256, true));
                    scratch.add(((BitmapFactory) scratch.get(1)).toPixels(null, false));
                }
                BitmapFactory flipped = (BitmapFactory) scratch.get(1);
                int[] temp = (int[]) scratch.get(2);
                // The cached target is rebuilt only when it is smaller than the project. A larger
                // one is reused, and only its top-left projWidth by projHeight area is drawn.
                if (flipped.width() < projWidth || flipped.height() < projHeight) {
                    flipped.release();
                    flipped = BitmapFactory.create(projWidth, projHeight, 256, true);
                    temp = flipped.toPixels(null, false);
                    scratch.set(1, flipped);
                    scratch.set(2, temp);
                }
                scratch.set(0, SpanShader.scaleMipmapped(true, (int[]) scratch.get(0), destPixels, sourceTexture.width(), state[0], state[1], state[8], state[9], temp, projWidth, projWidth, projHeight));
                if (!flipped.isAnimated()) {
                    flipped.fromArray(temp);
                }
                drawQuad(surface, 1, flipped, 0, 0, projWidth, projHeight, state[4], state[5], state[6], state[7], state[10], state[12], state[13]);
                return;
            default:
                break;
        }
        // This is the plain draw for modes 0x20 and 0xF0 when their size tests fail, and for any
        // unmatched mode. The low nibble of flags goes to setHint.
        drawQuad(surface, flags & 0xF, sourceTexture, state[0], state[1], state[2], state[3], state[4], state[5], state[6], state[7], state[10], state[12], state[13]);
    }

    /**
     * Reads frames until one of the wanted kind arrives, or returns when the stream is out of
     * frames. If any local effect in range at that frame's time reports needsUpdate, reading goes
     * on, so frames are skipped while such an effect asks for it.
     */
    private static void advanceDecoder(CachedPlayer player, ArrayVector localEffects, boolean hasBitmap, boolean hasOverlay, boolean hasMask) {
        boolean keepReading = true;
        while (keepReading) {
            ReaderHolder holder = player;
            player.readFrame(player.rewindable, holder.looping, !holder.hasFrame(), holder.hasFrame());
            if (player.hasNoFrame()) {
                return;
            }
            if (hasBitmap && player.currentFrame.video != null || hasOverlay && player.currentFrame.audio != null
                    || hasMask && player.currentFrame.subtitle != null) {
                keepReading = false;
                // The frame timestamp is divided by 1000 before it is compared with the effects'
                // time ranges.
                long timeMs = player.currentFrame.timestamp / 1000L;
                int count = localEffects.size();
                for (int i = 0; i < count; i++) {
                    if (((Effect) (localEffects.get(i))).isInTimeRange(timeMs)) {
                        Effect effect = (Effect) localEffects.get(i);
                        if (effect.needsUpdate(timeMs)) {
                            keepReading = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the clips from last to first. Each clip that has a player gets a read, a refresh and a
     * second read, which is the same step the render loop repeats when a frame falls due, so each
     * player starts with a frame already read.
     */
    private static void prepareClips(ObjectList tracks, int count) {
        int i = count;
        while (--i >= 0) {
            CacheEntry track;
            if ((track = (CacheEntry) (tracks.get(i))).player == null) {
                continue;
            }
            // The clip's codecType decides which stream kind advanceDecoder waits for: 118 video,
            // 97 audio and 115 subtitle.
            boolean hasBitmap = track.codecType == 118;
            boolean hasOverlay = track.codecType == 97;
            boolean hasMask = track.codecType == 115;
            advanceDecoder(track.player, ((Environment) (track)).effects, hasBitmap, hasOverlay, hasMask);
            track.player.refresh(hasBitmap, 256, hasOverlay);
            advanceDecoder(track.player, ((Environment) (track)).effects, hasBitmap, hasOverlay, hasMask);
        }
    }

    /**
     * roundUpward lets a frame count as due even when the timeline is slightly before it. For
     * example, a frame at 40 ms is due at a timeline time of 39.2, because 39.2 rounds up to 40.
     */
    private static boolean isDue(long tickIndex, double nextTime) {
        return tickIndex <= MathUtil.roundUpward(nextTime);
    }

    /**
     * Inserts rather than replaces. newTrack goes in front of the first entry whose type is
     * neither 115 nor 116, or at the end if there is none. The render loop draws from the last
     * index to the first, so [S1, V1, V2] plus S2 gives [S1, S2, V1, V2], drawn in the order V2,
     * V1, S2, S1.
     */
    private static void replaceVideoItems(ObjectList tracks, CacheEntry newTrack) {
        int count = tracks.size();
        for (int i = 0; i < count; i++) {
            CacheEntry track;
            if (((track = (CacheEntry) (tracks.get(i))).codecType != 115) && (track.codecType != 116)) {
                tracks.insert(i, newTrack);
                return;
            }
        }
        tracks.add(newTrack);
    }

    /**
     * Renders the visual clips whose index equals clipType into outputFile. It first opens or
     * loads every matching clip, recording the latest end time. It then steps the timeline one
     * frame at a time, drawing the clips and writing each frame until totalDuration. Throwables
     * are rethrown unchecked.
     */
    private boolean renderSegment(double frameRate, Chainable tracks, int clipType, String outputFile, ListMap metadataMap) {
        try {
            ObjectList activeClips = new ObjectList();

            int count = tracks.size();
            for (int i = 0; i < count; i++) {
                CacheEntry sc = (CacheEntry) (tracks.get(i));
                switch (sc.codecType) {
                    case 118: {
                        // Video clips are opened only for the index being rendered. Tracks for
                        // other indexes are left untouched until their own segment.
                        if (sc.index == clipType) {
                            CachedPlayer playerImpl = new CachedPlayer(sc.getFile().getAbsolutePath(), true, false);
                            sc.player = playerImpl;
                            playerImpl.setStride(sc.streamIndex);
                            // notifyStart and notifyEnd bracket prepare, which gives the entry a
                            // hook around the player setup.
                            sc.notifyStart(playerImpl);
                            playerImpl.prepare();
                            sc.notifyEnd(playerImpl);
                            ReaderHolder reader = playerImpl;
                            sc.layoutEntry(playerImpl, 118, reader.getWidth(), reader.getHeight());
                            activeClips.add(sc);
                            // Clips are compared and drawn on the timeline, starting from 0;
                            // totalDuration becomes the latest end of a matching clip.
                            long secs = (long) (sc.player.getFrameRate()) + 1L;
                            // Seeks slightly ahead of the range start, so that decoding begins
                            // before sourceStart and the frame loop skips forward to the exact
                            // frame. For example, a frame rate of 25 gives a margin of 26, so
                            // sourceStart 5000 seeks to 4974.
                            if (sc.sourceStart > secs) {
                                sc.player.seekMillis(sc.sourceStart - secs);
                            }
                            totalDuration = MathUtil.max(totalDuration, sc.getEndTime());
                        }
                        break;
                    }
                    case 116: {
                        // Every 116 track is loaded and tagged, whatever its index. Only a
                        // matching one is kept; any other is reset straight away.
                        SubtitleRenderer subtitles = ImageItem.load(sc.getFile());
                        sc.applyTags(subtitles);
                        if (sc.index == clipType) {
                            subtitles.setTiming(((Environment) (sc)).timestamp, sc.sourceStart - ((Environment) (sc)).timestamp);
                            sc.renderer = subtitles;
                            replaceVideoItems(activeClips, sc);
                            totalDuration = MathUtil.max(totalDuration, sc.getEndTime());
                            break;
                        }
                        subtitles.reset();
                        break;
                    }
                    case 115: {
                        AssRenderer assRenderer = new AssRenderer();
                        sc.applyTags(assRenderer);
                        if (sc.index == clipType) {
                            MediaDemuxer demuxer;
                            (demuxer = new MediaDemuxer()).open(sc.getFile().getAbsolutePath());
                            // The demuxer is used only for this probe and is closed at once.
                            // Whether a stream of that type exists decides the two opposite flags
                            // given to the subtitle player.
                            int streamIdx = demuxer.findStreamOfType(0);
                            avformat.avformat_close_input(demuxer.formatContext);
                            CachedPlayer subtitlePlayer = new CachedPlayer(sc.getFile().getAbsolutePath(), streamIdx >= 0, streamIdx < 0);
                            sc.player = subtitlePlayer;
                            subtitlePlayer.setFrameRate(sc.streamIndex);
                            sc.notifyStart(subtitlePlayer);
                            subtitlePlayer.prepare();
                            sc.notifyEnd(subtitlePlayer);
                            replaceVideoItems(activeClips, sc);
                            // Seeks 1000 ms before the range start, when there is room for it, so
                            // that cues beginning just before the range can still be read.
                            if (sc.sourceStart > 1000L) {
                                sc.player.seekMillis(sc.sourceStart - 1000L);
                            }
                            if (subtitlePlayer.input.getMaxSize() == 3 || subtitlePlayer.input.getMaxSize() == 2) {
                                assRenderer.loadScript(subtitlePlayer.input.translate("UTF-8"));
                            }
                            sc.renderer = assRenderer;
                            totalDuration = MathUtil.max(totalDuration, sc.getEndTime());
                        }
                        break;
                    }
                    case 97: {
                        if (sc.index == clipType) {
                            // A matching audio clip ends renderSegment at once with true, so no
                            // video frames are written for this index.
                            return true;
                        }
                        break;
                    }
                    case 105: {
                        if (sc.index == clipType) {
                            CacheEntry imgTrack = sc;
                            if (sc.codecType == 105) {
                                if (FileUtil.isImageFile(imgTrack.getFile())) {
                                    imgTrack.bitmap = FileUtil.loadImage(imgTrack.getFile().getAbsolutePath(), imgTrack.streamIndex);
                                } else {
                                    imgTrack.bitmap = BitmapFactory.fromFile(imgTrack.getFile());
                                }
                            }
                            BitmapFactory image = sc.bitmap;
                            sc.layoutEntry(null, 105, image.width(), image.height());
                            // If the layout picked only part of the image, the bitmap is cropped
                            // once to that part, and bounds is reset to cover the whole cropped
                            // image. This way each frame draws from the origin without cropping
                            // again.
                            if (sc.bounds[0] != 0 || sc.bounds[1] != 0 || sc.bounds[2] != sc.bitmap.width() || sc.bounds[3] != sc.bitmap.height()) {
                                sc.bitmap = ImageFilters.cropToRect(sc.bitmap, 256, sc.bounds[0], sc.bounds[1], sc.bounds[2], sc.bounds[3], true);
                                sc.bounds[0] = 0;
                                sc.bounds[1] = 0;
                                sc.bounds[2] = sc.bitmap.width();
                                sc.bounds[3] = sc.bitmap.height();
                            } else {
                                sc.bitmap = ScheduleRunner.toArgb(sc.bitmap);
                            }
                            activeClips.add(sc);
                            totalDuration = MathUtil.max(totalDuration, sc.getEndTime());
                        }
                        break;
                    }
                    default:
                        // An unknown codecType throws here, and the catch below passes it on
                        // unchanged.
                        throw new IllegalArgumentException(String.valueOf(sc.codecType));
                }
            }

            // With no matching visual clip, no output is opened. execute then drops the path if
            // renderAudioTrack does not create the file either.
            if (activeClips.isEmpty()) {
                return true;
            }

            progress.elapsed = totalDuration;
            count = activeClips.size();
            prepareClips(activeClips, count);
            BaseEncoder encoder;
            SizedDescriptor outputContext;
            BitmapFactory pixelBuf;
            ByteBuffer byteBuf;
            // If the title maps to no direct pixel format, frames go to a matroska output as raw
            // buffers. Otherwise an encoder writes straight to outputFile.
            if (LosslessRgbIndexedCodec.toPixelFormat(header.title) == null) {
                encoder = null;
                pixelBuf = BitmapFactory.create(header.index, header.trackIndex, 256, true);
                outputContext = SubtitleExtractTask.buildOutput(header, outputFile, "matroska", true, false);
                int j = count;
                while (--j >= 0) {
                    CacheEntry track1 = (CacheEntry) (activeClips.get(j));
                    if (track1.optionMap != null) {
                        // The clip options are collected into the shared metadataMap, which
                        // execute later passes to the merge. The plain tags go onto this segment's
                        // output.
                        ObjectMap.copyEntries(track1.optionMap, metadataMap);
                    }
                    if (track1.plainMap != null) {
                        outputContext.tags.merge(track1.plainMap);
                    }
                }
                outputContext.begin();
                // Four bytes per pixel. For example, 1920 × 1080 needs 8,294,400 bytes.
                byteBuf = ByteBuffer.allocate(pixelBuf.width() * pixelBuf.height() << 2);
            } else {
                outputContext = null;
                byteBuf = null;
                FileOutputStream stream = new FileOutputStream(outputFile);
                // The stream buffer holds at least one full frame, and never less than 1 MiB. For
                // example, 640 × 480 × 4 = 1,228,800 bytes, which is more than 1,048,576.
                BufferedOutputStream bStream = new BufferedOutputStream(stream, MathUtil.max(header.index * header.trackIndex << 2, 0x100000));
                pixelBuf = BitmapFactory.create(header.index, header.trackIndex, 256, true);
                encoder = CodecSupport.createEncoder(true, "v2pLFNA".equals(header.title), bStream, header.index, header.trackIndex, (float) (header.duration), header.startTime);
                // This is the expected frame count, plus one. For example, 10,000 ms at 25 frames
                // per second gives 10,000 × 25 / 1000 + 1 = 251.
                encoder.ensureCapacity((int) (progress.elapsed * header.duration / 1000.0D + 1.0));
            }
            GraphicsCanvas canvas = pixelBuf.getFormat();
            boolean direct = pixelBuf.isAnimated();
            int[] pixels = pixelBuf.toPixels(null, true);
            // currentTime still holds the end of the previous segment, so it is reset before this
            // segment's timeline starts.
            currentTime = 0.0;
            renderLoop:
            while (alive) {
                canvas.fillRect(backgroundColor, 0, 0, header.index, header.trackIndex);
                int j = count;
                while (true) {
                    // Once every clip has been drawn, from the last index to the first, the canvas
                    // is turned into one output frame.
                    if (--j < 0) {
                        if (!direct) {
                            pixelBuf.toPixels(pixels, true);
                        }
                        if (encoder == null) {
                            byteBuf.asIntBuffer().put(pixels);
                            byteBuf.position(0);
                            // currentTime is truncated to whole milliseconds first and then
                            // multiplied by 1000 for the output timestamp.
                            outputContext.setTimestamp((long) (currentTime) * 1000L);
                            outputContext.writeFrame(header.index, header.trackIndex, 32, 0, header.index, 25, new Buffer[]{byteBuf});
                        } else {
                            encoder.encode((long) (currentTime), pixels);
                        }
                        // frameRate is the millisecond step per frame. With totalDuration 1000 and
                        // a step of 40, frames go out at 0, 40, …, 960, which makes 25 frames.
                        currentTime += frameRate;
                        // The last frame is the one before totalDuration. A pause polls every 100
                        // and still ends when alive turns false.
                        if (currentTime < totalDuration) {
                            while (active && alive) {
                                Thread.sleep(100L);
                            }
                            continue renderLoop;
                        }
                        break;
                    }
                    CacheEntry track;
                    // Clips that have not started yet on the timeline are skipped for this frame.
                    if (((Environment) (track = (CacheEntry) (activeClips.get(j)))).start > currentTime) {
                        continue;
                    }
                    EncoderSettings settings = header;
                    double dMs = currentTime;
                    // offset maps source time to timeline time, so that timeline = source +
                    // offset. For example, a clip placed at 2000 with sourceStart 500 has offset
                    // 1500, so source frame 700 appears at 2200.
                    long offset = ((Environment) (track)).timestamp - track.sourceStart;
                    switch (track.codecType) {
                        case 105: {
                            double sinceStart = dMs - ((Environment) (track)).timestamp;
                            if (sinceStart >= track.sourceStart && sinceStart <= track.sourceEnd) {
                                // A negative indexValue marks an image that has not been drawn
                                // yet. Only that first draw runs the local effects; later frames
                                // pass only the pending items.
                                if (track.indexValue < 0) {
                                    track.indexValue = 0;
                                    renderFrame((long) (dMs), ((Environment) (track)).timestamp, track.bounds, track.width, track.height, ((Environment) (track)).effects, true, track.pendingItems, track.extraItems, canvas, track.codecId, track.bitmap);
                                    continue;
                                }
                                renderFrame((long) (dMs), ((Environment) (track)).timestamp, track.bounds, track.width, track.height, null, false, track.pendingItems, track.extraItems, canvas, track.codecId, track.bitmap);
                            }
                            continue;
                        }
                        case 115: {
                            while (track.player != null && alive) {
                                if (track.player.hasNoFrame()) {
                                    track.player.stop(false);
                                    track.player = null;
                                    break;
                                }
                                long timeMs = track.player.currentFrame.timestamp / 1000L;
                                // Subtitle frames before the range start are consumed without
                                // being drawn. Frames at or past sourceEnd end the clip for good.
                                if (timeMs < track.sourceStart) {
                                    track.player.refresh(false, 0, false);
                                    advanceDecoder(track.player, ((Environment) (track)).effects, false, false, true);
                                    continue;
                                }
                                if (timeMs >= track.sourceEnd) {
                                    track.player.stop(false);
                                    track.player = null;
                                    break;
                                }
                                // A cue already due is consumed and the next one read. The loop
                                // stops at the first cue still ahead, and that cue is drawn.
                                if (isDue(timeMs + offset, dMs)) {
                                    track.player.refresh(false, 0, false);
                                    advanceDecoder(track.player, ((Environment) (track)).effects, false, false, true);
                                    continue;
                                }
                                if (track.player.frameType == 1) {
                                    // A bitmap subtitle stays on screen while the timeline has not
                                    // passed its start plus lastTimestamp.
                                    if (dMs <= track.player.frameTime / 1000L + ((Environment) (track)).timestamp - track.sourceStart + track.player.lastTimestamp) {
                                        BitmapFactory subtitleImage = track.player.overlayBuffer;
                                        IntRect area = track.player.levelMeter;
                                        int imageWidth = subtitleImage.width();
                                        int imageHeight = subtitleImage.height();
                                        // The subtitle area is scaled from the subtitle image size
                                        // to the output size. For example, a 720-wide image on a
                                        // 1920-wide output gives scaleX 2.667, so area.x 100 lands
                                        // at 266.
                                        float scaleX = (float) (settings.index) / imageWidth;
                                        float scaleY = (float) (settings.trackIndex) / imageHeight;
                                        track.bounds[0] = 0;
                                        track.bounds[1] = 0;
                                        track.bounds[2] = area.width;
                                        track.bounds[3] = area.height;
                                        track.bounds[4] = (int) (area.x * scaleX);
                                        track.bounds[5] = (int) (area.getY() * scaleY);
                                        track.bounds[6] = (int) (area.getRight() * scaleX);
                                        track.bounds[7] = (int) (area.getBottom() * scaleY);
                                        track.bounds[8] = track.bounds[2];
                                        track.bounds[9] = track.bounds[3];
                                        // Rotation, pivot and flip are zeroed, so the subtitle is
                                        // drawn upright and unmirrored.
                                        track.bounds[10] = 0;
                                        track.bounds[11] = 0;
                                        track.bounds[12] = 0;
                                        track.bounds[13] = 0;
                                        renderFrame((long) (dMs), ((Environment) (track)).timestamp, track.bounds, track.bounds[6] - track.bounds[4], track.bounds[7] - track.bounds[5], null, false, track.pendingItems, track.extraItems, canvas, track.codecId, subtitleImage);
                                    }
                                    break;
                                }
                                AssRenderer assRenderer = (AssRenderer) (track.renderer);
                                // frameDirty makes setScript run once per cue. The cue start is
                                // the frame time mapped onto the timeline, and the renderer then
                                // draws it on every frame.
                                if (!track.player.frameDirty) {
                                    track.player.frameDirty = true;
                                    long cueStart = track.player.frameTime / 1000L + ((Environment) track).timestamp - track.sourceStart;
                                    assRenderer.setScript(track.player.subtitleText, cueStart, cueStart + track.player.lastTimestamp);
                                }
                                assRenderer.draw(canvas, (long) (dMs), settings.index, settings.trackIndex, 3, 35, settings.index, settings.trackIndex);
                                break;
                            }
                            continue;
                        }
                        case 116: {
                            track.renderer.draw(canvas, (long) (dMs), settings.index, settings.trackIndex, 3, 1, settings.index, settings.trackIndex);
                            continue;
                        }
                        case 118: {
                            while (track.player != null && alive) {
                                if (track.player.hasNoFrame()) {
                                    // When the stream runs out, a last frame that was never drawn
                                    // is drawn once at its own timeline time, with its effects,
                                    // before the player is stopped.
                                    if (!track.player.frameDirty) {
                                        renderFrame(track.player.frameTime / 1000L + offset, ((Environment) (track)).timestamp, track.bounds, track.width, track.height, ((Environment) (track)).effects, true, track.pendingItems, track.extraItems, canvas, track.codecId, track.player.frameBuffer);
                                    }
                                    track.player.stop(false);
                                    track.player = null;
                                    break;
                                }
                                double timeMsFloat = track.player.currentFrame.timestamp / 1000.0;
                                // Each compressor remaps the frame time in turn, so the range
                                // checks below use the remapped time.
                                if (track.hitTargets != null) {
                                    SoftKneeCompressor[] transformRanges;
                                    int length = (transformRanges = track.hitTargets).length;
                                    for (int k = 0; k < length; k++) {
                                        timeMsFloat = transformRanges[k].compress(timeMsFloat);
                                    }
                                }
                                if (timeMsFloat < track.sourceStart) {
                                    track.player.refresh(true, 256, false);
                                    advanceDecoder(track.player, ((Environment) (track)).effects, true, false, false);
                                    continue;
                                }
                                // The range's last frame stands until the clip's end on the timeline.
                                if (timeMsFloat >= track.sourceEnd && dMs >= track.sourceEnd + offset) {
                                    track.player.stop(false);
                                    track.player = null;
                                    break;
                                }
                                // Frames whose timeline time has been reached are consumed until
                                // the next one lies ahead, which keeps the video in step with the
                                // timeline clock.
                                if (timeMsFloat < track.sourceEnd && isDue(MathUtil.roundUpward(timeMsFloat + offset), dMs)) {
                                    track.player.refresh(true, 256, false);
                                    advanceDecoder(track.player, ((Environment) (track)).effects, true, false, false);
                                    continue;
                                }
                                // A frame already drawn once is redrawn without its local effects.
                                // A new frame is marked and drawn with them, so local effects run
                                // once per decoded frame.
                                if (track.player.frameDirty) {
                                    renderFrame((long) (dMs), ((Environment) (track)).timestamp, track.bounds, track.width, track.height, null, false, track.pendingItems, track.extraItems, canvas, track.codecId, track.player.frameBuffer);
                                    break;
                                }
                                track.player.frameDirty = true;
                                renderFrame((long) (dMs), ((Environment) (track)).timestamp, track.bounds, track.width, track.height, ((Environment) (track)).effects, true, track.pendingItems, track.extraItems, canvas, track.codecId, track.player.frameBuffer);
                                break;
                            }
                            continue;
                        }
                        default:
                            continue;
                    }
                }
                // The inner loop only breaks after the final frame, which ends the render loop.
                break;
            }

            // Every active clip's player, bitmap and renderer are released before the canvas, the
            // pixel buffer and the output are closed.
            for (int i = 0; i < count; i++) {
                CacheEntry sc = (CacheEntry) (activeClips.get(i));
                if (sc.player != null) {
                    sc.player.stop(false);
                }
                if (sc.bitmap != null) {
                    sc.bitmap.release();
                }
                if (sc.renderer != null) {
                    sc.renderer.reset();
                }
            }
            canvas.reset();
            pixelBuf.release();
            if (outputContext != null) {
                outputContext.close();
            }
            if (encoder != null) {
                encoder.close();
            }
            return true;
        } catch (Throwable fatal) {
            // sneakyThrow lets checked exceptions such as IOException or InterruptedException
            // leave a method that does not declare them.
            throw sneakyThrow(fatal);
        }
    }

    /**
     * Mixes the audio clips whose index equals clipType into outputFile. Each clip becomes a
     * ProgressTrack feeding one shared mixer, with weights normalized across all the clips. One
     * track runs on the calling thread and the rest run in a pool.
     */
    private boolean renderAudioTrack(Chainable tracks, int clipType, String outputFile, ListMap metadataMap) throws InterruptedException {
        ObjectList audioClips = new ObjectList();
        int total = tracks.size();
        for (int i = 0; i < total; i++) {
            CacheEntry track = (CacheEntry) tracks.get(i);
            if (track.index == clipType && track.codecType == 97) {
                audioClips.add(track);
            }
        }
        int count = audioClips.size();
        if (count == 0) {
            return true;
        }

        currentTime = 0;

        prepareClips(audioClips, count);
        WorkerPool threadPoolRef;
        if (count > 1) {
            // The pool has one worker fewer than there are clips, because the clip at position 0
            // runs on the calling thread.
            threadPoolRef = new WorkerPool(count - 1, getClass().getSimpleName(), -1, -1);
        } else {
            threadPoolRef = null;
        }
        WeightedBuffer mixer;
        if (lowQuality) {
            mixer = new WeightedBufferImpl(this.header.sampleRate, this.header.frameCount);
        } else {
            mixer = new WeightedBuffer(this.header.sampleRate, this.header.frameCount);
        }
        SizedDescriptor outputContext = SubtitleExtractTask.buildOutput(this.header, outputFile, "matroska", false, true);
        planeBuffers = new FloatBuffer[mixer.grid.length];
        // The mixer reports back through dispatch, with the Pair giving dispatch both the mixer
        // and the output to write to.
        mixer.setListener(this, new Pair(mixer, outputContext));
        float[] sums = new float[mixer.grid.length];
        int i = count;
        while (--i >= 0) {
            CacheEntry track = (CacheEntry) (audioClips.get(i));
            Chainable effects = ((Environment) (track)).effects;
            int c = effects.size();
            while (--c >= 0) {
                Effect effect;
                // Effects are sorted by type. A HistogramSerializer supplies the clip's weights,
                // and a deep copy of them becomes the clip's working grid. PlainFilter supplies
                // output tags and MapOptionSetting supplies metadata.
                if ((effect = (Effect) (effects.get(c))) instanceof HistogramSerializer) {
                    track.rowMap = ((HistogramSerializer) effect).histogram;
                    track.colMap = (IntObjectMap) DataUtil.deepCopy(track.rowMap);
                } else if (effect instanceof PlainFilter) {
                    track.plainMap = ((PlainFilter) effect).map;
                } else if (effect instanceof MapOptionSetting) {
                    track.optionMap = ((MapOptionSetting) effect).map;
                } else {
                    effect.isActiveFor(97);
                }
            }
            // sums collects every clip's weights per plane, so each clip's grid can then be
            // normalized against the total.
            WeightedBuffer.addInto(sums, track.rowMap);
            if (track.optionMap != null) {
                ObjectMap.copyEntries(track.optionMap, metadataMap);
            }
            if (track.plainMap != null) {
                outputContext.audioTags.merge(track.plainMap);
            }
        }

        outputContext.begin();
        ReaderHolder firstTask = null;
        ObjectList others = new ObjectList();
        int t = count;
        while (--t >= 0) {
            CacheEntry sc23 = (CacheEntry) (audioClips.get(t));
            IntObjectMap gridData = sc23.colMap;
            // A clip without a grid, meaning it had no HistogramSerializer effect, gets no task
            // and is not mixed.
            if (gridData == null) {
                continue;
            }
            WeightedBuffer.normalize(sc23.rowMap, gridData, sums);
            ProgressTrack task = new ProgressTrack(this, sc23.getFile().getAbsolutePath(), ((Environment) (sc23)).timestamp, sc23.sourceStart, sc23.getEnd(), t, ((Environment) (sc23)).effects, gridData);
            task.setVolume(header.frameCount);
            task.setPosition(sc23.streamIndex);
            sc23.notifyStart(task);
            task.prepare();
            task.attach(mixer, count);
            task.setStartTime(sc23.sourceStart);
            sc23.notifyEnd(task);
            int p2 = task.entries.size();
            while (--p2 >= 0) {
                // Effects that do not report themselves active for 97 are removed from the task
                // walking backwards, so removals do not shift the entries still to be checked.
                if (!((Effect) task.entries.get(p2)).isActiveFor(97)) {
                    task.entries.removeAt(p2);
                }
            }
            totalDuration = MathUtil.max(totalDuration, sc23.getDuration());
            if (t == 0) {
                firstTask = task;
            } else {
                others.add(task);
            }
        }
        // The clips start once each is owed to the mixer, so one that starts later waits for the
        // others instead of mixing silence ahead of them.
        for (int k = 0; k < others.size(); k++) {
            threadPoolRef.submit((ProgressTrack) others.get(k), true);
        }

        progress.elapsed = totalDuration;
        // The clip at position 0 runs here after the others have been submitted. The method then
        // polls every 10 ms until the mixer reports allNegative, and only after that ends the
        // output.
        firstTask.run2();
        while (!mixer.allNegative()) {
            Thread.sleep(10L);
        }
        outputContext.end();
        return true;
    }

    @Override
    public final boolean execute(LocalizedResources context) throws IOException, InterruptedException {
        // Converts frames per second into milliseconds per frame. For example, a duration of 25
        // gives 40.0.
        double frameRate = 1000.0 / header.duration;
        outputPath = ExportHelper.buildOutputName(header.tempFile, header.title, null);
        int maxTrackIndex = 0;
        int count = tracks.size();
        while (--count >= 0) {
            maxTrackIndex = MathUtil.max(maxTrackIndex, ((CacheEntry) tracks.get(count)).index);
        }
        // progress is sized for every track index from 0 to the highest one found.
        progress = new Progress(maxTrackIndex + 1);
        // With a direct pixel format, each index is written to its own final numbered file and no
        // merge follows. Otherwise each index gets a temporary file, and the files are merged and
        // deleted afterwards.
        boolean requiresSequentialRender = LosslessRgbIndexedCodec.toPixelFormat(header.title) != null;
        ListMap metadata = new ListMap();
        Chainable tempOutputs = new ObjectList();
        try {
            count = 0;
            while (count <= maxTrackIndex) {
                if (requiresSequentialRender) {
                    tempOutputs.add(ExportHelper.buildOutputName(header.tempFile, header.title, Integer.toString(count)));
                } else {
                    tempOutputs.add(SubtitleExtractTask.createTempPath(header.tempFile));
                }
                renderSegment(frameRate, tracks, count, (String) tempOutputs.getLast(), metadata);
                if (!requiresSequentialRender) {
                    renderAudioTrack(tracks, count, (String) tempOutputs.getLast(), metadata);
                    // If neither pass wrote the temporary file, its path is dropped so that the
                    // merge sees only files that exist.
                    if (!new File((String) tempOutputs.getLast()).exists()) {
                        tempOutputs.pollLast();
                    }
                }
                // Cancellation returns early. The finally block still deletes any temporary files
                // already made.
                if (!alive) {
                    return true;
                }
                progress.reset();
                count++;
            }
            if (requiresSequentialRender) {
                return true;
            }
            String[] inputPaths = (String[]) tempOutputs.toArray(new String[tempOutputs.size()]);
            Remuxer composer = new Remuxer();
            int[] negativeMap = new int[tempOutputs.size()];
            boolean[] allTrue = new boolean[tempOutputs.size()];
            Arrays.fill(allTrue, true);
            // Every temporary file is passed to the merge with a zero entry in the int array and
            // true in the boolean array. A negative return code becomes an IOException carrying
            // that code.
            int rc = composer.mergeFiles(inputPaths, negativeMap, allTrue, outputPath, header.title, metadata);
            if (rc < 0) {
                throw new IOException(String.valueOf(rc));
            }
            return true;
        } finally {
            // Runs whether the merge succeeded, failed or was cancelled, so temporary files never
            // outlive the job.
            if (!requiresSequentialRender) {
                int j = tempOutputs.size();
                while (--j >= 0) {
                    new File((String) tempOutputs.get(j)).delete();
                }
            }
        }
    }

    @Override
    public final void dispatch(int eventCode, Object data1, Object data2) {
        // eventCode is not used. data1 carries one float array per plane, and data2 is the Pair
        // registered in renderAudioTrack.
        float[][] planes = (float[][]) data1;
        Pair h = (Pair) data2;
        int i = planeBuffers.length;
        while (--i >= 0) {
            // FloatBuffer.wrap shares the plane arrays rather than copying them, and writeSamples
            // receives columns() samples for each of the grid.length planes.
            planeBuffers[i] = FloatBuffer.wrap(planes[i]);
        }
        ((SizedDescriptor) (h.second)).writeSamples(((WeightedBuffer) (h.first)).columns(), ((WeightedBuffer) (h.first)).grid.length, planeBuffers);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
