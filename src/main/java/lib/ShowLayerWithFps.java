package lib;

public final class ShowLayerWithFps extends FpsOverlay
{
	public Listener listener;

	public ShowLayerWithFps(View actionListener)
	{
		this.listener = actionListener;
	}

	/**
	 * The argument is ignored. adjustX returns lastY and adjustY returns lastWidth.
	 */
	public final int adjustX(int x)
	{
		return this.lastY;
	}

	public final int adjustY(int y)
	{
		return this.lastWidth;
	}

	public final void paintContent(Painter painter)
	{
		// The listener paints first, so the default content is drawn over it; under the view's
		// lock, which its redraw holds.
		synchronized (this.listener)
		{
			this.listener.dispatch(0, this, painter);
			super.paintContent(painter);
		}
	}
}
