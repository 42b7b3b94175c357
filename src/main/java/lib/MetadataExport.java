/*
 * Cuts the current stream into pieces between paired markers and inserts them as a new track
 * group. attach only shows two texts. attachWithParent reads the two marker lists, duplicates the
 * stream once per pair, places the pieces end to end and inserts the group at the stream's index.
 */
package lib;

public final class MetadataExport extends GraphBuilder {

    @Override final int getType() { return 10015; }

    @Override final void attach(Cell aCanvas, MessageController aStrategy, MediaStream aVisualizer) {
        Label hLabel = new TextLabel().setText(aStrategy.strings
                .getString(10016, null), true, true);
        aCanvas.add((Widget) hLabel, -1);
        hLabel = new TextLabel().setText(aStrategy.strings
                .getString(10909, null), true, true);
        aCanvas.add((Widget) hLabel, -1);
    }

    @Override final void attachWithParent(Cell aCanvas, MessageController aStrategy, MediaStream aVisualizer, Action aHandler) {
        final ScaleNumber aRanges = aStrategy.host.getTopPage().getVideoPanel().getDocument().getBottomLayer();
        IndexedList setEnd = aRanges.getLevel(-5452717),
            setStart = aRanges.getLevel(-13792021);

        // Both lists must hold entries; otherwise bundle text 10909 becomes the exception message.
        if ((setStart == null || setStart.isEmpty()) || (setEnd == null || setEnd.isEmpty())) {
            throw new UnsupportedOperationException(aStrategy.strings.getString(10909, null));
        }

        final ViewGroup aName = aStrategy.host.getTopPage().getStatusPanel().getTrack().getViewGroup();
        Chainable aContents = new ArrayVector();
        long mSize = 0;
        // Entries beyond the shorter list's length are ignored.
        final int v2Index = MathUtil.min(setEnd.size(), setStart.size());
        // one copy of the stream per marker pair, placed one after another
        for (int hItem = 0; hItem < v2Index; ++hItem) {
            final Environment hOtherTree = aVisualizer.duplicate();
            hOtherTree.clearTags();
            // mSize is the offset where the piece starts; pieces of length 3000 and 2000 put the
            // second at 3000.
            hOtherTree.setRange(mSize, ((Long) setEnd.get(hItem)).longValue(),
                                ((Long) setStart.get(hItem)).longValue(), false);
            aContents.add(hOtherTree);
            mSize += hOtherTree.getLength();
        }

        final int eType = aVisualizer.index;

        int iCount = 1;
        // The group starts from the entry that peek returns, and the loop then adds the entries
        // from index 1 on.
        final NodeGroup v2Entity = new NodeGroup(aName, aName.controller.strings,
                        (Environment)aContents.peek());
        for (int v2Count = aContents.size(); iCount < v2Count; ++iCount) {
            v2Entity.add((Environment)aContents.get(iCount), -1);
        }


		// The group goes in at the stream's own index, eType.
		aName.insertTrack(aName.controller.host.getTopPage().getStatusPanel().getTrack().getRuler().getBottomLayer(),
				aName.getLayer(), eType, v2Entity, true, false, aHandler);
        // The tracks below the new one have moved down: each label shows its index anew.
        for (int i = aName.childCount(); --i > eType;)
            aName.get(i).getView().updateLabel();
        aName.controller.host.getTopPage().getVideoPanel().trackViews.add(aName);
    }
}
