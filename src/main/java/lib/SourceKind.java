/*
 * Defines eleven numbered option constants, 1 to 11, each tagged with an option key id, and every
 * one after the first also carries a label id. ImageSourceParams names this interface as the
 * TypeRef of its kind field, which defaults to option1.
 */
package lib;

@Setting(index=0)
public interface SourceKind {

	@OptionKey(id=10001123)
	public int option1 = 1;
	
	@OptionKey(id=10001124, labelId=10001125)
	public int option2 = 2;
	
	@OptionKey(id=10001126, labelId=10001127)
	public int option3 = 3;
	
	@OptionKey(id=10001128, labelId=10001129)
	public int option4 = 4;
	
	@OptionKey(id=10001130, labelId=10001131)
	public int option5 = 5;
	
	@OptionKey(id=10001132, labelId=10001133)
	public int option6 = 6;
	
	@OptionKey(id=10001134, labelId=10001135)
	public int option7 = 7;
	
	@OptionKey(id=10001136, labelId=10001137)
	public int option8 = 8;
	
	@OptionKey(id=10001138, labelId=10001139)
	public int option9 = 9;

	@OptionKey(id=10001140, labelId=10001141)
	public int option10 = 10;
	
	@OptionKey(id=10001142, labelId=10001143)
	public int option11 = 11;
	
}
