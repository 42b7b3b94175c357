package lib;

/**
 * Rotates a clip by angle degrees about pivotX,pivotY and flips it by the flip orientation. The
 * values go to slots 10 to 13 of the frame state that the renderer draws with.
 */
public class RotateEffect extends Effect {
    @OptionKey(id = 10000112)
    public int angle = 0;

    @OptionKey(id = 10000114)
    public int pivotX = 0;

    @OptionKey(id = 10000116)
    public int pivotY = 0;

    @OptionKey(id = 10000118)
    public int flip = 0;

    public RotateEffect() {
    }

    public RotateEffect(int angle, int pivotX, int pivotY) {
        this.angle = angle;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    public final int getTypeId() {
        return 10000110;
    }

    @Override
    public final boolean isActive(int kind, Environment env) {
        return 118 == kind || 105 == kind;
    }

    @Override
    public final boolean isActiveFor(int kind) {
        return 99 == kind;
    }

    @Override
    public final boolean isRenderable() {
        return false;
    }

    @Override
    public final BitmapFactory process(long t, long start, BitmapFactory image, int x, int y, int[] state) {
        if (state != null) {
            state[10] = angle;
            state[11] = pivotX;
            state[12] = pivotY;
            state[13] = flip;
        }
        return image;
    }
}
