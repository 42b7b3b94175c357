package lib;

/**
 * A level control of the timeline; offset is the level it sets on the time inputs.
 */
public class LevelWidget extends PercentBar {
	public int offset;
}
