/*
 * Encodes the span between a GifParams job's start and end positions into an animated GIF,
 * sampling the stream at the requested frame rate.
 */
package lib;

public class GifEncoder2 extends ExportTask {

	@Override public final void readFrom(DataReader aChannelIn) {
		params = new GifParams(aChannelIn);
	}

	@Override public final boolean execute(LocalizedResources aBundle) {
		GifParams taskParams = (GifParams) params;
		// The negated test also rejects NaN.
		if (!(taskParams.scale > 0)) {
			throw new IllegalArgumentException(String.valueOf(taskParams.scale));
		}
		GifEncoder taskHandler = new GifEncoder();

		// frame rate to milliseconds per frame, the encoder delay counts in 10ms units
		final double fDelaySec = (int)MathUtil.roundToLong(1000.0 / taskParams.scale);
		// Example: a rate of 4 gives 250 ms per frame and a delay of 25.
		taskHandler.delay = Math.round((int)fDelaySec / 10.0F);

		int repeat = taskParams.quality2;
		// A negative loop count keeps the encoder's own default.
		if (repeat >= 0) {
			taskHandler.repeat = repeat;
		}

		outputPath = ExportHelper.buildOutputName(taskParams.inputFile, taskParams.tag, null);
		taskHandler.start(outputPath);

		Progress hTracker = new Progress(1);
		hTracker.elapsed = taskParams.endFrame;
		FrameReader seekFrame = null;
		boolean finished = false;
		try {
			seekFrame = ExportHelper.openWriter(taskParams.outputFile,
								taskParams.range, taskParams.startFrame,
								taskParams.frameRate, taskParams.formatName);
			BitmapFactory hImage = null;
			long iSeeker = taskParams.startFrame, seekEnd = taskParams.endFrame;
			while (true) {
				long skippedEnd;
				// Frames before the next sample time are read with false and dropped.
				if ((skippedEnd = seekFrame.getElapsedMillis()) < iSeeker) {
					seekFrame.readBuffer(hImage, false);
					continue;
				}
				hImage = seekFrame.readBuffer(hImage, true);
				// The frame that pushes the sample time past the end is not added: start 1000, end
				// 2000 and 250 ms add the frames read at 1000, 1250, 1500 and 1750.
				if ((iSeeker += fDelaySec) > seekEnd) {
					finished = true;
					taskHandler.finish();
					status = 100;
					return true;
				}
				taskHandler.addFrame(hImage);
				status = (int)MathUtil.min(100.0f, hTracker.progressPercent(skippedEnd));
			}
		} finally {
			try {
				if (seekFrame != null) seekFrame.close();
			} finally {
				// The finished flag makes finish run once, also when reading fails.
				if (!finished) taskHandler.finish();
			}
		}
	}
}
