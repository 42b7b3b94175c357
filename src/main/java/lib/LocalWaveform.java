package lib;

/**
 * Peak table of one audio stream, as WaveformRenderer hands it to its listener. For each table,
 * row 0 holds the lowest and row 1 the highest sample of every column, scaled to shorts.
 */
public final class LocalWaveform {
	/** Columns left free at the start of a strip before the first peak. */
	private static final int MARGIN = 1;

	private final short[][][] blocks;
	private final short[] waveform;

	LocalWaveform(short[][][] blocks, short[] waveform) {
		this.blocks = blocks;
		this.waveform = waveform;
	}

	public short[][][] sampleBlocks() {
		return blocks;
	}

	public short[][][] getTable() {
		return blocks;
	}

	/** The highest magnitude of each table, one per channel. */
	public short[] waveformData() {
		return waveform;
	}

	/** The free columns kept before the peaks of a strip, whatever side is asked for. */
	public static int leadOffset(int side) {
		return MARGIN;
	}


	/**
	 * Draws one table as vertical lines around mid, from column from on, the part above mid in
	 * high and the part below in low. A full-scale peak reaches mid pixels from it; count is the
	 * number of tables sharing the strip and y its top.
	 */
	public static void drawBlocks(short[][] block, int count, int from, Painter canvas, int x, int height, int mid,
			int y, int high, int low) {
		short[] min = block[0], max = block[1];
		int left = x + leadOffset(0);
		for (int c = from; c < max.length; c++) {
			int top = y + mid - max[c] * mid / Short.MAX_VALUE;
			int bottom = y + mid - min[c] * mid / Short.MAX_VALUE;
			if (top < y + mid) {
				canvas.setColor(high);
				canvas.drawLine(left + c, top, left + c, MathUtil.min(bottom, y + mid));
			}
			if (bottom >= y + mid) {
				canvas.setColor(low);
				canvas.drawLine(left + c, MathUtil.max(top, y + mid), left + c, bottom);
			}
		}
	}

	/**
	 * Draws every table into its own band of the bitmap behind canvas, top to bottom. The bitmap
	 * is one pixel wider than the margin and the columns, as the renderer's width is taken from it.
	 */
	public static void convert(short[][][] table, Painter canvas, int[] pixels, int high, int low) {
		if (table.length == 0) return;
		int band = pixels.length / (table[0][0].length + leadOffset(0) + 1) / table.length;
		for (int i = 0; i < table.length; i++) {
			drawBlocks(table[i], table.length, 0, canvas, 0, band, band / 2, i * band, high, low);
		}
	}
}
