package lib;

import java.io.File;

/**
 * Settings for an image source. Only the listed file extensions can be picked. isRenderable
 * returns false.
 */
public class ImageSourceParams extends Effect {

	@ControlLabel(value=10001122)
	@ControlOptions(value=SourceKind.class)
	public int kind = SourceKind.option1;

	@ControlLabel(value=10001150, hint=10001151)
	@ControlFilter(value=".png,.jpg,.gif,.bmp,.txt")
	public File sourceFile = null;
	
	@ControlLabel(value=10001152)
	@ControlOptions(value=AlignmentMode2.class)
	public int alignment = AlignmentMode2.leftOption;
	
	@ControlLabel(value=10001160)
	@ControlOptions(value=QualityLevel.class)
	public int quality = QualityLevel.midOption;
	
	/**
	 * Has no ControlRange, unlike opacity and the offsets below.
	 */
	@ControlLabel(value=10001170, hint=10001171)
	public int maxPixels = 10000;
	
	@ControlLabel(value=10001172, hint=10001173)
	@ControlRange(kind=1)
	public int opacity = 100;
	
	@ControlLabel(value=10001174, hint=10001175)
	@ControlRange(kind=1)
	public int offsetX = 0;
	
	@ControlLabel(value=10001176, hint=10001177)
	@ControlRange(kind=1)
	public int offsetY = 0;

	@Override
	public final boolean isActive(int featureId, Environment registry) {
		return 118 == featureId || 105 == featureId;
	}

	@Override
	public final int getTypeId() {
		return 10001120;
	}
	
	@Override
	public final boolean isRenderable() {
		return false;
	}
	
}
