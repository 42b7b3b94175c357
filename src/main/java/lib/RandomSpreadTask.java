/*
 * Per-row worker for ImageEffects.addRandomNoise. For each of count pixels starting at offset in
 * the given row, it draws a number and, when that number is at most chancePercent, replaces the
 * pixel with ImageEffects.noisePixel's result. LibUtils.parallelFor supplies the pixel array and
 * an index through dispatch's Object arguments, and that index selects the XorShift taken from
 * randoms.
 */
package lib;

/**
 * Applies a perturbation ("noise") to the given pixel based on the probability test to see whether the pixel should be
 * affected.
 *
 */
final class RandomSpreadTask implements Listener {
    private final XorShift[] randoms;
    private final int stride;
    private final int offset;
    private final int count;
    private final int chancePercent;
    private final int strength;
    private final int spreadR;
    private final int spreadG;
    private final int spreadB;
    private final int spreadA;

    /**
     * addRandomNoise passes the random color's alpha, red, green and blue and its noiseAmount as
     * strength, spreadR, spreadG, spreadB and spreadA, in that order.
     */
    RandomSpreadTask(final XorShift[] randoms, final int stride, final int offset,
                      final int count, final int chancePercent, final int strength,
                      final int spreadR, final int spreadG, final int spreadB, final int spreadA) {
        this.randoms = randoms;
        this.stride = stride;
        this.offset = offset;
        this.count = count;
        this.chancePercent = chancePercent;
        this.strength = strength;
        this.spreadR = spreadR;
        this.spreadG = spreadG;
        this.spreadB = spreadB;
        this.spreadA = spreadA;
    }


    @SuppressWarnings("PointlessBitwiseExpression")
    @Override
    public final void dispatch(final int rowIterCurrent, final Object pixels, final Object threadId) {
        // Anything other than an int[] here, or an Integer for threadId, fails with
        // ClassCastException; threadId must also be a valid index into randoms.
        int[] dataArr = (int[]) pixels;
        XorShift rand;
        int indexIteration, rowBreakIteration, pixel;
        rand = randoms[(Integer) threadId];
        for (indexIteration = rowIterCurrent * stride + offset, rowBreakIteration = indexIteration + count;
             indexIteration < rowBreakIteration; ++indexIteration) {
            // The test is <=, so a chancePercent of 0 still lets a draw of 0 through.
            if (rand.nextBounded(100) <= chancePercent) {
                pixel = dataArr[indexIteration];
                dataArr[indexIteration] = ImageEffects.noisePixel(pixel, (pixel & 0xff000000) >>> 24,
                        (pixel & 0x00ff0000) >>> 16, (pixel & 0x0000ff00) >>> 8, pixel & 0x000000ff,
                        strength, spreadR, spreadG, spreadB, spreadA,
                        rand);
            }
        }
    }
}
