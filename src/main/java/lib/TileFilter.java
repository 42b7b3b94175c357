/*
 * Convolves the bitmap with the matrix, scales and biases that syncControls parsed, over the whole
 * image or over the region given by animId, id, dimens[8] and dimens[9].
 */
package lib;

public class TileFilter extends ConvolutionParser {
	@Override
	public final BitmapFactory process(long progress, long total, BitmapFactory source, int animId, int id, int[] dimens) {
		if (dimens == null) return ImageFilters.convolve(this.matrix, this.redScale, this.greenScale, this.blueScale, this.redBias, this.greenBias, this.blueBias, source, 0, 0, source.width(), source.height());
		else return ImageFilters.convolve(this.matrix, this.redScale, this.greenScale, this.blueScale, this.redBias, this.greenBias, this.blueBias, source, animId, id, dimens[8], dimens[9]);
	}
}
