package lib;

/**
 * Offset and margin settings. CropControl picks out the offset fields by labels 10000154 and
 * 10000155, so changing those labels breaks its listeners.
 */
public class OffsetParams extends Effect {

	@ControlLabel(value=10000154)
	@ControlOrder(value=1)
	@ControlRange(kind=1, flags=1)
	public int offsetX = 0;

	@ControlLabel(value=10000155)
	@ControlOrder(value=2)
	@ControlRange(kind=1, flags=1)
	public int offsetY = 0;
	
	@ControlLabel(value=10000152)
	@ControlOrder(value=3)
	@ControlRange(kind=1)
	public int marginX = 0;
	
	@ControlLabel(value=10000153)
	@ControlOrder(value=4)
	@ControlRange(kind=1)
	public int marginY = 0;
	
	OffsetParams() {
	}
	
	/**
	 * The margins stay 0.
	 */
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
