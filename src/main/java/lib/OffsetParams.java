/*
 * Holds four integer settings, x and y offsets and x and y margins, ordered by Setting index 1 to
 * 4; CropControl extends it. It is active for features 118 and 105 and metadata 99 and 105, with
 * type id 10000150.
 */
package lib;

public class OffsetParams extends Effect {

	@OptionKey(id=10000154)
	@Setting(index=1)
	@IntRange(kind=1, step=1)
	public int offsetX = 0;

	@OptionKey(id=10000155)
	@Setting(index=2)
	@IntRange(kind=1, step=1)
	public int offsetY = 0;
	
	@OptionKey(id=10000152)
	@Setting(index=3)
	@IntRange(kind=1)
	public int marginX = 0;
	
	@OptionKey(id=10000153)
	@Setting(index=4)
	@IntRange(kind=1)
	public int marginY = 0;
	
	OffsetParams() {
	}
	
	OffsetParams(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	@Override
	public final boolean isActive(int featureId, Environment registry) {
		return 118 == featureId || 105 == featureId;
	}

	@Override
	public final boolean isActiveFor(int metadataId) {
		return 99 == metadataId || 105 == metadataId;
	}

	@Override
	public final int getTypeId() {
		return 10000150;
	}
	
}
