/*
 * An empty action that takes no space: no border, margin or padding, a measured size of zero and
 * nothing painted.
 */
package lib;

public class Spacer	extends Action {
	@Override
	public final Style createStyle() {
		return super.createStyle()
				.setBorderSizeAndColor(0, 0x00123456)
				.setMargin(0, 0, 0, 0,true)
				.setPadding(0, 0, 0, 0,true);
	}

	@Override
	public final int measureWidth(Renderer er, int top, int right, int bottom, int left) {return 0;}

	@Override
	public final int measureHeight(Renderer er, int top, int right, int bottom, int left) {return 0;}

	@Override
	public final void paintContent(Painter ex) {}
}
