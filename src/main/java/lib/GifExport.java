/*
 * Builds the GIF export dialog and queues a GifEncoder2 job from it. attach lays out one radio
 * option, a separator and a grid whose rows are width, height, the gif type, frame rate and loop
 * count. attachWithParent reads the shared rows through ExportHelper.createParams and the last two
 * by position, so the child order and the row order must stay as attach builds them.
 */
package lib;

public final class GifExport extends GraphBuilder {

    @Override final int getType() { return 10003; }

    @Override final void attach(Cell aCanvas, MessageController aStrategy, MediaStream aVisualizer) {
        aCanvas.layout = new FlowLayout((byte)19);
        LocalizedResources targetBundle = aStrategy.strings;
        ObjectList fList = new ObjectList();
        // The end id 10902 is exclusive, so only option 10901 is added, which keeps the grid panel
        // at child index 2.
        ExportHelper.addFrameTrack(aCanvas, targetBundle, fList, 10901, 10902, -1);

        aCanvas.add(new Separator(1), -1);
        FocusContainer hContainer = new FocusContainer();
        aCanvas.add(hContainer, -1);
        GridLayout hLayout = new GridLayout();

        hContainer.layout = hLayout;

        // Width -1 with height 160 derives the width from the default size. With only gif offered
        // no quality row is added, so the frame rate lands on row 3.
        ExportHelper.writeOptionsFor(hContainer, targetBundle, aVisualizer, -1, 160, "gif");

        // frame rate row
        TextLabel hLabel;
        hLayout.addChild(0, hLabel = new TextLabel().setText(targetBundle.getString(6014, null), true, true));
        hContainer.add(hLabel, -1);

        hContainer.add(hLayout.setChild(1, hLayout.getRowCount() - 1,
                new TextField().setText(Integer.toString(4), true, true)), -1);

        // loop count row
        hLayout.addChild(0, hLabel = new TextLabel().setText(targetBundle.getString(10910, null), true, true));
        hContainer.add(hLabel, -1);

        hContainer.add(hLayout.setChild(1, hLayout.getRowCount() - 1,
                new TextField().setText(Integer.toString(0), true, true)
                        .setTooltip(targetBundle.getString(10911, null))), -1);
    }

    @Override final void attachWithParent(Cell aCanvas, MessageController aStrategy, MediaStream aVisualizer, Action aHandler) {
        String taskTitle = aStrategy.strings.getString(10003, null) +
                ' ' + aVisualizer.getFile().getName();
        JobQueue hQueue = aStrategy.screen.getTopPage().getAudioPanel().controlPanel;
        final Class taskClass = GifEncoder2.class;
        Object[] taskArgs = new Object[1];

        ExportParams hParams;
        CodecOptionsPage.checkStreamsPresent((hParams = ExportHelper.createParams(aCanvas, aStrategy, aVisualizer)).source, aStrategy.strings);
        GridLayout hLayout = (GridLayout) ((Cell) aCanvas.childAt(2)).layout;
        // createParams also reads this row through readIntAt, as an integer stored in quality.
        TextField rateField = (TextField) hLayout.getChild(1, 3);
        TextField loopField = (TextField) hLayout.getChild(1, 4);

        taskArgs[0] = new GifParams(hParams.source, hParams.range, ((MediaStream) (ArchiveItem) aVisualizer).languageCode,
                hParams.tag, hParams.taskType, hParams.quality, hParams.inputFile, hParams.outputFile, hParams.frameRate,
                ((Double) rateField.parseValue(Double.valueOf(0.0))).doubleValue(),
                ((Integer) loopField.parseValue(Integer.valueOf(0))).intValue());
        hQueue.submit(taskClass, taskTitle, taskArgs);
    }
}
