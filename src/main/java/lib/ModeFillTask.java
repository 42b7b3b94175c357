/*
 * For row y, turns every mask value that differs from target into a number chosen by mode. The
 * number is stored into matList at row y and column x through DataUtil.putIntoNestedInt, which
 * also receives x2. Each store and the increment of done[0] happen under a lock on done, so
 * concurrent rows never interleave their updates to the map or the counter.
 */
package lib;

public final class ModeFillTask
implements Listener {
    private final int w;
    private final int x1;
    private final int x2;
    private final int[] mask;
    private final int target;
    private final int[] done;
    private final int mode;
    private final IntObjectMap matList;
    private final int threshold;
    private final int tred;
    private final int tgreen;
    private final int tblue;


    public ModeFillTask(int w, int x2, int[] mask, int target, int[] done, int mode, IntObjectMap matList, int threshold, int tred, int tgreen, int tblue) {
        this.w = w;
        this.x1 = 0;
        this.x2 = x2;
        this.mask = mask;
        this.target = target;
        this.done = done;
        this.mode = mode;
        this.matList = matList;
        this.threshold = threshold;
        this.tred = tred;
        this.tgreen = tgreen;
        this.tblue = tblue;
    }


    @Override
    public final void dispatch(int y, Object unused1, Object unused2) {
        // Rows start at y * w, but only x2 columns from x1 (zero) are visited, so w is the stride
        // and x2 the count.
        int off = y * this.w;
        int xend = this.x1 + this.x2;
        int x = this.x1;
        while (x < xend) {
            int orgval;
            if ((orgval = this.mask[off + x]) != this.target) {
                Object object = this.done;
                synchronized (object) {
                    switch (this.mode) {
                        case 1: {
                            // Mode 1 stores the top byte; for example, 0x80FF0000 stores 128.
                            DataUtil.putIntoNestedInt(this.matList, y, this.x2, x, (orgval & ~16777215) >>> 24);
                            break;
                        }
                        case 2: {
                            DataUtil.putIntoNestedInt(this.matList, y, this.x2, x, this.threshold);
                            break;
                        }
                        case 3: {
                            // Mode 3 stores the largest absolute channel distance to tred, tgreen
                            // and tblue, and mode 4 stores the smallest. Target colour 200,100,50
                            // and pixel 180,130,50 give 30 and 0.
                            DataUtil.putIntoNestedInt(this.matList, y, this.x2, x, MathUtil.max(MathUtil.abs(this.tred - (orgval >>> 16 & 255)), MathUtil.abs(this.tgreen - (orgval >>> 8 & 255)), MathUtil.abs(this.tblue - (orgval & 255))));
                            break;
                        }
                        case 4: {
                            DataUtil.putIntoNestedInt(this.matList, y, this.x2, x, MathUtil.min(MathUtil.abs(this.tred - (orgval >>> 16 & 255)), MathUtil.abs(this.tgreen - (orgval >>> 8 & 255)), MathUtil.abs(this.tblue - (orgval & 255))));
                            break;
                        }
                        case 5: {
                            // Mode 5 halves the sum of the red and green distances, adds the blue
                            // distance and halves again, so blue weighs twice as much. Distances
                            // 40, 20 and 10 give (30 + 10) >> 1 = 20.
                            DataUtil.putIntoNestedInt(this.matList, y, this.x2, x, (MathUtil.abs(this.tred - (orgval >>> 16 & 255)) + MathUtil.abs(this.tgreen - (orgval >>> 8 & 255)) >> 1) + MathUtil.abs(this.tblue - (orgval & 255)) >> 1);
                            break;
                        }
                        case 6: {
                            DataUtil.putIntoNestedInt(this.matList, y, this.x2, x, orgval);
                            break;
                        }
                        // An unknown mode stores 0 and still counts the pixel.
                        default: {
                            DataUtil.putIntoNestedInt(this.matList, y, this.x2, x, 0);
                        }
                    }
                    int[] nArray = this.done;
                    ++nArray[0];
                }
            }
            ++x;
        }
    }

}
