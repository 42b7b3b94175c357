/*
 * Builds a grid dialog for a thumbnail-sheet export, formats a text report on a media stream's
 * properties, and turns the filled dialog into a ThumbnailJob. attach lays out labelled controls
 * row by row, and attachWithParent reads them back by the same row indexes, so the two must stay
 * in step. writeFileInfo appends a size and duration line, optional metadata and one line per
 * recognised stream to a caller's TextBuffer. ThumbnailJob calls it for the header text drawn on
 * the sheet, and writeProperties is its helper for printing key and value maps.
 */
package lib;

import java.util.Map;

public final class MediaInfoTask extends GraphBuilder {
	@Override
	final int getType() { return 10005; }
	
	@Override
	final void attach(Cell paramNode, MessageController paramMessageController, MediaStream paramMediaStream) {
		// Each label is appended as a new row in column 0, and setChild(1, getRowCount() - 1, ...)
		// puts its control in column 1 of that same row; every control is also added to the node.
		// The rows attachWithParent reads are: 0 columns, 1 rows, 2 spacing, 3 margin, 4 to 6 the
		// three check boxes, 7 font, 8 font size, 9 offsetX and 10 textColor, with separators at
		// 11. Inserting a row shifts every later index.
		GridLayout l = new GridLayout();
		paramNode.layout = l;
		LocalizedResources f = paramMessageController.strings;
		TextLabel l2 = new TextLabel().setText(f.getString(10501, null), true, true);
		l.addChild(0, l2);
		paramNode.add(l2, -1);
		paramNode.add(l.setChild(1, l.getRowCount() - 1, new TextField().setText("3", true, true)), -1);
		l2 = new TextLabel().setText(f.getString(10502, null), true, true);
		l.addChild(0, l2);
		paramNode.add(l2, -1);
		paramNode.add(l.setChild(1, l.getRowCount() - 1, new TextField().setText("6", true, true)), -1);
		l2 = new TextLabel().setText(f.getString(10507, null), true, true);
		l.addChild(0, l2);
		paramNode.add(l2, -1);
		paramNode.add(l.setChild(1, l.getRowCount() - 1, new TextField().setText("10", true, true)), -1);
		l2 = new TextLabel().setText(f.getString(10508, null), true, true);
		l.addChild(0, l2);
		paramNode.add(l2, -1);
		paramNode.add(l.setChild(1, l.getRowCount() - 1, new TextField().setText("10", true, true)), -1);
		l2 = new TextLabel().setText(f.getString(10503, null), true, true);
		l.addChild(0, l2);
		paramNode.add(l2, -1);
		paramNode.add(l.setChild(1, l.getRowCount() - 1, new CheckBox().withChecked(true).setText(f.getString(10504, null), true, true)), -1);
		// addChild(1, ...) with no label starts a row holding only a column 1 check box. This one
		// becomes row 5 and the next becomes row 6, the only box created unchecked.
		TextLabel l4 = new CheckBox().withChecked(true).setText(f.getString(10505, null), true, true);
		l.addChild(1, l4);
		paramNode.add(l4, -1);
		l4 = new CheckBox().setText(f.getString(10506, null), true, true);
		l.addChild(1, l4);
		paramNode.add(l4, -1);
		l2 = new TextLabel().setText(f.getString(10001012, null), true, true);
		l.addChild(0, l2);
		paramNode.add(l2, -1);
		// The font list comes from Loader2's default names, with Monospaced preselected.
		paramNode.add(l.setChild(1, l.getRowCount() - 1, new TextSelect().addItems(Loader2.loadDefault().getNames()).selectItem("Monospaced").setTooltip(f.getString(10001023, null))), -1);
		l2 = new TextLabel().setText(f.getString(10001014, null), true, true);
		l.addChild(0, l2);
		paramNode.add(l2, -1);
		paramNode.add(l.setChild(1, l.getRowCount() - 1, new TextField().setText("16", true, true)), -1);
		l2 = new TextLabel().setText(f.getString(2003, null), true, true);
		l.addChild(0, l2);
		paramNode.add(l2, -1);
		paramNode.add(l.setChild(1, l.getRowCount() - 1, new ColorPicker(-1)), -1);
		l2 = new TextLabel().setText(f.getString(10509, null), true, true);
		l.addChild(0, l2);
		paramNode.add(l2, -1);
		paramNode.add(l.setChild(1, l.getRowCount() - 1, new ColorPicker(-16777216)), -1);
		Separator l3 = new Separator(1);
		l.addChild(0, l3);
		paramNode.add(l3, -1);
		paramNode.add(l.setChild(1, l.getRowCount() - 1, new Separator(1)), -1);
		// ExportHelper adds its own output controls after the separator row, given 960, 0 and the
		// png and jpg choices. attachWithParent reads the output settings back through
		// ExportHelper at index 12.
		ExportHelper.writeOptionsFor(paramNode, f, paramMediaStream, 960, 0, new String[]{"png", "jpg"});
		// Disables the column 1 control of row 13, a row that only exists once writeOptionsFor has
		// added its controls.
		l.getChild(1, 13).setEnabled(false, false, false);
	}
	
	/**
	 * Appends each map entry as a space, key, '=', value and newline, e.g. " title=Intro\n". Keys
	 * and values are cast to String, so any other type throws ClassCastException, and an empty map
	 * appends nothing.
	 */
	private static void writeProperties(ObjectMap paramObjectMap, TextBuffer paramDynamicBuffer) {
		for (Map.Entry entry : (Iterable<Map.Entry>) paramObjectMap.entrySet()) {
			paramDynamicBuffer.appendRepeated(' ', 1);
			paramDynamicBuffer.appendString((String)entry.getKey());
			paramDynamicBuffer.appendRepeated('=', 1);
			paramDynamicBuffer.appendString((String)entry.getValue());
			paramDynamicBuffer.appendRepeated('\n', 1);
		}
	}
	
	/**
	 * Appends the report to paramDynamicBuffer and returns that same buffer. A non-null
	 * paramString becomes the first line. paramBoolean1 adds the size part, paramBoolean3 the
	 * metadata blocks and paramBoolean2 the per-stream lines. paramBoolean4 adds the summary of
	 * type 3 entries, but only inside paramBoolean2, and paramBoolean5 puts a blank line before
	 * each stream block.
	 */
	public static TextBuffer writeFileInfo(CodecOptions paramMediaOptions, LocalizedResources paramLocalizedResources, long paramLong1, long paramLong2, boolean paramBoolean1, String paramString, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, boolean paramBoolean5, TextBuffer paramDynamicBuffer) {
		if (paramString != null) {
			paramDynamicBuffer.appendString(paramString);
			paramDynamicBuffer.appendString(System.lineSeparator());
		}
		// The size part ends with a space instead of a line break, so the duration follows on the
		// same line.
		if (paramBoolean1) {
			paramDynamicBuffer.appendString(paramLocalizedResources.getString(6029, null)).appendString(": ");
			paramDynamicBuffer.appendString(Conversions.formatScaled(paramLong2, 100, 1024));
			paramDynamicBuffer.appendRepeated('B', 1);
			paramDynamicBuffer.appendRepeated(' ', 1);
		}
		paramDynamicBuffer.appendString(paramLocalizedResources.getString(6030, null)).appendString(": ");
		Conversions.formatDuration(paramLong1, ":", null, paramDynamicBuffer);
		paramDynamicBuffer.appendString(System.lineSeparator());
		// One map serves the file-level properties and, through m.reverse(), each stream's
		// properties in turn.
		ObjectMap m = new ObjectMap();
		if (paramBoolean3) {
			paramDynamicBuffer.appendString(paramLocalizedResources.getString(6031, null)).appendString(": ").appendString(System.lineSeparator());
		 	paramMediaOptions.filter(m);
			writeProperties(m, paramDynamicBuffer);
		}
		if (paramBoolean2) {
			IntSize dim = new IntSize();
			ObjectList l = new ObjectList();
			// Walks streams 0 to getIndex() - 1 and dispatches on getValueAt. Types 0 and 1 each
			// write a descriptive line, type 3 only collects its description for the summary, and
			// any other value is skipped.
			for (int i = 0, ll = paramMediaOptions.getIndex(); i < ll; i++) {
				switch (paramMediaOptions.getValueAt(i)) {
					case 0:
						if (paramBoolean5) paramDynamicBuffer.appendString(System.lineSeparator());
				 		paramDynamicBuffer.appendString(paramLocalizedResources.getString(6032, null)).appendString(": ");
						paramDynamicBuffer.appendString(paramMediaOptions.labelOf(paramMediaOptions.sizeOf(i)));
						long b;
						// The bit-rate part, suffixed b, is written only when lookupLong returns a
						// positive value, so zero or negative results leave it out.
						if ((b = paramMediaOptions.lookupLong(i, paramLong2)) > 0) {
							paramDynamicBuffer.appendRepeated(' ', 1).appendString(paramLocalizedResources.getString(6033, null)).appendString(": ");
							paramDynamicBuffer.appendString(Conversions.formatScaled(b, 100, 1000));
							paramDynamicBuffer.appendRepeated('b', 1);
						}
						paramDynamicBuffer.appendRepeated(' ', 1).appendString(paramLocalizedResources.getString(6029, null)).appendString(": ");
						// intersectWith fills dim, and the part reads width x height @ scaleOf(i)
						// rounded by MathUtil.roundUpward and cast to int.
						paramMediaOptions.intersectWith(dim, i);
						paramDynamicBuffer.appendInt(dim.width);
						paramDynamicBuffer.appendRepeated('x', 1);
						paramDynamicBuffer.appendInt(dim.height);
						paramDynamicBuffer.appendRepeated('@', 1);
						paramDynamicBuffer.appendInt((int)MathUtil.roundUpward(paramMediaOptions.scaleOf(i)));
						paramDynamicBuffer.appendRepeated(' ', 1).appendString(paramLocalizedResources.getString(6034, null)).appendString(": ");
						paramDynamicBuffer.appendString(paramMediaOptions.formatKey(paramMediaOptions.mapIndex(i)));
						// The @name suffix is added only when lengthOf(i) is not 2.
						if (paramMediaOptions.lengthOf(i) != 2) {
							paramDynamicBuffer.appendRepeated('@', 1).appendString(paramMediaOptions.nameOf(paramMediaOptions.lengthOf(i)));
						}
						paramDynamicBuffer.appendString(System.lineSeparator());
						if (paramBoolean3) {
							paramDynamicBuffer.appendString(paramLocalizedResources.getString(6031, null)).appendString(": ").appendString(System.lineSeparator());
							paramMediaOptions.createFrame(i, m.reverse());
							writeProperties(m, paramDynamicBuffer);
						}
						break;
					case 1:
						if (paramBoolean5) paramDynamicBuffer.appendString(System.lineSeparator());
				 		paramDynamicBuffer.appendString(paramLocalizedResources.getString(6035, null)).appendString(": ");
						paramDynamicBuffer.appendString(paramMediaOptions.labelOf(paramMediaOptions.sizeOf(i)));
						if ((b = paramMediaOptions.lookupLong(i, paramLong2)) > 0) {
							paramDynamicBuffer.appendRepeated(' ', 1).appendString(paramLocalizedResources.getString(6033, null)).appendString(": ");
							paramDynamicBuffer.appendString(Conversions.formatScaled(b, 100, 1000));
							paramDynamicBuffer.appendRepeated('b', 1);
						}
						String s;
						// The language part is written unless the description is null or empty
						// according to CharScanner.isNullOrEmpty, or is the literal und.
						if (!CharScanner.isNullOrEmpty(s = paramMediaOptions.descriptionOf(i)) && !"und".equals(s)) {
							paramDynamicBuffer.appendRepeated(' ', 1).appendString(paramLocalizedResources.getString(6036, null)).appendString(": ");
							paramDynamicBuffer.appendString(s);
						}
						paramDynamicBuffer.appendRepeated(' ', 1).appendString(paramLocalizedResources.getString(6037, null)).appendString(": ");
						paramDynamicBuffer.appendInt(paramMediaOptions.offsetOf(i));
						paramDynamicBuffer.appendRepeated(' ', 1).appendString(paramLocalizedResources.getString(6038, null)).appendString(": ");
						paramDynamicBuffer.appendString(Conversions.formatScaled(paramMediaOptions.flagsOf(i), 1, 1000));
						paramDynamicBuffer.appendString(System.lineSeparator());
						if (paramBoolean3) {
							paramDynamicBuffer.appendString(paramLocalizedResources.getString(6031, null)).appendString(": ").appendString(System.lineSeparator());
							paramMediaOptions.createFrame(i, m.reverse());
							writeProperties(m, paramDynamicBuffer);
						}
						break;
					case 3:
						// No break follows case 3, but it is the last case, so nothing falls
						// through.
						l.add(paramMediaOptions.descriptionOf(i));
				}
			}
			// Written only when paramBoolean4 is set and at least one type 3 stream was found, as
			// a count followed by the names in parentheses.
			if (paramBoolean4 && !l.isEmpty()) {
				if (paramBoolean5) paramDynamicBuffer.appendString(System.lineSeparator());
				paramDynamicBuffer.appendString(paramLocalizedResources.getString(203, null)).appendString(": ");
				paramDynamicBuffer.appendInt(l.size());
				paramDynamicBuffer.appendRepeated('(', 1);
				for (int j = 0, l2 = l.size(); j < l2; j++) {
					paramDynamicBuffer.appendString((String)l.get(j));
					paramDynamicBuffer.appendRepeated(',', 1);
				}
				// Each name was followed by a comma, so dropping the last character removes the
				// trailing one. The isEmpty check guarantees at least one name was written; e.g.
				// names a and b give 2(a,b).
				paramDynamicBuffer.setLength(paramDynamicBuffer.length - 1);
				paramDynamicBuffer.appendRepeated(')', 1);
				paramDynamicBuffer.appendString(System.lineSeparator());
			}
		}
		return paramDynamicBuffer;
	}
	
	@Override
	final void attachWithParent(Cell paramNode, MessageController paramMessageController, MediaStream paramMediaStream, Action paramITaskOverlay) {
		// The stream must be an ArchiveItem, otherwise this cast throws ClassCastException.
		ArchiveItem e = (ArchiveItem)paramMediaStream;
		GridLayout l = (GridLayout)paramNode.layout;
		ThumbnailParams o = new ThumbnailParams();
		o.width = ExportHelper.readRegion(paramNode, paramMessageController.strings, 12, new IntSize()).width;
		o.sourceFile = getOutputFile(paramNode, 3);
		o.sourceName = ExportHelper.readStringAt(paramNode, 12);
		o.height = ExportHelper.readIntAt(paramNode, 12);
		// Rows are read by the indexes attach created. Integer.parseInt throws
		// NumberFormatException on empty or non-numeric text, which aborts before any job is
		// submitted.
		o.columns = Integer.parseInt(((Label)l.getChild(1, 0)).getText());
		o.rows = Integer.parseInt(((Label)l.getChild(1, 1)).getText());
		o.spacing = Integer.parseInt(((Label)l.getChild(1, 2)).getText());
		o.margin = Integer.parseInt(((Label)l.getChild(1, 3)).getText());
		o.showName = ((Flagged)l.getChild(1, 4)).isChecked();
		o.showTimes = ((Flagged)l.getChild(1, 5)).isChecked();
		o.useRange = ((Flagged)l.getChild(1, 6)).isChecked();
		// A range needs both marker levels of the bottom layer to be present and non-empty.
		// Otherwise an UnsupportedOperationException with a localized message stops the export.
		// Only the first entry of each level is used, as start and end.
		if (o.useRange) {
			ScaleNumber n = paramMessageController.commands.getTopPage().getVideoPanel().getDocument().getBottomLayer();
			IndexedList l2 = n.getLevel(-5452717);
			IndexedList l3 = n.getLevel(-13792021);
			if ((l2 == null || l2.isEmpty()) || (l3 == null || l3.isEmpty())) throw new UnsupportedOperationException(paramMessageController.strings.getString(10909, null));
			o.startOffset = (Long)l2.get(0);
			o.endOffset = (Long)l3.get(0);
		}
		o.fontName = ((Label)l.getChild(1, 7)).getText();
		o.fontSize = Integer.parseInt(((Label)l.getChild(1, 8)).getText());
		// Both colour picker texts are parsed as hexadecimal ints. The first goes into offsetX,
		// which ThumbnailJob passes to fillRect over the whole sheet.
		o.offsetX = Conversions.parseHex(((ColorPicker)l.getChild(1, 9)).getText());
		o.textColor = Conversions.parseHex(((ColorPicker)l.getChild(1, 10)).getText());
		o.outputFile = e.getFile();
		o.bufferSize = e.streamIndex;
		o.format = ((MediaStream)e).languageCode;
		String n2 = paramMessageController.strings.getString(10005, null)+" "+e.getFile().getName();
		// The job is named from a localized prefix plus the file name. Its params object is the
		// array's only element, which ThumbnailJob.writeTo reads as paramVarargs[0].
		paramMessageController.screen.getTopPage().getAudioPanel().controlPanel.submit(ThumbnailJob.class, n2, new Object[]{o});
	}
}
