package lib;

/** Span that turns auto resume off while it lies left of the visible area. */
public final class AutoResumeController extends Span {
	public final MessageController context;
	/** Value last requested through setAutoResume. */
	private boolean autoResume = true;
	/**
	 * Set once a layout is requested in checkState and cleared at each paint, so at most one
	 * request goes out per paint.
	 */
	private boolean handled = false;

	AutoResumeController(MessageController context) {
		this.context = context;
	}

	@Override public final ToggleWidget setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
		return super.setAutoResume(autoResume);
	}

	@Override public final void paintContent(Painter dst) {
		handled = false;
		super.paintContent(dst);
	}

	/** Skips relayout while a layout request is pending. */
	@Override public final void relayout(Widget cc, IntRect dst) {
		if (handled) return;
		super.relayout(cc, dst);
	}

	@Override public final void checkState(int state, boolean value, int toggle) {
		final boolean was_suspended = this.handled;
		super.checkState(state, value, toggle);
		// Left of the root content's screen x forces auto resume off without changing the stored
		// request, which is restored once the span is back.
		if (bounds.x < context.commands.getTopPage().getContent().getVideoPanel().getWidget().getScreenX()) {
			super.setAutoResume(false);
		}
		else if (this.autoResume) {
			super.setAutoResume(true);
		}
		else return;
		/* Request one layout until the next paint. */
		if (!handled) {
			handled = true;
			context.commands.getTopPage().getContent().getVideoPanel().getDocument().getWidget().requestLayout(true);
		}
	}
}
