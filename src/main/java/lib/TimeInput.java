package lib;

/**
 * Time slider of the timeline; while active, a level widget moves it to the level's offset.
 */
public class TimeInput extends PercentBar {
    public boolean active = true;

    public final TimeInput setLevel(int offset, int fire) {
        setValueChecked(offset, fire, false, true);
        return this;
    }
}
