/*
 * Holds three text options for a square convolution kernel, per-channel scales and per-channel
 * biases, plus the numeric settings parsed from them; only ids 118 and 105 activate it.
 */
package lib;

public class ConvolutionFilter extends Effect {
	@OptionKey(id = 10001082, labelId = 10001083)
	public String matrixText = "1";
	@OptionKey(id = 10001084, labelId = 10001085)
	public String rgbText = "0";
	@OptionKey(id = 10001086, labelId = 10001087)
	public String alphaText = "0";

	@Setting(index = 1)
	public float[][] matrix = null;
	@Setting(index = 11)
	public float redScale = 0.0f;
	@Setting(index = 12)
	public float greenScale = 0.0f;
	@Setting(index = 13)
	public float blueScale = 0.0f;
	@Setting(index = 21)
	public float redBias = 0.0f;
	@Setting(index = 22)
	public float greenBias = 0.0f;
	@Setting(index = 23)
	public float blueBias = 0.0f;

	@Override
	public final int getTypeId() {
		return 10001080;
	}
	@Override
	public final boolean isActive(int id, Environment scope) {
		return 118 == id || 105 == id;
	}

}
