/*
 * Moves a rectangle along a list of points over time, or draws the path when no bounds array is
 * given. With a null boundsResult, process paints every point onto a new image sized like the
 * current page's second layer. Otherwise it turns elapsed time into a point index, and
 * fillPointBounds writes that point, shifted by offsetX and offsetY, into boundsResult. quality
 * picks the timing: 1 loops, 2 alternates forward and backward, 3 runs once, and any other value
 * leaves the bounds untouched. The fields points, spacing, quality, maxPixels, alignment and the
 * offsets are inherited.
 */
package lib;

public class PathCycleEffect extends PointFilter2 {

	// Places the x (arg 2), the y (arg 3) or both (arg 1) of bounds at the given point,
	// keeping the sums in bounds[6] and bounds[7] up to date.
	private static void fillPointBounds(int[] bounds, int dx, int dy, Chainable points, int index, int arg) {
		switch (arg) {
			case 3: {
				IntPoint cp = (IntPoint) points.get(index);
				// The old coordinate is removed from the sum before the new one is added. For
				// example, a sum of 10 with old 4 and new 6 becomes 12.
				bounds[7] -= bounds[5];
				bounds[5] = cp.getY() + dy;
				bounds[7] += bounds[5];
				break;
			}
			case 2: {
				IntPoint cp = (IntPoint) points.get(index);
				bounds[6] -= bounds[4];
				bounds[4] = cp.x + dx;
				bounds[6] += bounds[4];
				break;
			}
			case 1: {
				fillPointBounds(bounds, dx, dy, points, index, 2);
				fillPointBounds(bounds, dx, dy, points, index, 3);
				break;
			}
			default: throw new IllegalArgumentException(Integer.toString(arg));
		}
	}

	@Override
	public final BitmapFactory process(long timestamp, long startTime, BitmapFactory source, int featureId, int stepId, int[] boundsResult) {
		if (boundsResult == null) {
			// preview: draw every point of the path, shaded from first to last
			BitmapFactory scratchpad;
			Painter g2;
			{
				Resource resource = ((ScaledImage) getContext().commands.getTopPage().getVideoPanel().view.getCurrent().getSecondLayer()).image;
				g2 = (scratchpad = BitmapFactory.create(resource.width(), resource.height(), 256, true)).getFormat();
				g2.clearRect(0, 0, 0, scratchpad.width(), scratchpad.height());
			}

			// Spreads the green channel over the path. With 4 points s is 63.75, so points 0 to 3
			// get green 0, 63, 127 and 191.
			double s = 255d / points.size();

			// The loop runs from last to first, so earlier points end up drawn on top. Each point
			// gets a one-pixel-offset shadow circle beneath it.
			for (int xxi = points.size(); --xxi >= 0;) {
				IntPoint p = (IntPoint) points.get(xxi);
				g2.setColor(-16777216);
				g2.drawCircle(p.x + 1, p.getY() + 1, 3);
				int color = ColorSearch.packOpaqueRgb(255, (int) (xxi * s), 0);
				g2.setColor(color);
				g2.drawCircle(p.x, p.getY(), 3);
			}

			g2.reset();
			return scratchpad;
		}

		// For example, elapsed 2500, spacing 100 and 10 points give steps 25 and index k 5.
		long elapsed = timestamp - startTime;
		double steps = elapsed / spacing;
		int k = (int) (steps % points.size());
		switch (quality) {
			case 1: {
				break;
			}
			case 2: {
				// The direction flips every maxPixels units of elapsed time. Even periods walk
				// forward and odd periods walk backward from the last point.
				if (elapsed / maxPixels % 2L == 0L) {
					fillPointBounds(boundsResult, offsetX, offsetY, points, k, alignment);
					return source;
				}
				fillPointBounds(boundsResult, offsetX, offsetY, points, points.size() - 1 - k, alignment);
				return source;
			}
			case 3: {
				// After one full pass, the bounds keep whatever was last written.
				if (steps >= points.size()) {
					return source;
				}
				break;
			}
			default: return source;
		}
		fillPointBounds(boundsResult, offsetX, offsetY, points, k, alignment);
		return source;
	}

}
