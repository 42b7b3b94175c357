/*
 * Map-backed option setting reporting the fixed type id 10000085.
 */
package lib;

public class PlainFilter extends MapOptionSetting{
	public PlainFilter(){}

	public PlainFilter(ObjectMap map){
		super(map);
	}
	
	@Override public final int getTypeId(){
		return 10000085;
	}
}
