package lib;

/**
* Settings of the frame comparison filter.
*/
public class FilterSettings2 extends Effect {
	
	@bA(a = 1216)
	@bC(a = LabelIds.class)
	public int mode = 0;
	
	/**
	 * strength is a percentage of 255 used as the colour tolerance; radius is the clearing
	 * threshold in percent.
	 */
	@bA(a = 10001190, b = 10001191) public float strength = 5;
	
	@bA(a = 10001192, b = 10001193) public int radius = 50;
	
	@bA(a = 10001194, b = 10001195)
	@bC(a = ImageSourceModes.class)
	public int sourceChannel = 1;
	
	@bA(a = 10001196, b = 10001197)
	@bC(a = ImageSourceModes.class)
	public int targetChannel = 0;
	
	@Override
	public final int getTypeId() {return 10001180;}
	
	/**
	 * Active only for type 118.
	 */
	@Override
	public final boolean isActive(int type, Environment environment) {return 118 == type;}
}
