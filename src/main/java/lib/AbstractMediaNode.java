/*
 * Timeline node tied to a media file, with an index, a group state, a shared list of linked nodes
 * and a map of coloured marker positions. A node is built from explicit values, from a DataReader
 * in the order that writeTo writes, or by copying another node. linkToGroup joins the node to
 * another linkable node on the same file. The group number it gets appears in a label that is
 * built on first use and read by paintContent and the measure methods. Markers are drawn over the
 * content after the canvas state is restored.
 */
package lib;

import java.io.File;
import java.util.Map;

public abstract class AbstractMediaNode extends Action {

    /**
     * Returns settings itself when its type equals codec. Otherwise it scans settings.children
     * from the last element to the first and returns the first match found that way, so a later
     * child wins over an earlier one. With pattern set, a matching child that is not available is
     * passed over and the scan goes on. Returns null when there are no children or none match.
     */
    public static Environment findChild(Environment settings,
                                        int codec,
                                        boolean pattern) {
        if (settings.getType() == codec) {
            return settings;
        }
        if (settings.children == null) {
            return null;
        }
        Chainable nodes = settings.children;
        int i = nodes.size();
        while (--i >= 0) {
            Environment node = (Environment) nodes.get(i);
            if (node.getType() == codec) {
                if (pattern) {
                    if (node.isAvailable()) {
                        return node;
                    }
                } else {
                    return node;
                }
            }
        }
        return null;
    }

    private final File file;

    public int index;

    /**
     * Group number: 0 until linkToGroup assigns one, -1 when no partner was found and the node is
     * not a MediaStream, otherwise a ViewGroup.nextGroupId value shared by every node in the
     * group. It is printed at the start of the label.
     */
    public int state;

    /**
     * List shared by reference among the nodes of one group, so an add made through one node is
     * seen by all; null while the node is unlinked.
     */
    public Chainable children;

    /**
     * Maps a colour, as an Integer key, to a list of Long marker positions; written by writeTo and
     * drawn by drawMarkers.
     */
    private final ObjectMap tags = new ObjectMap();

    /**
     * Null until rebuildLabel first runs; getLabel2 and getDetail build it on demand.
     */
    private String label;

    /**
     * Second text line: the file name for 'a' and 'v' nodes, null for every other type.
     */
    private String detail;

    public AbstractMediaNode(File path, int index, int id, Chainable links) {
        // The node name is the type code as a one-character string, so type 'v' gives the name
        // "v".
        setName(Character.toString((char) getType()));
        this.file = path;
        this.index = index;
        this.state = id;
        this.children = links;
    }

    /**
     * Reads in the order writeTo writes: path string, index int, then tag pairs. State starts at 0
     * and children at null, so the node has to pass through linkToGroup again to rejoin a group.
     */
    public AbstractMediaNode(DataReader reader, Graph cache) {
        setName(Character.toString((char) getType()));
        File file = new File(reader.readString(-1));
        int index;
        // When the cache holds an equal File, the File stored at that position is reused, so nodes
        // read from the same path share one File object.
        if (cache != null &&
                (index = cache.indexOf(file)) >= 0) {
            file = (File) cache.valueAt(index);
        }
        this.file = file;
        this.index = reader.readInt();
        this.state = 0;
        this.children = null;
        reader.readPairs(tags, -1, -1);
    }

    /**
     * Copies file, index and every tag entry under the same colour key, but not the group: state
     * is 0 and children null. The name comes from the source node's type.
     */
    public AbstractMediaNode(Environment settings) {
        setName(Character.toString((char) settings.getType()));
        this.file = ((AbstractMediaNode) settings).file;
        this.index = ((AbstractMediaNode) settings).index;
        this.state = 0;
        this.children = null;
        for (Map.Entry pair : (Iterable<Map.Entry>) ((AbstractMediaNode) settings).tags.entrySet()) {
            tags.putPair((Integer) pair.getKey(), ((Chainable) pair.getValue()).addBoolean(true));
        }
    }

    public void linkToGroup(ViewGroup viewGroup) {
        if (state != 0) {
            return;
        }

        // A node that is not linkable keeps state 0 and joins no group.
        if (!((Environment) this).isLinkable()) {
            return;
        }
        // Scans every group and each of its nodes from the end, looking for another linkable node
        // with an equal file.
        int i = viewGroup.childCount();
        while (--i >= 0) {
            NodeGroup group = viewGroup.getGroup(i);
            ObjectList nodes = group.getNodes();
            int n = nodes.size();
            while (--n >= 0) {
                Environment node = (Environment) nodes.get(n);
                if (node != this &&
                        node.isLinkable() &&
                        node.getFile().equals(file)) {
                    // The partner is still unlinked, so a new group holding both nodes is started
                    // and both get the new number. The partner's label is rebuilt because it shows
                    // the state.
                    if (((AbstractMediaNode) node).state == 0) {
                        state = viewGroup.nextGroupId();
                        children = new ObjectList();
                        children.add((Environment) this).add(node);
                        ((AbstractMediaNode) node).state = state;
                        node.children = children;
                        node.rebuildLabel();
                    } else {
                        // The partner is already grouped, so this node adopts its number and
                        // appends itself to the shared list.
                        state = ((AbstractMediaNode) node).state;
                        children = node.children;
                        children.add((Environment) this);
                    }
                    // Rebuilt because the state shown in the label has changed.
                    rebuildLabel();
                    return;
                }
            }
        }
        // No partner was found. A MediaStream still gets a group of its own. Any other node gets
        // -1, which also makes later calls return at the first check.
        if (this instanceof MediaStream) {
            state = viewGroup.nextGroupId();
            children = new ObjectList();
            children.add((Environment) this);
        } else {
            state = -1;
        }
    }

    /**
     * Must stay in the same order that the DataReader constructor reads.
     */
    public void writeTo(DataWriter writer) {
        writer.writeString(file.getAbsolutePath());
        writer.writeInt(index);
        writer.writeObjectMap(tags);
    }

    @Override
    public boolean checkReady() {
        return true;
    }

    @Override
    public Style createStyle() {
        return super.createStyle().setMargin(0, 2, 0, 0, false).
                setPadding(2, 2, 2, 2, false).
                setBorderSizeAndColor(1, 0x123456);
    }

    public File getFile() {
        return file;
    }

    public abstract String getTitle();

    public abstract int getType();

    public abstract long getStart();

    protected abstract long getEnd();

    public abstract long getDuration();

    public abstract boolean isKeyFrame();

    public abstract boolean isEnabled();

    public abstract boolean isLocked();

    public abstract void handleCommand(int command, ExtraData data,
                                       Action source);

    @Override
    public void paintContent(Painter maker) {
        // The state saved here is restored before the markers are drawn, so the translate for the
        // detail line does not shift the markers.
        CanvasState state = maker.getState();
        maker.setFont(style.getFont());
        // The value from getColor is set back as the colour once the border is drawn.
        if (isActive()) {
            int color = maker.getColor();
            // An active node gets an outline drawn with a stroke two wider than the style border.
            maker.setColor(style.borderColor);
            maker.setStrokeWidth(style.borderSize + 2);
            maker.drawRect(0, 0, layoutBounds.width, layoutBounds.height);
            maker.setColor(color);
        }
        maker.moveTo(layoutBounds.width, layoutBounds.height);
        String label = getLabel2();
        maker.drawText(label, 0f, 0f);
        String detail = getDetail();
        if (detail != null) {
            // The detail line is drawn one step lower, by the amount maker.getHeight3() reports.
            maker.translate(0d, maker.getHeight3());
            maker.drawText(detail, 0f, 0f);
        }
        maker.restoreState(state);
        // Markers use buffer true, so their side strokes run from the top edge to mid-height
        // across the span from getStart to getEnd.
        drawMarkers(maker, true,
                layoutBounds.width, layoutBounds.height,
                getStart(), getEnd());
    }

    public void setIndex(int index, boolean reposition) {
        this.index = index;
    }

    public final String getLabel2() {
        if (label == null) {
            rebuildLabel();
        }
        return label;
    }

    private String getDetail() {
        // Checks label rather than detail because detail stays null after a rebuild for types
        // other than 'a' and 'v'; checking detail would rebuild on every call.
        if (label == null) {
            rebuildLabel();
        }
        return detail;
    }

    /**
     * The label is "[", the state, the type char, the stream index for MediaStream or PlainItem,
     * then "]", then "[title]" if there is a title. For 'a' and 'v' the duration follows and the
     * file name becomes the detail line. For other types the file name is appended inline, so
     * state -1, type 'i', no title and file x.png give "[-1i]x.png".
     */
    protected void rebuildLabel() {
        TextBuffer label = new TextBuffer(256);
        label.appendRepeated('[', 1).
                appendString(Integer.toString(state)).
                appendRepeated((char) getType(), 1);
        if (this instanceof MediaStream) {
            label.appendInt(((MediaStream) this).streamIndex);
        } else if (this instanceof PlainItem) {
            label.appendInt(((PlainItem) this).streamIndex);
        }
        label.appendRepeated(']', 1);
        String title = getTitle();
        if (title != null) {
            label.appendRepeated('[', 1).
                    appendString(title).
                    appendRepeated(']', 1);
        }
        if (getType() == 'a' ||
                getType() == 'v') {
            // The duration shown is getEnd minus getStart, not getDuration, and it is appended
            // right after the closing bracket.
            Conversions.formatDuration((int) (getEnd() - getStart()), ":", ".", label);
            this.label = label.toString();
            this.detail = getFile().getName();
        } else {
            label.appendString(getFile().getName());
            this.label = label.toString();
            this.detail = null;
        }
    }

    @Override
    public int measureWidth(Renderer graphics,
                            int ws, int hs, int maxWidth, int maxHeight) {
        // The result is graphics.getWidth() after the style font is selected.
        graphics.useFont(style.getFont());
        return graphics.getWidth();
    }

    @Override
    public int measureHeight(Renderer graphics, int ws, int hs,
                             int wm, int hm) {
        graphics.useFont(style.getFont());
        // The value is doubled when a detail line exists, matching the two text lines that
        // paintContent draws.
        String text = getDetail();
        if (text == null) {
            return graphics.getWidth();
        }
        return graphics.getWidth() << 1;
    }

    public void saveTo(ScaleNumber target) {
        target.saveValues(tags.reverse());
        relayout(this, null);
    }

    /** The timeline track that holds this node. */
    public final NodeGroup getTrack() {
        return (NodeGroup) parent;
    }

    /** The strings of the editor that shows this node. */
    public final LocalizedResources getOwner() {
        return getTrack().view.controller.strings;
    }

    public final void loadFrom(ScaleNumber target) {
        // Target fills the tag map in place; no relayout is requested here, unlike saveTo and
        // clearTags.
        target.loadValues(tags);
    }

    public final void clearTags() {
        tags.reverse();
        relayout(this, null);
    }

    protected final ObjectMap getTags() {
        return tags;
    }

    public boolean hasTags() {
        return !tags.isEmpty();
    }

    /**
     * Each tag key is a colour and its value a list of positions. A position is scaled from start
     * and end onto width. With buffer set, the side strokes run from the top edge to
     * mid-height; otherwise they run from mid-height to the bottom.
     */
    public final void drawMarkers(Painter maker, boolean buffer,
                                  int width, int height, long start, long end) {
        // Each colour key sets the paint colour before its positions are drawn; the positions of
        // one list are drawn from last to first.
        for (Map.Entry pair : (Iterable<Map.Entry>) tags.entrySet()) {
            Chainable markers = (Chainable) pair.getValue();
            maker.setColor((Integer) pair.getKey());
            int i = markers.size();
            while (--i >= 0) {
                long marker = (Long) markers.get(i);
                int x = (int) MathUtil.proportion(start, end, marker, width);
                if (buffer) {
                    // Each marker is a full-height line plus two short strokes one pixel to either
                    // side that meet it at mid-height. For x 50 and height 20 the strokes run from
                    // (49,0) and (51,0) to (50,10).
                    maker.drawLine(x - 1, 0, x, height / 2);
                    maker.drawLine(x, 0, x, height);
                    maker.drawLine(x + 1, 0, x, height / 2);
                } else {
                    // Mirrored form: the side strokes leave the line at mid-height and end one
                    // pixel to either side at the bottom edge.
                    maker.drawLine(x, height / 2, x - 1, height);
                    maker.drawLine(x, 0, x, height);
                    maker.drawLine(x, height / 2, x + 1, height);
                }
            }
        }
    }
}
