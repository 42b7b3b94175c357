/*
 * For a ContainerNode with a player, sampling uses the input size intersected at its offset,
 * divided by the player size, as the scale, with fit off. For example, a 960 by 540 input on a
 * 1920 by 1080 player gives 0.5. Other nodes pass through unchanged.
 */
package lib;

/** Samples media nodes at the scale of their player's input size. */
final class MediaRuler extends ScreenRuler {
	public MediaRuler() {}

	@Override public final void sampleImage(Action e, int w, int h, double scale_x, double scale_y,
			Resource dst, int dstw, int dsth, boolean fit) {
		ReaderHolder player; if ((e instanceof ContainerNode) && (player = ((ContainerNode)e).parent2) != null) {
			final IntSize size = player.input.intersectWith(new IntSize(), player.input.getOffset());
			super.sampleImage(e, w, h, scale_x = (double)size.width / (double)player.getWidth(), scale_y = (double)size.height / (double)player.getHeight(), dst, dstw, dsth, false);
		}
		else super.sampleImage(e, w, h, scale_x, scale_y, dst, dstw, dsth, fit);
	}
}
