package lib;

import java.io.File;

/**
 * A clip on the timeline: a media node that carries its effects and its place in time. Times are
 * in milliseconds: inPoint and end bound the part of the source that is used (an empty range uses
 * all of it), timestamp (the same as start and startTime) is where that part begins on the
 * timeline, endTime where it ends. offset is the length of the source.
 */
public abstract class Environment extends AbstractMediaNode {
	/** The effects applied to this clip, in order. */
	public final ArrayVector effects = new ArrayVector();
	public long offset;
	public long timestamp;
	public long start, inPoint, end;
	public long startTime, endTime;
	/** Source time minus timeline time. */
	public long timeShift;
	/** The length of the source file in bytes. */
	public long size;
	/** The track that holds this clip; its panel's lock button makes the clip refuse edits. */
	public NodeGroup holder;
	/** The same list as effects, under the names other files use. */
	public final ArrayVector content = effects, attributes = effects;
	/** The clip's own font settings: its effect badges and its shown text use them until a font effect overrides them. */
	public final FontProperties settings = new FontProperties();

	protected Environment(File file, int start, int id, ObjectList links, long offset) {
		super(file, start, id, links);
		this.offset = offset;
		endTime = offset;
		size = file.length();
	}

	/**
	 * Reads what writeState writes, in the same order. cacheDir and originalDir let the effects find
	 * files that have moved since the project was saved.
	 */
	protected Environment(DataReader reader, Graph timeline, String cacheDir, File originalDir) {
		super(reader, timeline);
		size = getFile().length();
		offset = reader.readLong();
		setRange(reader.readLong(), reader.readLong(), reader.readLong(), false);
		for (int i = reader.readInt(); --i >= 0;)
			effects.add(Effect.loadFrom(reader, cacheDir, originalDir));
	}

	protected Environment(Environment other) {
		super(other);
		this.offset = other.offset;
		this.size = other.size;
		setRange(other.timestamp, other.inPoint, other.end, false);
		for (int i = 0, n = other.effects.size(); i < n; i++)
			effects.add(Effect.copy((Effect) other.effects.get(i)));
	}

	public void writeState(DataWriter writer) {
		writeTo(writer);
		writer.writeLong(offset);
		writer.writeLong(timestamp);
		writer.writeLong(inPoint);
		writer.writeLong(end);
		writer.writeInt(effects.size());
		for (int i = 0, n = effects.size(); i < n; i++)
			Effect.saveTo((Effect) effects.get(i), writer);
	}

	/**
	 * Places the source range inPoint..end at timestamp on the timeline; with refresh set the change
	 * is announced.
	 */
	public void setRange(long timestamp, long inPoint, long end, boolean refresh) {
		this.timestamp = this.startTime = this.start = timestamp;
		this.inPoint = inPoint;
		this.end = end;
		this.endTime = timestamp + (end > inPoint ? end - inPoint : offset);
		this.timeShift = inPoint - timestamp;
		if (refresh) {
			invalidate(false);
			// The timeline is shown anew, so the player plays and its bar spans the new range.
			getGroup().controller.screen.getTopPage().getWorkspace().panel.refresh(getGroup());
			Project.markDirty();
		}
	}

	public abstract Environment duplicate();

	public abstract int getCodecType();

	public abstract boolean isSelectable();

	public abstract boolean isAttachable();

	public abstract boolean isSeekable();

	public int getType() {
		return getCodecType();
	}

	public boolean isSame(int type) {
		return getType() == type;
	}

	public String getTitle() {
		return null;
	}

	public long getStart() {
		return inPoint;
	}

	/** Where the used part ends in the source: the whole source after inPoint for an empty range. */
	protected long getEnd() {
		return end > inPoint ? end : inPoint + offset;
	}

	/**
	 * The length of the source, over which the player's bar runs with the clip's inPoint on it; a
	 * picture, whose source has no length, gives the length of its part.
	 */
	public long getDuration() {
		return offset > 0 ? offset : end - inPoint;
	}

	public long getLength() {
		return getEnd() - inPoint;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public boolean isKeyFrame() {
		return isSelectable();
	}

	public boolean isEnabled() {
		return isAttachable();
	}

	public boolean isLocked() {
		return isSeekable();
	}

	/** Only a stream of a media file joins the other streams of that file. */
	public boolean isLinkable() {
		return this instanceof MediaStream;
	}

	public boolean isAvailable() {
		return getFile().exists();
	}

	/** A clip that is shown; a hidden one is neither drawn nor heard. */
	public boolean isVisible() {
		return visible;
	}

	/** A track's source that has gone missing may be replaced by the dropped file. */
	public boolean canReplace(File source) {
		return !source.exists();
	}

	/** The timeline that holds this clip's track. */
	public ViewGroup getGroup() {
		return ((NodeGroup) parent).view;
	}

	/** The place of this clip's track in the timeline. */
	public int getTrackIndex() {
		return getGroup().indexOfChild(parent);
	}

	/** The place of this clip in its track. */
	public int getY() {
		return ((NodeGroup) parent).getNodes().indexOf(this);
	}

	/** Moves the clip to the end of the track above; an emptied track goes. */
	public void moveUp() {
		moveTo(getGroup().getPrevious((NodeGroup) parent));
	}

	/** Moves the clip to the end of the track below; an emptied track goes. */
	public void moveDown() {
		moveTo(getGroup().getNext((NodeGroup) parent));
	}

	private void moveTo(NodeGroup target) {
		if (target == null) return;
		delete(false);
		target.add(this, -1);
		target.view.invalidate();
	}

	/** Takes the clip out of its track, and the track out of the timeline once it is empty. */
	public void delete(boolean notify) {
		NodeGroup track = (NodeGroup) parent;
		track.remove(this);
		if (track.getNodes().isEmpty()) track.parent.remove(track);
		track.view.invalidate();
		if (notify) Project.markDirty();
	}

	public void addEffect(Effect effect, MessageController controller) {
		effects.add(effect);
	}

	public void removeEffect(Effect effect) {
		effects.removeElement(effect);
	}

	/** Shows the clip again: its label is rebuilt and, with relayout set, laid out anew. */
	public void invalidate(boolean relayout) {
		rebuildLabel();
		requestLayout(relayout);
	}

	/** Called after an effect dialog command; the clip's label shows the effects, so it is rebuilt. */
	public void onEffectCommand(int action, Environment clip, Effect effect) {
		rebuildLabel();
	}

	/**
	 * Mark A: links this clip to other, the clip chosen in the editor, as linkToGroup links the
	 * streams of one file: both share a state and a list.
	 */
	public void markA(Environment other) {
		if (other == null || other == this) return;
		markB();
		if (other.children == null) {
			other.state = getGroup().nextGroupId();
			other.children = new ObjectList().add(other);
		}
		state = other.state;
		children = other.children.add(this);
		rebuildLabel();
		other.rebuildLabel();
	}

	/** Mark B: takes this clip out of its link group. */
	public void markB() {
		if (children != null) children.removeElement(this);
		children = null;
		state = 0;
		rebuildLabel();
	}
}
