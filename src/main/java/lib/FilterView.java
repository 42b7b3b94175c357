/*
 * Extends the crop control with a draggable overlay that mirrors the crop fields on the workspace
 * view, and with a process step that draws each frame into a buffer sized to the workspace image.
 * refreshOverlay converts field values to view coordinates, and onEvent attaches or detaches the
 * overlay, tracked by its dragging flag.
 */
package lib;

/**
* Copies a region of the frame into an image the size of the workspace image and shows the region as an overlay.
*/
public class FilterView extends CropControl {
	private final PositionFieldUpdater p = new PositionFieldUpdater(this);
	/**
	 * Shared by refreshOverlay and onEvent. Its dragging flag records whether it is on the view
	 * layer.
	 */
	private final DragRect overlay = new DragRect();
	
	/**
	* Creates a filter with default dimensions.
	*/
	public FilterView() {}
	
	/**
	* Creates a filter with the given dimensions.
	*/
	public FilterView(int width, int height) {super(width, height);}
	
	/**
	 * Scales image coordinates by the fitted size over the image size, and centers the fitted area
	 * in layoutBounds. Example: image width 200 fitted to 100 in bounds 160 gives dx 0.5 and dpx
	 * 30, so field x 40 lands at bounds x + 50. Unparseable fields count as 0.
	 */
	@Override
	protected final void refreshOverlay(GridLayout layout) {GridLayout a; super.refreshOverlay(a = layout); ContainerNode a1 = ((MessageController) ((Action) ((FocusContainer) a.getChild(0, 5)).childAt(0)).tag).commands.getTopPage().getWorkspace().selectedPanel.getView().getContainer(); Label xField = (Label) a.getChild(1, 3); Label yField = (Label) a.getChild(1, 4); Label widthField = (Label) a.getChild(1, 0); Label heightField = (Label) a.getChild(1, 1); IntSize limits = new IntSize(a1.width, a1.height).fitTo(a1.layoutBounds.width, a1.layoutBounds.height); float dx = (float) limits.width / a1.width; float dy = (float) limits.height / a1.height; float dpx = (a1.layoutBounds.width - limits.width) / 2.0f; float dpy = (a1.layoutBounds.height - limits.height) / 2.0f; overlay.createItem(p, a); DragRect b = overlay; b.area.setRect(a1.layoutBounds.x + dpx + Conversions.intOr(xField.getText(), 0) * dx, a1.layoutBounds.getY() + dpy + Conversions.intOr(yField.getText(), 0) * dy, Conversions.intOr(widthField.getText(), 0) * dx, Conversions.intOr(heightField.getText(), 0) * dy);}
	
	/**
	 * Codes -54, -52 and -51 detach the overlay if it is attached. -49 attaches it once, with a
	 * fresh IntRect tag. -50 runs the -49 path, including its superclass call, then recomputes the
	 * rectangle. Every code then goes to the superclass.
	 */
	@Override
	public final void onEvent(int data, MenuDialog u, MessageController e) {switch (data) {
	case -54: case -52: case -51: DragRect d = overlay; MainScreen c = e.commands; if (d.dragging) {Overlays.viewLayer(c.getTopPage().getWorkspace().selectedPanel.getView()).removeChild(d);
			d.dragging = false;} break;
	case -50: onEvent(-49, u, e); refreshOverlay((GridLayout) u.layout); break;
	case -49: overlay.tag = new IntRect(); DragRect d3 = overlay; View v = e.commands.getTopPage().getWorkspace().selectedPanel.getView(); if (!d3.dragging) {Overlays.viewLayer(v).addChild(d3, -1); Overlays.place(d3, null, v.getLayerWidth(), v.getLayerHeight(), v.renderer.width, v.renderer.height, false); d3.dragging = true;} break;
	default : break;}
	super.onEvent(data, u, e);}
	
	/**
	 * Rejects effectPixels. Returns a new buffer sized to the workspace image, holding the frame
	 * at marginX,marginY with size offsetX by offsetY.
	 */
	@Override
	public final BitmapFactory process(long fromTime, long toTime, BitmapFactory b, int begIndex, int endIndex, int[] effectPixels) {if (effectPixels != null) {throw new UnsupportedOperationException();} PixelSource image = ((ImageWidget) getContext().commands.getTopPage().getWorkspace().selectedPanel.getView().getContainer()).image; BitmapFactory sourceImage = BitmapFactory.create(image.width(), image.height(), 256, true); GraphicsCanvas dc = sourceImage.getFormat(); dc.drawImage(b, 0, 0, b.width(), b.height(), marginX, marginY, marginX + offsetX, marginY + offsetY); dc.reset(); return sourceImage;}
}
