package lib;

/**
 * The project's timeline as the player's node (type 95 '_'): the player's toolbar commands go to
 * the timeline's preview (PlaybackController), which plays it and, with 308, exports it. Its
 * length runs to the end of the last clip.
 */
final class TimelineNode extends Environment {
	private final ViewGroup view;

	TimelineNode(ViewGroup view) {
		super(view.controller.project.file, 0, 0, null, 0);
		this.view = view;
	}

	@Override
	public long getDuration() {
		long end = 0;
		for (int i = view.childCount(); --i >= 0;) {
			ObjectList nodes = view.get(i).getNodes();
			for (int j = nodes.size(); --j >= 0;)
				end = Math.max(end, ((Environment) nodes.get(j)).getEndTime());
		}
		return end;
	}

	@Override
	public void handleCommand(int command, ExtraData data, Action source) {
		view.preview.perform(command, null, source);
	}

	@Override
	public Environment duplicate() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getCodecType() {
		return 95;
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public boolean isAttachable() {
		return true;
	}

	@Override
	public boolean isSeekable() {
		return true;
	}
}
