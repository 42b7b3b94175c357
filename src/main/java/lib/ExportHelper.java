/*
 * Builds the picture-export dialog and turns its widgets back into a queued job. attach lays out
 * radio options for the task type, a separator and a grid that writeOptions fills row by row with
 * width, height, picture type and, when jpg is offered, quality. readRegion, readStringAt and
 * readIntAt read those rows back at fixed offsets, so the row order must stay as written.
 * createParams gathers the rows and the marker positions into ExportParams, which attachWithParent
 * queues as an ExportTask.
 */
package lib;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public final class ExportHelper extends GraphBuilder {

	public static void writeOptions(Cell hPanel, LocalizedResources aBundle,
			IntSize defSize, int nWidth, int nHeight, String...possibleTypes) {
		// The default size must be known even when both dimensions are given; writeOptionsFor
		// leaves it at -1 when it finds no size, and then this throws.
		if (defSize.width < 0) throw new UnsupportedOperationException(Integer.toString(defSize.width));
		// a missing dimension is derived from the other one, both missing take the default size
		if (nWidth < 0) {
			if (nHeight < 0) {
				nWidth = defSize.width;
				nHeight = defSize.height;
			} else nWidth = defSize.setHeightKeepRatio(nHeight).width;
		} else if (nHeight < 0) {
			nHeight = defSize.setWidthKeepRatio(nWidth).height;
		} GridLayout hPlatform = (GridLayout)hPanel.layout;
		TextLabel curLabel = new TextLabel().setText(aBundle.getString(6003, null), true, true);
		hPlatform.addChild(0, curLabel); hPanel.add(curLabel, -1);
		hPanel.add(hPlatform.setChild(1, hPlatform.getRowCount() - 1,
						new TextField((byte)2, (byte)0).setText(Integer.toString(nWidth), true, true)), -1);
		curLabel = new TextLabel().setText(aBundle.getString(6004, null), true, true);
		hPlatform.addChild(0, curLabel); hPanel.add(curLabel, -1);
		hPanel.add(hPlatform.setChild(1, hPlatform.getRowCount() - 1,
						new TextField((byte)2, (byte)0).setText(Integer.toString(nHeight), true, true)), -1);
		if (possibleTypes != null) {
			curLabel = new TextLabel().setText(aBundle.getString(10912, null), true, true);
			hPlatform.addChild(0, curLabel); hPanel.add(curLabel, -1);
			hPanel.add(hPlatform.setChild(1, hPlatform.getRowCount() - 1,
							new BooleanListOption().addOption(possibleTypes)), -1);
			// The quality row, defaulting to 90, is added only when jpg is among the types, so
			// readIntAt finds it at row 3.
			if (ArrayUtils.indexOf(possibleTypes, possibleTypes.length, "jpg") >= 0) {
				curLabel = new TextLabel().setText(aBundle.getString(10907, null), true, true);
				hPlatform.addChild(0, curLabel); hPanel.add(curLabel, -1);
				hPanel.add(hPlatform.setChild(1, hPlatform.getRowCount() - 1,
								new TextField().setText(Integer.toString(90), true, true).setTooltip(
										aBundle.getString(10908, null))), -1);
			}
		}
	}

	static void writeOptionsFor(Cell hPanel, LocalizedResources aBundle,
			MediaStream mdIn, int nWidth, int nHeight, String...possibleTypes) {
		// -1 marks an unknown size, and it stays so unless one of the branches below finds one.
		IntSize defSize = new IntSize(-1, -1);
		if (mdIn != null) {
			if (mdIn.getCodecType() == 118) {
				defSize.setSize(((ArchiveItem)mdIn).width, ((ArchiveItem)mdIn).height);
			} else if (mdIn.getCodecType() == 105) {
				((PlainItem)(Object)mdIn).measure(defSize);
			} else {
				ArchiveItem item = (ArchiveItem)AbstractMediaNode.findChild(mdIn, 118, false);
				if (item != null) {
					defSize.setSize(item.width, item.height);
				}
			}
		} writeOptions(hPanel, aBundle, defSize, nWidth, nHeight, possibleTypes);
	}

	static IntSize readRegion(Cell hPanel, LocalizedResources aBundle, int pos, IntSize aRegion) {
		GridLayout gSuper = (GridLayout)hPanel.layout;
		// The width label's text identifies the size rows; any other text at row pos gives null,
		// and a field that does not parse gives the default 0.
		if (aBundle.getString(6003, null).equals(((Label)gSuper.getChild(0, pos)).getText())) {
			aRegion.setSize(((Integer)((TextField)gSuper.getChild(1, pos)).parseValue(Integer.valueOf(0))).intValue(),
							((Integer)((TextField)gSuper.getChild(1, pos + 1)).parseValue(Integer.valueOf(0))).intValue());
			return aRegion;
		} return null;
	}

	/**
	 * Rows sit at fixed offsets from the width row: the type widget at +2 here, and at +3 the
	 * integer for readIntAt, which is the jpg quality in this dialog and the frame rate field in
	 * GifExport's.
	 */
	static String readStringAt(Cell hPanel, int pos) {
		return ((Label)((GridLayout)hPanel.layout).getChild(1, pos + 2)).getText();
	}

	static int readIntAt(Cell hPanel, int pos) {
		return Integer.parseInt(((Label)((GridLayout)hPanel.layout).getChild(1, pos + 3)).getText());
	}

	static int normalizeId(int aMode)
	{
		// Moves the last four digits up two places, keeps the ten-thousands and adds 1;
		// normalizeId(10001) = 1*100 + 10000 + 1 = 10101, the first option id and the
		// single-picture type that createParams tests for.
		return (aMode % 10000) * 100 + aMode / 10000 * 10000 + 1;
	}

	static void addFrameTrack(Cell hMain, LocalizedResources aBundle, ObjectList aGroup,
						int stepRad, int eRate, int altStreams) {
		// without an end id the options run until the bundle has no more text
		while ((eRate < 0) ? aBundle.getString(stepRad, "").length() > 0 : (stepRad != eRate)) {
			// altStreams is an id to skip, and an end id is exclusive, so 10901 to 10902 yields
			// only option 10901. Each radio keeps its own id in data, which createParams reads as
			// the task type.
			if (stepRad != altStreams) {
				RadioBox hOption = new RadioBox();
				hOption.setText(aBundle.getString(stepRad, null), true, true);
				hOption.setGroup(aGroup);
				hOption.data = stepRad;
				hMain.add(hOption, -1);
			} ++stepRad;
		}
	}

	/**
	 * aMode of -1 or more both sets the reader's flag and becomes its stride; below -1 neither
	 * happens. A negative aPos skips the seek.
	 */
	static FrameReader openWriter(File aSource, IntSize aRegion, long aPos, int aMode, String aFormat) {
		FrameReader seekFrame = new FrameReader(aSource.getAbsolutePath(), aMode >= -1, aFormat, false, null);
		seekFrame.setLayout(512);
		if (aMode >= -1) {
			seekFrame.setStride(aMode);
		}
		if (aRegion != null) {
			seekFrame.setSize(aRegion.width, aRegion.height);
		} seekFrame.prepare();
		if (aPos >= 0) {
			seekFrame.seekMillis(aPos);
		}
		return seekFrame;
	}

	/**
	 * Produces baseName_[detail_]time.tag in the source file's directory; clip.mkv with detail A-0
	 * and tag png gives clip_A-0_, the formatted current time, then .png.
	 */
	public static String buildOutputName(File srcFile, String targetTag, final String itemDetail) {
		final TextBuffer aBuffer = new TextBuffer();

		aBuffer.appendString(PathUtils.getBaseName(srcFile.getName()));
		aBuffer.appendRepeated('_', 1);
		if (!CharScanner.isNullOrEmpty(itemDetail)) {
			aBuffer.appendString(itemDetail);
			aBuffer.appendRepeated('_', 1);
		}

		Conversions.formatDateTime(System.currentTimeMillis(), "", "_", "", Calendar.getInstance(Locale.ENGLISH), aBuffer);
		aBuffer.appendRepeated('.', 1);

		aBuffer.appendString(targetTag);

		return PathUtils.join(File.separatorChar, new String[]{srcFile.getParentFile().getAbsolutePath(), aBuffer.toString()});
	}

	@Override final int getType() { return 10001; }

	@Override final void attach(Cell aCanvas, MessageController aStrategy, MediaStream aVisualizer) {
		aCanvas.layout = new FlowLayout((byte)16);
		LocalizedResources targetBundle = aStrategy.strings;
		ObjectList fList = new ObjectList();
		addFrameTrack(aCanvas, targetBundle, fList, normalizeId(10001), -1, -1);
		aCanvas.add(new Separator(1), -1);
		FocusContainer hContainer = new FocusContainer();
		GridLayout hLayout = new GridLayout();
		hContainer.layout = hLayout;
		aCanvas.add(hContainer, -1);
		writeOptionsFor(hContainer, targetBundle, aVisualizer, -1, -1, "png", "jpg");
	}

	static ExportParams createParams(Cell hMain, MessageController aStrategy, MediaStream onStack) {
		final Cell hPanel = (Cell)hMain.childAt(hMain.childCount() - 1);
		IntSize aRegion = ExportHelper.readRegion(hPanel, aStrategy.strings, 0,
					new IntSize());
		File aFile = getOutputFile(hMain, 3);
		String aFormat = ExportHelper.readStringAt(hPanel, 0);
		RadioBox hOption = (RadioBox)hMain.childAt(0);
		int taskType = (Integer)((RadioBox)hOption.group.get(RadioBox.indexOfSelected(hOption))).data;
		int nSteps = ExportHelper.readIntAt(hPanel, 0);
		ObjectMap hSource = new ObjectMap();

		// a single picture takes the current position, the others take all markers
		if (10101 == taskType)
		{
			hSource.putPair(0, new ObjectList(1).append(
				Long.valueOf(aStrategy.host.getTopPage().getVideoPanel().getDocument().getBottomLayer().value)));
		} else {
			aStrategy.host.getTopPage().getVideoPanel().getDocument().getBottomLayer().saveValues(hSource);
			if (hSource.isEmpty()) throw new UnsupportedOperationException(aStrategy.strings.getString(10909, null));
		}

		ArchiveItem hItem = (ArchiveItem)onStack;
		// Arguments are positional: formatName gets the stream's languageCode, tag the chosen
		// picture type, quality the readIntAt value, inputFile the chosen output file, outputFile
		// the stream's own file and frameRate its streamIndex.
		return new ExportParams(hSource, aRegion, ((MediaStream)hItem).languageCode, aFormat, taskType, nSteps,
				aFile, hItem.getFile(), hItem.streamIndex);
	}

	@Override final void attachWithParent(Cell aCanvas, MessageController aStrategy, MediaStream aVisualizer, Action aHandler) {
		String taskTitle = aStrategy.strings.getString(10001, null) +
								' ' + aVisualizer.getFile().getName();
		// The params are built before submit, so a missing marker throws before anything is
		// queued.
		aStrategy.screen.getTopPage().getAudioPanel().controlPanel.submit(ExportTask.class, taskTitle,
												new Object[]{createParams(aCanvas, aStrategy, aVisualizer)});
	}
}
