/*
 * Holds the settings of an image-source effect as annotated public fields. These cover a source
 * kind, a file restricted to the listed extensions, alignment and quality choices drawn from their
 * option interfaces, a pixel limit, opacity and offsets. The effect is active only for features
 * 118 and 105, reports type id 10001120, and is not renderable.
 */
package lib;

import java.io.File;

public class ImageSourceParams extends Effect {

	@OptionKey(id=10001122)
	@TypeRef(value=SourceKind.class)
	public int kind = SourceKind.option1;

	@OptionKey(id=10001150, labelId=10001151)
	@StringRef(value=".png,.jpg,.gif,.bmp,.txt")
	public File sourceFile = null;
	
	@OptionKey(id=10001152)
	@TypeRef(value=AlignmentMode2.class)
	public int alignment = AlignmentMode2.leftOption;
	
	@OptionKey(id=10001160)
	@TypeRef(value=QualityLevel.class)
	public int quality = QualityLevel.midOption;
	
	/**
	 * Has no IntRange, unlike opacity and the offsets below.
	 */
	@OptionKey(id=10001170, labelId=10001171)
	public int maxPixels = 10000;
	
	@OptionKey(id=10001172, labelId=10001173)
	@IntRange(kind=1)
	public int opacity = 100;
	
	@OptionKey(id=10001174, labelId=10001175)
	@IntRange(kind=1)
	public int offsetX = 0;
	
	@OptionKey(id=10001176, labelId=10001177)
	@IntRange(kind=1)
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
