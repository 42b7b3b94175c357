/*
 * For row y, stores in mat[y] the result of ImageEffects.rgbInRange for each of the row's first w
 * colors. Each color is tested against tred, tgreen, tblue, diff, ufac and vfac.
 */
package lib;

public final class ColorMapTask
implements Listener {
    private final int w;
    private final int mX1;
    private final int mX2;
    private final int mcw;
    private final int[] colors;
    private final int colorstart;
    private final boolean[][] mat;
    private final int tred;
    private final int tgreen;
    private final int tblue;
    private final int diff;
    private final int ufac;
    private final int vfac;


    public ColorMapTask(int w, int mcw, int[] colors, boolean[][] mat, int tred, int tgreen, int tblue, int difference, int xfac, int yfac) {
        this.w = w;
        this.mX1 = 0;
        this.mX2 = 0;
        this.mcw = mcw;
        this.colors = colors;
        this.colorstart = 0;
        this.mat = mat;
        this.tred = tred;
        this.tgreen = tgreen;
        this.tblue = tblue;
        this.diff = difference;
        this.ufac = xfac;
        this.vfac = yfac;
    }


    @Override
    public final void dispatch(int y, Object unused1, Object unused2) {
        int nx = this.w;
        // mX1, mX2 and colorstart are zero, so the read index is y * mcw + nx. With mcw 640, row 2
        // and column 5, it reads index 1285.
        int my0 = this.mX1 + (this.mX2 + y) * this.mcw;
        while (--nx >= 0) {
            int c = this.colors[my0 + nx + this.colorstart];
            this.mat[y][nx] = ImageEffects.rgbInRange(c & 0xFF0000, c & 0xFF00, c & 0xFF, this.tred, this.tgreen, this.tblue, this.diff, this.ufac, this.vfac);
        }
    }

}
