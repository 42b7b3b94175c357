/*
 * For each row task, visits count pixels starting at ptr and randomly picks some of them. A picked
 * pixel is replaced by ImageEffects.blendOver of its own channels and a random amount drawn with
 * rand.nextBounded(amt).
 */
package lib;

final class RandomJitterTask
implements Listener {
    private final XorShift[] rands;
    private final int slen;
    private final int ptr;
    private final int count;
    private final int ratepc;
    private final int amt;
    private final int usigned;
    private final int vsigned;
    private final int fsigned;


    RandomJitterTask(XorShift[] rands, int slen, int ptr, int count, int ratepc, int amt, int usigned, int vsigned, int fsigned) {
        this.rands = rands;
        this.slen = slen;
        this.ptr = ptr;
        this.count = count;
        this.ratepc = ratepc;
        this.amt = amt;
        this.usigned = usigned;
        this.vsigned = vsigned;
        this.fsigned = fsigned;
    }


    @Override
    public final void dispatch(int task, Object source, Object index) {
        int[] colors = (int[])source;
        Integer rid = (Integer)index;
        // The worker id selects this task's XorShift, so tasks with different ids draw from
        // different generators. A null id throws when unboxed.
        XorShift rand = this.rands[rid];
        int cptr = task * this.slen + this.ptr;
        int limit = cptr + this.count;
        while (cptr < limit) {
            if (rand.nextBounded(100) <= this.ratepc) {
                int v = colors[cptr];
                // Alpha comes from the top byte and is passed first, followed by red, green and
                // blue.
                colors[cptr] = ImageEffects.blendOver((v & ~16777215) >>> 24, v >>> 16 & 255, v >>> 8 & 255, v & 255, rand.nextBounded(this.amt), this.usigned, this.vsigned, this.fsigned);
            }
            ++cptr;
        }
    }

}
