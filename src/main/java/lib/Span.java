package lib;

/**
 * An empty widget marking a span; it measures no size and draws nothing. Subclasses follow its
 * state through checkState and set whether playback resumes on its own through setAutoResume.
 */
public class Span extends ToggleWidget {
	/** Whether playback resumes on its own when it reaches the span. */
	public boolean autoResume = true;

	public ToggleWidget setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
		return this;
	}

	/** Called with a new state; does nothing here. */
	public void checkState(int state, boolean value, int toggle) {
	}

	@Override
	public void paintContent(Painter painter) {
	}

	@Override
	protected int measureWidth(Renderer renderer, int width, int sizingWidth, int height, int sizingHeight) {
		return 0;
	}

	@Override
	protected int measureHeight(Renderer renderer, int width, int sizingWidth, int height, int sizingHeight) {
		return 0;
	}
}
