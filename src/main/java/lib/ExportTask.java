/*
 * Runs a picture export job. The queue serializes its ExportParams through writeTo and rebuilds
 * them with readFrom, then calls execute, which opens a FrameReader on the stream file and writes
 * one picture for each stored position. Progress in percent is kept in status and reported through
 * getType, and getSummary reports the last file name built.
 */
package lib;

import java.io.FileOutputStream;
import java.io.IOException;

public class ExportTask extends Job2 {
	protected ExportParams params;
	protected int  status = 0; // progress in percent
	protected String outputPath;

	@Override public final int getType() { return status; }

	@Override public final String getSummary() { return outputPath; }

	@Override public final void writeTo(DataWriter aChannelOut, Object...aParams)
	{
		params = (ExportParams)aParams[0];
		params.writeTo(aChannelOut);
	}

	@Override public void readFrom(DataReader aChannelIn) { params = new ExportParams(aChannelIn); }

	private static void writeFrame(FrameReader seekFrame, long aPosition, String fName, String eType, int eQuality) throws IOException
	{
		seekFrame.seekMillis(aPosition);
		BitmapFactory hImage = seekFrame.readBuffer(null, true);
		CodecSupport.noop();
		hImage.writeTo(new FileOutputStream(fName), true, eType, eQuality);
	}

	private void writeChannel(FrameReader aReader, ExportParams taskParams, Progress hTracker, int
																lself, char aPrefix)
		throws IOException
	{	Chainable tLoc = (Chainable)taskParams.source.lookup(lself);
		// A key with no list writes nothing and leaves status unchanged.
		if (tLoc == null) return;
		hTracker.elapsed = tLoc.size() - 1;
		for (int idx = 0, last = tLoc.size(); idx < last; ++idx)
		{
			outputPath = ExportHelper.buildOutputName(taskParams.inputFile,
								taskParams.tag, aPrefix + "-" + idx);
			writeFrame(aReader, ((Long)tLoc.get(idx)).longValue(), outputPath,
						taskParams.tag, taskParams.quality);
			status = (int)hTracker.progressPercent(idx);
		}
	}

	@Override public boolean execute(LocalizedResources aBundle) throws IOException
	{
		// The reader is opened once and seeked for each picture; the finally block closes it on
		// every path, thrown exceptions included.
		FrameReader seekFrame = ExportHelper.openWriter(params.outputFile,
										params.range, -1L, params.frameRate, params.formatName);
		try {
			ExportParams x;
			final Progress hTracker = new Progress(1);
			switch ((x = params).taskType)
			{
			case 10101:
				outputPath = ExportHelper.buildOutputName(x.inputFile, x.tag, null);
				writeFrame(seekFrame, ((Long)((Chainable)x.source.
					lookup(Integer.valueOf(0))).get(0)).longValue(),
					outputPath, x.tag, x.quality);
				status = 100;
				break;
			case 10102:
				Progress q;
				// Both lists share one two-part tracker that is reset between them; 10103 and
				// 10104 write one list each and leave status at the last computed percent.
				writeChannel(seekFrame, x, q = new Progress(2),
					-5452717, 'A');
				q.reset();
				writeChannel(seekFrame, x, q,
					-13792021, 'B');
				status = 100;
				break;
			case 10103:
				writeChannel(seekFrame, x, hTracker,
					-5452717, 'A');
				break;
			case 10104:
				writeChannel(seekFrame, x, hTracker,
					-13792021, 'B');
				break;
			default: throw new IllegalArgumentException(String.valueOf(x.taskType));
			}
		} finally { seekFrame.close(); } return true;
	}
}
