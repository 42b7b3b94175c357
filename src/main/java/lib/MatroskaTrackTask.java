package lib;

import java.io.File;

/**
 * The track job of the codec options page (job type 5). The first header entry is the chosen
 * operation, the others are the tracks, which are copied as SubtitleExtractTask does. With 10903
 * each span from an A marker to its B marker then becomes a file of its own; with 10904 the spans
 * are joined into one file.
 */
public class MatroskaTrackTask extends SubtitleExtractTask {
	@Override
	protected void processTracks() {
		final int operation = (Integer) ((Triple) taskParams.header.get(0)).first;
		taskParams.header.removeAt(0);
		super.processTracks();
		if (operation == 10902 || !alive) return;
		final Chainable starts = (Chainable) taskParams.metadata.lookup(-5452717);
		final Chainable ends = (Chainable) taskParams.metadata.lookup(-13792021);
		final String whole = outputPath;
		final String[] spans = new String[starts.size()];
		if (remuxer == null) remuxer = new Remuxer();
		for (int i = 0; i < spans.length && alive; i++) {
			spans[i] = ExportHelper.buildOutputName(taskParams.tempFile, taskParams.title, String.valueOf(i));
			check(remuxer.trimFile(whole, null, (Long) starts.get(i), (Long) ends.get(i), spans[i], taskParams.title));
		}
		outputPath = spans.length > 0 ? spans[0] : whole;
		if (spans.length == 0) return;
		if (operation == 10904 && alive) {
			outputPath = ExportHelper.buildOutputName(taskParams.tempFile, taskParams.title, "AB");
			// A fresh remuxer: concatFiles shifts each input by the progress time, which starts at 0.
			remuxer = new Remuxer();
			check(remuxer.concatFiles(spans, outputPath, taskParams.title));
			for (String span : spans) new File(span).delete();
		}
		new File(whole).delete();
	}

	private void check(int result) {
		if (result < 0) throw new UnsupportedOperationException(result + "/" + remuxer.lastResult);
	}
}
