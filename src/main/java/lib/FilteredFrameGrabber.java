/*
 * Sends decoded frames through an FFmpeg filter graph built from comma-joined video and audio
 * filter chains. Each add or clear call edits a chain and, while playing, closes the current graph
 * and builds a new one. prepare records the pixel and sample formats and builds the first graph.
 * grabFrame pushes each frame through the graph and returns the filtered result, and the size and
 * format getters report the graph's output while the matching filter is active. Seeking drains the
 * graph of frames buffered before the seek.
 */
package lib;

import java.io.InputStream;

import org.bytedeco.ffmpeg.global.avutil;

public class FilteredFrameGrabber extends ReaderHolder {
    /**
     * Stays -1 until prepare copies a value in; its name is appended to the video chain as the
     * pix_fmts of a format filter.
     */
    private int videoPixelFormat;
    /**
     * Stays -1 until prepare copies a value in; its name is appended to the audio chain as the
     * sample_fmts of an aformat filter.
     */
    private int audioSampleFormat;
    /**
     * Set by rebuildFilterGraph from whether the video chain is non-empty; selects whether
     * getWidth, getHeight and getPosition read from filterGraph.
     */
    private boolean videoFilterActive;
    /**
     * Set by rebuildFilterGraph from whether the audio chain is non-empty; selects whether
     * getFrameTotal, getLimit and getBufferSize read from filterGraph.
     */
    private boolean audioFilterActive;
    private TextBuffer videoFilters;
    private TextBuffer audioFilters;
    /**
     * Null until first built and after each close; rebuildFilterGraph builds a graph only while
     * this is null.
     */
    private FilterGraph filterGraph;

    protected FilteredFrameGrabber(String resPath, InputStream source, boolean reverse, String options, boolean loop, String extra) {
        super(resPath, source, reverse, options, 25, loop, extra);
        this.videoPixelFormat = -1;
        this.audioSampleFormat = -1;
        this.videoFilters = new TextBuffer();
        this.audioFilters = new TextBuffer();
        this.videoFilterActive = false;
        this.audioFilterActive = false;
    }

    public final void addVideoFilter(String... filter) {
        // Recreated here because clearVideoFilter leaves the buffer null.
        if (this.videoFilters == null) {
            this.videoFilters = new TextBuffer();
        }

        // A comma separates the chains added by separate calls.
        if (!this.videoFilters.isEmpty()) {
            this.videoFilters.appendRepeated(',', 1);
        }

        this.videoFilters.appendAll(filter);
        // Has no effect before playback; while playing, the graph is rebuilt with the longer
        // chain.
        this.updateFilterGraph();
    }

    public final void clearVideoFilter() {
        // Setting null rather than emptying the buffer makes rebuildFilterGraph treat the video
        // chain as inactive.
        this.videoFilters = null;
        this.updateFilterGraph();
    }

    public final void addAudioFilter(String... filter) {
        if (this.audioFilters == null) {
            this.audioFilters = new TextBuffer();
        }

        if (!this.audioFilters.isEmpty()) {
            this.audioFilters.appendRepeated(',', 1);
        }

        this.audioFilters.appendAll((String[]) filter);
        this.updateFilterGraph();
    }

    public final void clearAudioFilter() {
        this.audioFilters = null;
        this.updateFilterGraph();
    }

    /**
     * Builds a graph only when none exists and playback has started. Each chain ends in a format
     * filter that pins the output to the prepared pixel or sample format. The graph is sized from
     * the superclass getters, not this class's overrides, so it sees the unfiltered input. The
     * active flags are updated whenever the two early returns are passed, so clearing both chains
     * turns filtering off.
     */
    private void rebuildFilterGraph() {
        if (this.filterGraph != null) {
            return;
        }
        if (!this.playing) {
           return;
        }

        boolean vfa = this.videoFilters != null && !this.videoFilters.isEmpty();
        boolean afa = this.audioFilters != null && !this.audioFilters.isEmpty();
        if (vfa || afa) {
            // Example: the chain "hflip" becomes "hflip,format=pix_fmts=" followed by the name
            // av_get_pix_fmt_name gives for videoPixelFormat.
            String vfs = vfa ? this.videoFilters.toString().concat(",format=pix_fmts=").concat(avutil.av_get_pix_fmt_name(this.videoPixelFormat).getString()) : null;
            String afs = afa ? this.audioFilters.toString().concat(",aformat=sample_fmts=").concat(avutil.av_get_sample_fmt_name(this.audioSampleFormat).getString()) : null;
            this.filterGraph = new FilterGraph(vfs, afs, super.getWidth(), super.getHeight(), super.getFrameTotal());
            this.filterGraph.setPixelFormat(this.videoPixelFormat);
            this.filterGraph.setSampleFormat(this.audioSampleFormat);
            this.filterGraph.setBufferSize(super.getBufferSize());
            this.filterGraph.configure();
        }

        this.audioFilterActive = afa;
        this.videoFilterActive = vfa;
    }

    /**
     * Runs after each filter edit; before playback it does nothing, which leaves prepare to build
     * the first graph. The old graph is closed and nulled first because rebuildFilterGraph returns
     * early while one exists.
     */
    private void updateFilterGraph() {
        if (!this.playing) {
            return;
        }

        if (this.filterGraph != null) {
            this.filterGraph.close();
            this.filterGraph = null;
        }

        this.rebuildFilterGraph();
    }

    @Override
    protected void advance(long microseconds, boolean bl) {
        super.advance(microseconds, bl);
        if (this.videoFilterActive || this.audioFilterActive) {
            // drop frames still buffered in the filter graph
            while (this.filterGraph.pull() != null) ;
        }
    }

    /**
     * While a video filter is active, resizing is done by a scale filter appended to the video
     * chain instead of by the superclass. A size equal to the current output returns without
     * touching the graph. Each call with a different size appends another scale filter after the
     * existing ones.
     */
    @Override
    public void setSize(int width, int height) {
        if (this.videoFilterActive) {
            if (this.getWidth() == width && this.getHeight() == height) {
                return;
            }

            // The graph is closed and nulled here so that the update inside addVideoFilter builds
            // a fresh one.
            this.filterGraph.close();
            this.filterGraph = null;
            String flags;
            // The input's stride setting picks the scaler: 2, 4, 16 and 32 map to named
            // algorithms, and any other value maps to fast_bilinear.
            switch (super.input.getStride()) {
                case 2:
                    flags = "bilinear";
                    break;
                case 4:
                    flags = "bicubic";
                    break;
                case 16:
                    flags = "neighbor";
                    break;
                case 32:
                    flags = "area";
                    break;
                default:
                    flags = "fast_bilinear";
                    break;
            }

            // For stride 4 and a size of 640x360, the parts form scale=flags=bicubic:w=640:h=360.
            this.addVideoFilter("scale=", "flags=", flags, ":w=", Integer.toString(width), ":h=", Integer.toString(height));
        } else {
            super.setSize(width, height);
        }
    }

    /**
     * Each format stays -1 when its flag is false. super.getPosition and super.getLimit are called
     * explicitly so the unfiltered values are recorded.
     */
    @Override
    public void prepare() {
        super.prepare();
        if (super.looping) {
            this.videoPixelFormat = super.getPosition();
        }

        if (super.rewindable) {
            this.audioSampleFormat = super.getLimit();
        }

        this.rebuildFilterGraph();
    }

    /**
     * While video filtering is on, width, height and position describe the graph's output rather
     * than the input.
     */
    @Override
    public final int getWidth() {
        return this.videoFilterActive ? this.filterGraph.getWidth() : super.getWidth();
    }

    @Override
    public final int getHeight() {
        return this.videoFilterActive ? this.filterGraph.getHeight() : super.getHeight();
    }

    @Override
    public final int getPosition() {
        return this.videoFilterActive ? this.filterGraph.getPosition() : super.getPosition();
    }

    /**
     * The audio-side counterparts follow audioFilterActive in the same way.
     */
    @Override
    public final int getFrameTotal() {
        return this.audioFilterActive ? this.filterGraph.getFrameTotal() : super.getFrameTotal();
    }

    @Override
    public final int getLimit() {
        return this.audioFilterActive ? this.filterGraph.getLimit() : super.getLimit();
    }

    @Override
    public final int getBufferSize() {
        return this.audioFilterActive ? this.filterGraph.getBufferSize() : super.getBufferSize();
    }

    @Override
    protected FrameBuffer grabFrame(DecoderOptions frameSource, boolean decode, boolean keyframesOnly, boolean rewind, boolean advanceContext, boolean storeUnfiltered) {
        FrameBuffer frame;
        if ((frame = super.grabFrame(frameSource, decode, keyframesOnly, rewind, advanceContext, storeUnfiltered)) == null) {
            return null;
        } else {
            // A frame goes through the graph only when it carries the kind of data whose filter is
            // active; any other frame is returned unchanged.
            if ((this.videoFilterActive && frame.video != null) || (this.audioFilterActive && frame.audio != null)) {
                try {
                    this.filterGraph.filter(frame, this.videoPixelFormat);
                    FrameBuffer filteredFrame;
                    // When the graph has no output yet, the original frame is returned with its
                    // video and audio cleared instead of null, so null still means only that the
                    // superclass had no frame.
                    if ((filteredFrame = this.filterGraph.pull()) == null) {
                        frame.video = null;
                        frame.audio = null;
                    } else {
                        // The graph's frame replaces the returned object, so the source frame's
                        // timestamp is carried over onto it.
                        filteredFrame.timestamp = frame.timestamp;
                        frame = filteredFrame;
                    }
                } catch (Exception e) {
                    // an unfiltered frame would not match the graph's reported output
                    throw new RuntimeException(e);
                }
            }

            return frame;
        }
    }
}
