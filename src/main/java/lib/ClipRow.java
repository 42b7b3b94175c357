package lib;

/**
 * A row of the clip list; userData holds the clip it shows.
 */
public class ClipRow extends FocusContainer {
    public Object userData;
}
