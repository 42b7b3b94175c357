package lib;

/**
 * Crops a clip to the rectangle from left,top of width by height. The player and the export read
 * the rectangle; the frame itself passes through unchanged.
 */
public class SizedFilter extends Effect {
    @OptionKey(id = 10000102)
    public int left = 0;

    @OptionKey(id = 10000104)
    public int top = 0;

    @OptionKey(id = 10000106)
    public int width = 0;

    @OptionKey(id = 10000108)
    public int height = 0;

    @Override
    public final int getTypeId() {
        return 10000100;
    }

    @Override
    public final boolean isActive(int kind, Environment env) {
        return 118 == kind || 105 == kind;
    }

    /**
     * One crop per clip.
     */
    @Override
    public final boolean isActiveFor(int kind) {
        return 99 == kind;
    }

    @Override
    public final boolean isRenderable() {
        return false;
    }
}
