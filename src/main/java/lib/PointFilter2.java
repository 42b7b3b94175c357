/*
 * Builds the list of points that drive the image effect, by one of three methods chosen by kind.
 * Kind 1 scatters random points, kind 2 reads "x,y" pairs from a text file, and kinds 3 to 11 scan
 * a source image. The image scans walk edges of the measured colour, or, for kind 11, find a path
 * between two marker pixels. Each method ends by calling resample, which caps the count at
 * maxPixels / opacity and sets spacing. The time limit control added in addControls is read back
 * in syncControls from the same grid cell.
 */
package lib;

public class PointFilter2 extends ImageSourceParams {
	@Setting(index = 1)
	public Chainable points = new ObjectList();
	@Setting(index = 2)
	public double spacing = 0;
	
	// thins the points down to maxPixels / opacity, evenly spaced, keeping the end point
	private void resample() {
		// opacity must not be zero, or the division throws.
		final int max = this.maxPixels / this.opacity;
		if (this.points.size() > max) {
			final Chainable input = this.points;
			int pick = max;
			// When max is 0 only reversed() is applied; when it is 1 the old last point is added
			// back after reversed().
			if (pick == 0) input.reversed();
			else if (pick != 1) {
				--pick;
				final ObjectList filtered = new ObjectList(pick);
				// Samples at a fixed stride. For 100 points and max 5: pick becomes 4 and skip 25,
				// so indices 0, 25, 50 and 75 are kept, and the old last point is re-added.
				final int skip = input.size() / pick;
				for (int i1 = 0; i1 < pick; ++i1) filtered.add(input.get(i1 * skip));
				// The last element is read before reversed() so the value kept is the tail of the
				// unchanged list.
				final Object first = input.getLast();
				input.reversed();
				input.addAll(filtered);
				input.add(first);
			}
			else {
				final Object first = input.getLast();
				input.reversed().add(first);
			}
			input.sorted();
		}
		// Double division, so an empty list gives Infinity or NaN instead of an exception.
		this.spacing = this.maxPixels / (double)this.points.size();
	}
	@Override
	public final void addControls(LocalizedResources res, FocusContainer into, GridLayout layout, Environment bi, MessageController host) {
		super.addControls(res, into, layout, bi, host);
		// The control at cell (1,4) is swapped for a TimeField holding maxPixels; syncControls
		// reads that same cell back, so the position must match in both places.
		final Action limit = (Action) layout.getChild(1, 4);
		into.remove(limit);
		final TimeField limit2;
		(limit2 = new TimeField((byte)0)).setSeparator(res.getString(10001171, null));
		limit2.setMillis(this.maxPixels, false);
		into.add(layout.setChild(1, 4, limit2), -1);
	}
	@Override
	public final void syncControls(Cell scope, Environment bi, MessageController info, boolean build) {
		super.syncControls(scope, bi, info, build);
		// maxPixels is taken from the time field before any points are built, since the point
		// counts depend on it.
		this.maxPixels = (int)((TimeField)((GridLayout)scope.layout).getChild(1, 4)).getMillis();
		this.points.reversed();
		switch (super.kind) {
		default: {
			// With no source file the list is left untouched after reversed().
			if (this.sourceFile == null) return;
			final Bitmap bitmap = BitmapFactory.fromFile(this.sourceFile);
			final long color;
			// A negative measure rejects the file; otherwise its low 24 bits are the colour to
			// trace.
			if ((color = ImageFilters.measure(bitmap)) < 0) throw new IllegalArgumentException(this.sourceFile.toString());
			final int type, value;
			// Each kind from 3 to 10 picks a scan order (value) and a type handed to the edge
			// finders; for example, kind 5 scans columns right to left with type 0.
			switch (super.kind) {
			case 3:
				type = 0;
				value = 270;
				break;
			case 4:
				type = 180;
				value = 270;
				break;
			case 5:
				type = 0;
				value = 90;
				break;
			case 6:
				type = 180;
				value = 90;
				break;
			case 7:
				type = 270;
				value = 0;
				break;
			case 8:
				type = 90;
				value = 0;
				break;
			case 9:
				type = 270;
				value = 180;
				break;
			case 10:
				type = 90;
				value = 180;
				break;
			case 11:
				final int[] data = bitmap.toPixels(null, true);
				final int w = bitmap.width();
				final int h = bitmap.height();
				final Chainable edges = this.points;
				final IntPoint center;
				final int result;
				// The two searches locate a start and a goal marker; if either is missing, the
				// codes -1000 and -1001 follow.
				if ((center = SpanShader.search(data, w, w, h, 0x80, 0, 0xFF, 0, new IntPoint())).x < 0) result = -1000;
				else {
					final int sX = center.x;
					final int sY = center.getY();
					SpanShader.search(data, w, w, h, 0, 0x80, 0, 0xFF, center);
					if (center.x < 0) result = -1001;
					else {
						final int cR = (int)color >>> 16 & 0xFF;
						final int cG = (int)color >>> 8 & 0xFF;
						final int cB = (int)color & 0xFF;
						final BoolMask slot;
						// The mask marks pixels that exactly match the measured colour; if either
						// marker lies on it, the result is -1204.
						if ((slot = BoolMask.create(data, w, w, h, cR, cG, cB, cR, cG, cB)).matches(sX, sY) || slot.matches(center.x, center.getY())) result = -1204;
						else {
							final FloodSolver subPath;
							(subPath = new FloodSolver(h, w, new Cell2(sX, sY), new Cell2(center.getX(), center.getY()), slot)).openSet.add(subPath.start);
							Chainable path = null;
							while (!subPath.openSet.isEmpty()) {
								final Cell2 node;
								subPath.closedSet.add(node = (Cell2)subPath.openSet.poll());
								if (node.equals(subPath.goal)) {
									path = new ObjectList().append(node);
									Cell2 n = node.parent;
									do {
										if (n == null) break;
										// Inserting at index 0 orders the path from start to goal.
										path.insert(0, n);
										n = n.parent;
									} while (true);
									break;
								}
								// queue the neighbours in the row above, the same row and the row below
								final int row = node.row;
								final int col = node.column;
								final int above;
								if ((above = row - 1) >= 0) {
									// Diagonal steps use diagonalCost and straight steps use
									// straightCost; bounds checks keep every neighbour inside the
									// grid.
									if (col - 1 >= 0) subPath.relax(node, col - 1, above, subPath.diagonalCost);
									if (col + 1 < subPath.grid[0].length) subPath.relax(node, col + 1, above, subPath.diagonalCost);
									subPath.relax(node, col, above, subPath.straightCost);
								}
								if (col - 1 >= 0) subPath.relax(node, col - 1, row, subPath.straightCost);
								if (col + 1 < subPath.grid[0].length) subPath.relax(node, col + 1, row, subPath.straightCost);
								final int below;
								if ((below = row + 1) < subPath.grid.length) {
									if (col - 1 >= 0) subPath.relax(node, col - 1, below, subPath.diagonalCost);
									if (col + 1 < subPath.grid[0].length) subPath.relax(node, col + 1, below, subPath.diagonalCost);
									subPath.relax(node, col, below, subPath.straightCost);
								}
							}
							// An exhausted open set without reaching the goal means no path,
							// -1224.
							if (path == null) result = -1224;
							else {
								final int n = path.size();
								for (int i1 = 0; i1 < n; ++i1) {
									final Cell2 n2 = (Cell2)path.get(i1);
									// Grid column and row become the point's x and y.
									edges.add(new IntPoint(n2.column, n2.row));
								}
								result = 0;
							}
						}
					}
				}
				// Any negative code fails with that code and a localized message; a found path is
				// resampled and returns before the edge scan below.
				if (result < 0) throw new UnsupportedOperationException(String.valueOf(result) + '\n' + this.getStrings().getString(10001143, null));
				this.resample();
				return;
			default:
				throw new IllegalArgumentException(String.valueOf(super.kind));
			}
			final int[] pixels = bitmap.toPixels(null, true);
			final int width = bitmap.width();
			final int width2 = bitmap.width();
			final int height = bitmap.height();
			// 0 scans rows top to bottom and 180 bottom to top; 90 scans columns right to left and
			// 270 left to right.
			switch (value) {
			case 0:
				for (int row = 0; row < height; ++row) ImageEffects.findHorizontalEdge(row, this.points, type, pixels, width, width2, (int)color);
			break;
			case 90:
				for (int col = width2; --col >= 0;) ImageEffects.findVerticalElement(col, this.points, type, pixels, width, height, (int)color);
			break;
			case 180:
				for (int row = height; --row >= 0;) ImageEffects.findHorizontalEdge(row, this.points, type, pixels, width, width2, (int)color);
			break;
			case 270:
				for (int col = 0; col < width2; ++col) ImageEffects.findVerticalElement(col, this.points, type, pixels, width, height, (int)color);
			break;
			default:
				throw new IllegalArgumentException(String.valueOf(type));
			}
			// Scanned points are sorted before thinning.
			this.points.sorted();
			this.resample();
		}
		return;
		case 2: {
			if (this.sourceFile == null) return;
			// Tokens are separated by whitespace, and each must split into exactly two parts;
			// "10,20 30,40" gives two points, while "10,20,30" fails with the path and the token.
			for (final String pair : PatternFilter.readText(this.sourceFile, true, null).split("\\s+")) {
				if (pair.split(",").length != 2) throw new IllegalArgumentException(this.sourceFile.getAbsolutePath() + '\n' + pair);
				this.points.add(new IntPoint(Integer.parseInt(pair.split(",")[0]), Integer.parseInt(pair.split(",")[1])));
			}
			this.resample();
		}
		return;
		case 1: {
			final XorShift rand = new XorShift();
			final int w = info.fileLoader.width - 1;
			final int h = info.fileLoader.height - 1;
			// Adds maxPixels / opacity random points, using bounds one less than the loader's
			// width and height.
			int i = this.maxPixels / this.opacity;
			while (--i >= 0) this.points.add(new IntPoint(rand.nextBounded(w), rand.nextBounded(h)));
			this.resample();
		}
		return;
		}
	}
}
