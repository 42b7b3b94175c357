package lib;

/**
 * What a ControlPanel shows: a track of the timeline and its selected clip.
 */
public class PanelModel {
	public NodeGroup track;
	public Environment selectedPanel;

	public int getCount() {
		return track.getNodes().size();
	}

	public Environment getNode(int index) {
		return (Environment) track.getNodes().get(index);
	}

	/** The index of the selected clip, which the panel's label shows. */
	public int getCurrentIndex() {
		return ((AbstractMediaNode) selectedPanel).index;
	}
}
