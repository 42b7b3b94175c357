/*
 * Effect options stored in public fields, each tagged with OptionKey ids. The effect has type id
 * 10001180 and is active only for environment type 118.
 */
package lib;

/**
* Settings of the frame comparison filter.
*/
public class FilterSettings2 extends Effect {
	
	@OptionKey(id = 1216)
	@TypeRef(value = LabelIds.class)
	public int mode = 0;
	
	@OptionKey(id = 10001190, labelId = 10001191) public float strength = 5;
	
	@OptionKey(id = 10001192, labelId = 10001193) public int radius = 50;
	
	@OptionKey(id = 10001194, labelId = 10001195)
	@TypeRef(value = ResourceIds.class)
	public int sourceChannel = 1;
	
	@OptionKey(id = 10001196, labelId = 10001197)
	@TypeRef(value = ResourceIds.class)
	public int targetChannel = 0;
	
	@Override
	public final int getTypeId() {return 10001180;}
	
	/**
	 * The environment argument is not consulted.
	 */
	@Override
	public final boolean isActive(int type, Environment environment) {return 118 == type;}
}
