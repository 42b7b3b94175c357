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
		switch (command) {
			case -34:
				// The toolbar gets the index to play of each kind, and the player is built over them.
				for (int code = 315; code <= 317; code++)
					data.add(indexOption(code), -1);
				data.invalidate();
				view.preview.perform(command, null, source);
				// A sound clip's player showed its waveform in place of the picture layer.
				data.playerContainer.getMainLayer().showScene(view.preview.getView().renderer);
				// The chosen timeline plays from its start, where the bar stands.
				if (view.preview.player != null) view.preview.perform(-41, null, source);
				view.preview.perform(315, null, source);
				return;
			case -35:
			case Integer.MIN_VALUE:
				for (int code = 315, i; code <= 317; code++)
					if ((i = UiHelpers.indexOfItem(data, Integer.valueOf(code))) >= 0) data.removeAt(i);
				data.invalidate();
				// The stream's player shares the layer: the timeline's subtitles go (315 brings them back).
				data.getTimeline().setParent((ReaderHolder) null);
				break;
		}
		view.preview.perform(command, null, source);
	}

	/**
	 * The indexes of the timeline's tracks of one kind (315 video and pictures, 316 audio, 317
	 * subtitles), the first one chosen; a choice sends code to the controller.
	 */
	private ObjectListOption indexOption(int code) {
		ObjectListOption option = new ObjectListOption();
		option.setTooltip(view.controller.strings.getString(code, null));
		for (int i = 0, n = view.childCount(); i < n; i++) {
			Environment first = (Environment) view.get(i).getNodes().get(0);
			int type = first.getType();
			if ((code == 315 ? type == 118 || type == 105 : code == 316 ? type == 97 : type == 115 || type == 116)
					&& option.indexOf(Integer.valueOf(first.index)) < 0)
				option.addOption(Integer.toString(first.index), first.getFile().getName(), true, Integer.valueOf(first.index));
		}
		return option.createItem(view.controller, Integer.valueOf(code));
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
