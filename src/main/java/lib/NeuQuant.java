package lib;

/**
 * Colour quantizer for GifEncoder: a one-dimensional self-organising map of 256 neurons trained on
 * a sample of the frame's 3-byte pixels. Components are kept scaled up by 16 (4 bits of bias);
 * GifEncoder scales them back, sorts the network and fills netIndex after train().
 */
final class NeuQuant {
    private static final int SIZE = 256;
    private static final int BIAS_SHIFT = 4;
    private static final int CYCLES = 100;
    private static final int FREQ_SHIFT = 16;
    private static final int FREQ_ONE = 1 << FREQ_SHIFT;
    private static final int BETA_SHIFT = 10;
    private static final int GAMMA_SHIFT = 10;
    private static final int RADIUS_SHIFT = 6;
    private static final int ALPHA_ONE = 1 << 10;
    private static final int RADPOWER_SHIFT = 8;
    private static final int NEIGH_ONE = 1 << (10 + RADPOWER_SHIFT);
    private static final int[] PRIMES = {499, 491, 487, 503};

    /** Slots 0..2 hold the colour components, slot 3 the entry's index once GifEncoder sets it. */
    public final int[][] network = new int[SIZE][4];
    /** Start positions in the network, sorted by slot 1, for each value of that component. */
    public final int[] netIndex = new int[256];
    private final int[] bias = new int[SIZE];
    private final int[] freq = new int[SIZE];
    private final int[] radPower = new int[SIZE >> 3];
    private final byte[] pixels;
    private final int length;
    private final int sampleFactor;

    NeuQuant(GifEncoder owner, byte[] rgb, int len, int sampleFactor) {
        this.pixels = rgb;
        this.length = len;
        this.sampleFactor = sampleFactor;
        // The neurons start on the grey diagonal, evenly spread from black to white.
        for (int i = 0; i < SIZE; i++) {
            int v = (i << (BIAS_SHIFT + 8)) / SIZE;
            network[i][0] = network[i][1] = network[i][2] = v;
            freq[i] = FREQ_ONE / SIZE;
        }
    }

    /**
     * Moves the neurons towards sampled pixels, with a learning rate and a neighbourhood radius that
     * shrink over 100 cycles. A small image is sampled in full.
     */
    final void train() {
        int factor = length < 3 * PRIMES[3] ? 1 : sampleFactor;
        int alphaDecay = 30 + (factor - 1) / 3;
        int samples = length / (3 * factor);
        int delta = Math.max(1, samples / CYCLES);
        int alpha = ALPHA_ONE;
        int radius = (SIZE >> 3) << RADIUS_SHIFT;
        int rad = setRadius(radius, alpha);
        // A step that is a prime not dividing the length visits pixels spread over the image.
        int step = 3;
        if (factor > 1) {
            step = 3 * PRIMES[3];
            for (int p = 0; p < 3; p++) {
                if (length % PRIMES[p] != 0) {
                    step = 3 * PRIMES[p];
                    break;
                }
            }
        }
        int pos = 0;
        for (int i = 0; i < samples; ) {
            int c0 = (pixels[pos] & 0xff) << BIAS_SHIFT;
            int c1 = (pixels[pos + 1] & 0xff) << BIAS_SHIFT;
            int c2 = (pixels[pos + 2] & 0xff) << BIAS_SHIFT;
            int j = contest(c0, c1, c2);
            move(network[j], alpha, ALPHA_ONE, c0, c1, c2);
            // Neighbours move less the farther they are from the winner.
            for (int m = 1; m < rad; m++) {
                if (j + m < SIZE) move(network[j + m], radPower[m], NEIGH_ONE, c0, c1, c2);
                if (j - m >= 0) move(network[j - m], radPower[m], NEIGH_ONE, c0, c1, c2);
            }
            if ((pos += step) >= length) {
                pos -= length;
            }
            if (++i % delta == 0) {
                alpha -= alpha / alphaDecay;
                radius -= radius / 30;
                rad = setRadius(radius, alpha);
            }
        }
    }

    private int setRadius(int radius, int alpha) {
        int rad = radius >> RADIUS_SHIFT;
        if (rad <= 1) {
            return 0;
        }
        for (int m = 0; m < rad; m++) {
            radPower[m] = alpha * (((rad * rad - m * m) << RADPOWER_SHIFT) / (rad * rad));
        }
        return rad;
    }

    private static void move(int[] n, int rate, int one, int c0, int c1, int c2) {
        n[0] -= rate * (n[0] - c0) / one;
        n[1] -= rate * (n[1] - c1) / one;
        n[2] -= rate * (n[2] - c2) / one;
    }

    /**
     * Returns the neuron nearest to the colour after its bias, which favours neurons that seldom
     * win so that every neuron ends up used. The nearest neuron by plain distance wins more often.
     */
    private int contest(int c0, int c1, int c2) {
        int best = Integer.MAX_VALUE, bestBiased = Integer.MAX_VALUE;
        int bestPos = 0, bestBiasedPos = 0;
        for (int i = 0; i < SIZE; i++) {
            int[] n = network[i];
            int dist = Math.abs(n[0] - c0) + Math.abs(n[1] - c1) + Math.abs(n[2] - c2);
            if (dist < best) {
                best = dist;
                bestPos = i;
            }
            int biased = dist - (bias[i] >> (FREQ_SHIFT - BIAS_SHIFT));
            if (biased < bestBiased) {
                bestBiased = biased;
                bestBiasedPos = i;
            }
            int decay = freq[i] >> BETA_SHIFT;
            freq[i] -= decay;
            bias[i] += decay << GAMMA_SHIFT;
        }
        freq[bestPos] += FREQ_ONE >> BETA_SHIFT;
        bias[bestPos] -= FREQ_ONE << (GAMMA_SHIFT - BETA_SHIFT);
        return bestBiasedPos;
    }
}
