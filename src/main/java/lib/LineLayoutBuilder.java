/*
 * Lays out one dialogue text as a grid of LayoutNode runs and draws it. drawLine splits the text
 * at \N or \n into line ranges, then buildBlocks turns each line into runs split at {...} override
 * blocks, linking runs on a line through parent and right and lines through prev and below. The
 * node it returns is aligned, drawn and released. A run whose style gains a position is unlinked
 * from the grid and keeps its neighbour only in next.
 */
package lib;

final class LineLayoutBuilder {
    /**
     * Returns the node handed on from the last line; each later line starts from that node's style
     * with the position cleared.
     */
    private static LayoutNode buildBlocks(FontResolver fontResolver, Painter painter, Graph graph, SubtitleStyle defaultStyle,
                                        TextBuffer buf, IntPairList rangeList,
                                        float scaleX, float scaleY, String fontPath, int fontStyle, int fontSize) {
        LayoutNode result = null;
        int rangeCount = rangeList.size;
        int i = 0;

        while (i < rangeCount) {
            int segStart = rangeList.firsts[i];
            int segEnd = rangeList.seconds[i];

            var current = new LayoutNode();

            if (result == null) {
                current.style.copyFrom(defaultStyle);
            } else {
                LayoutNode run = result;
                LayoutNode created = current;

                if (run != null) {
                    LayoutNode next = created.parent;
                    created.style.copyFrom(run.style);
                    created.style.position = null;
                    created.prev = run;

                    // every run of the previous line points to the new one
                    while (run != null) {
                        run.below = created;
                        run = run.parent;
                    }
                }
            }

            int pos = segStart;

            int openBrace;
            while ((openBrace = buf.indexOfChar(pos, segEnd, '{')) >= 0) {
                // Text before the brace is laid out in the current run, and a new run inheriting
                // its style follows to the right, so each override block starts a fresh run.
                if (openBrace > pos) {
                    current.layout(fontResolver, painter, buf, pos, pos + (openBrace - pos), fontPath,
                            fontStyle, fontSize, scaleX, scaleY);

                    var newRun = new LayoutNode();
                    LayoutNode previous = current;
                    LayoutNode parent = newRun.prev;
                    newRun.style.copyFrom(previous.style);
                    newRun.style.position = null;
                    newRun.parent = previous;
                    previous.right = newRun;

                    current = newRun;
                }

                int closeBrace = buf.indexOfChar(openBrace, segEnd, '}');
                // Without a closing brace the scan stops and the rest of the line, brace included,
                // is laid out as plain text.
                if (closeBrace < 0) break;

                // Overrides start at the first backslash; block text before it is skipped.
                int backslash = buf.indexOfChar(openBrace, closeBrace, '\\');
                if (backslash >= 0) {
                    int overridePos = backslash + 1;
                    int overrideEnd = closeBrace;

                    for (;;) {
                        int next;

                        // a \t(...) override may contain backslashes inside its parentheses
                        boolean isTPattern = buf.buffer[overridePos] == 't';
                        if (isTPattern) {
                            int closeParen = buf.indexOfChar(overridePos, overrideEnd, ')');
                            // A \t with no closing parenthesis ends the block without parsing that
                            // override.
                            if (closeParen < 0) break;
                            next = buf.indexOfChar(closeParen, overrideEnd, '\\');
                        } else {
                            next = buf.indexOfChar(overridePos, overrideEnd, '\\');
                        }

                        // The last override runs to the closing brace; e.g. {\b1\i1} parses b1,
                        // then i1.
                        if (next < 0) {
                            current.style.parseOverride(graph, buf, overridePos, overrideEnd, scaleX, scaleY);

                            // A positioned run is unlinked from its left neighbour, or if first on
                            // its line from the line above, and that neighbour is kept in next
                            // instead.
                            if (current.style.position != null) {
                                LayoutNode run = current;
                                if (run.parent == null) {
                                    if (run.prev != null) {
                                        run.next = run.prev;
                                        run.prev.below = null;
                                        run.prev = null;
                                    }
                                } else {
                                    current.next = current.parent;
                                    current.parent.right = null;
                                    current.parent = null;
                                }
                            }
                            break;
                        }

                        current.style.parseOverride(graph, buf, overridePos, next, scaleX, scaleY);
                        overridePos = next + 1;
                    }
                }

                pos = closeBrace + 1;
            }

            current.layout(fontResolver, painter, buf, pos, segEnd, fontPath, fontStyle, fontSize, scaleX, scaleY);

            LayoutNode last = current;
            LayoutNode chosen;

            // A zero secondary colour hands on the node in next if set, else detaches the final
            // run and hands on its left neighbour; otherwise the final run itself is handed on.
            int secondaryColor = last.style.secondaryColor;
            if (secondaryColor == 0) {
                if (last.next != null) {
                    chosen = last.next;
                } else if (last.parent != null) {
                    last.parent.right = null;
                    chosen = last.parent;
                    last.parent = null;
                } else {
                    chosen = last;
                }
            } else {
                chosen = last;
            }

            if (chosen != null) {
                result = chosen;
            }

            i++;
        }

        return result;
    }

    /**
     * Fills rangeList with the ranges of [start, end) split at \N or \n, skipping other escapes
     * two characters at a time; e.g. "a\Nb\hc" gives "a" and "b\hc". Earlier contents are
     * discarded and at least one range is always added.
     */
    private static void splitOnLineBreaks(TextBuffer buf, int start, int end, IntPairList rangeList) {
        rangeList.size = 0;
        int segStart = start;

        while (true) {
            int backslash = buf.indexOfChar(segStart, end, '\\');
            if (backslash < 0) break;

            int next = backslash + 1;
            char ch = buf.buffer[next];

            if (ch != 'N' && ch != 'n') {
                segStart = backslash + 1 + 1;
                continue;
            }

            rangeList.add(start, backslash);
            start = next + 1;
            segStart = start;
        }

        rangeList.add(start, end);
    }

    static void drawLine(FontResolver fontResolver, Painter painter, Graph graph, SubtitleStyle defaultStyle,
                         TextBuffer buf, int start, int end, IntPairList rangeList,
                         int width, int height, float scaleX, float scaleY, String fontPath, int fontStyle, int fontSize) {
        // The caller's rangeList is reused, so any field ranges it held must be read before this
        // call.
        splitOnLineBreaks(buf, start, end, rangeList);

        LayoutNode q = buildBlocks(fontResolver, painter, graph, defaultStyle, buf, rangeList,
                scaleX, scaleY, fontPath, fontStyle, fontSize);
        if (q == null) return;

        q.align(width, height);
        q.draw(fontResolver, painter, buf, fontPath, fontStyle, fontSize, scaleX, scaleY);
        q.release();
    }
}
