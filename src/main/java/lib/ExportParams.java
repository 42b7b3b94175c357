/*
 * Carries one export job's settings and round-trips them so a queued job can be rebuilt. writeTo
 * emits the fields in exactly the order the reading constructor consumes them, and a subclass must
 * append its own fields after both, as GifParams does.
 */
package lib;

import java.io.File;

class ExportParams {
	protected final Tree source;
	protected final IntSize range;
	protected final String formatName;
	protected final String tag;
	protected final int    taskType, quality;
	protected final File	 inputFile, outputFile;
	protected final int    frameRate;

	protected ExportParams(Tree aSource, IntSize aRange, String aFormat, String aTag,
			int aType, int aQuality, File aInput, File aOutput, int aRate) {
		source = aSource; range = aRange; formatName = aFormat;
		tag = aTag; taskType = aType; quality = aQuality; inputFile = aInput;
		outputFile = aOutput;
		frameRate = aRate;
	}

	protected ExportParams(DataReader aChannelIn) {
		source = (Tree)aChannelIn.readPairs(new ObjectMap(), -1, -1);
		range = aChannelIn.readPoint();
		formatName = aChannelIn.readString(-1);
		tag = aChannelIn.readString(-1);
		taskType = aChannelIn.readInt();
		quality = aChannelIn.readInt();

		// Files travel as absolute paths and come back as new File objects.
		inputFile = new File(aChannelIn.readString(-1));
		outputFile = new File(aChannelIn.readString(-1));

		frameRate = aChannelIn.readInt();
	}

	/** Writes the fields in the order that the reading constructor takes them. */
	protected void writeTo(DataWriter aChannelOut) {
		aChannelOut.writeObjectMap((ObjectMap)source).writePoint(range).writeString(formatName)
			.writeString(tag).writeInt(taskType).writeInt(quality)
			.writeString(inputFile.getAbsolutePath()).writeString(outputFile.getAbsolutePath())
			.writeInt(frameRate);
	}
}
