package lib;

/**
 * The clip editor beside the timeline: the project page being edited (panel), the clip selected
 * for editing (timeline), the effect list of that clip and the button that adds effects.
 */
public final class ClipEditor extends FocusContainer {
	/** One chosen entry: content is what it stands for, a clip or a project's timeline. */
	public static final class Selection {
		public Object content;

		public Selection getSelection() {
			return this;
		}

		/**
		 * Makes target the chosen entry and lays it out again; the player shows it anew, over its
		 * new length.
		 */
		public void refresh(ViewGroup target) {
			content = target;
			// Each track's label shows its index anew, after tracks were added or moved.
			for (int i = target.childCount(); --i >= 0;)
				target.get(i).eventHandler.updateLabel();
			target.invalidate();
			target.requestLayout(true);
			ExtraData bar = target.controller.host.getTopPage().getScene().getControlLayer();
			bar.selectNode(null, null);
			bar.selectNode(target.node, null);
		}


		/** The preview of the chosen timeline, which the filters' overlays are drawn over. */
		public View getView() {
			return ((ViewGroup) content).preview.getView();
		}
	}

	/** The project page: its content is the ViewGroup of the timeline. */
	public final Selection panel = new Selection(), selectedPanel = panel;
	private final Selection timeline = new Selection();
	/** The timeline whose preview plays the project, set with panel.content. */
	public ViewGroup player;

	public ClipEditor(LocalizedResources strings, MessageController commands) {
		layout = new BoxLayout2((byte) 1);
		add(new EffectList(strings, commands), -1);
		// Command 10000000 offers the effects that the selected clip can take.
		// It waits for a clip to be selected.
		add(new TextButton().setText(strings.getString(1224, null), true, true)
				.createItem(commands, Integer.valueOf(10000000)).setEnabled(false, false, false), -1);
	}

	/** The selected clip, in getSelection().content. */
	public Selection getTimeline() {
		return timeline;
	}

	/** Selects a clip for editing and lists its effects. */
	public void select(Environment clip) {
		timeline.content = clip;
		getEffectTrack().update(clip);
		childAt(1).setEnabled(true, false, false);
	}

	/** The clip editor keeps its selection itself: history and current page are this editor. */
	public ClipEditor getHistory() {
		return this;
	}

	public ClipEditor getCurrent() {
		return this;
	}

	/** The clip selected for editing, or null. */
	public Environment getSelection() {
		return (Environment) timeline.content;
	}

	/**
	 * A clip's editor button selects the clip, and the player's toolbar takes it; pressed again, it
	 * gives the toolbar back to the timeline.
	 */
	public void select(Environment clip, Widget source) {
		ExtraData bar = ((MainContainer) parent).getScene().getControlLayer();
		if (bar.currentNode == clip) {
			panel.refresh((ViewGroup) panel.content);
			return;
		}
		select(clip);
		bar.selectNode(clip, (Action) source);
	}

	public void repaint() {
		requestLayout(true);
	}

	public EffectList getEffectTrack() {
		return (EffectList) childAt(0);
	}
}
