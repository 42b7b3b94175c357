/*
 * Adds the GIF frame rate, the loop count and a time span to the export settings. The span comes
 * from the first entries of the lists under keys -5452717 and -13792021, ordered so start never
 * exceeds end, and it is serialized after the base fields.
 */
package lib;

import java.io.File;

final class GifParams extends ExportParams {
	protected final double scale;
	protected final int quality2;
	protected final long startFrame;
	protected final long endFrame;

	protected GifParams(Tree aTree, IntSize aRegion, String aName, String gId, int aMode,
				int hQual, File aSource, File aTarget, int frRate, double anRPS, int aRepeat) {
		super(aTree, aRegion, aName, gId, aMode, hQual, aSource, aTarget, frRate);
		scale = anRPS;
		quality2 = aRepeat;

		final long startA = (Long)((Chainable)aTree.lookup(-5452717)).get(0);
		final long endA = (Long)((Chainable)aTree.lookup(-13792021)).get(0);

		// Example: first entries 5000 and 2000 give start 2000 and end 5000.
		startFrame = MathUtil.min(startA, endA);
		endFrame = MathUtil.max(startA, endA);
	}

	protected GifParams(DataReader aChannelIn) {
		super(aChannelIn);

		scale = aChannelIn.readDouble();
		quality2 = aChannelIn.readInt();
		startFrame = aChannelIn.readLong();
		endFrame = aChannelIn.readLong();
	}

	@Override protected void writeTo(DataWriter aChannelOut) {
		super.writeTo(aChannelOut);
		aChannelOut.writeDouble(scale).writeInt(quality2).writeLong(startFrame).writeLong(endFrame);
	}
}
