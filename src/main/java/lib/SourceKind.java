package lib;

/**
 * Values 1 to 11 are stored in ImageSourceParams.kind, and option1 is the default. Labels and
 * hints are resource ids, and only option1 has no hint.
 */
@ControlOrder(value=0)
public interface SourceKind {

	@ControlLabel(value=10001123)
	public int option1 = 1;
	
	@ControlLabel(value=10001124, hint=10001125)
	public int option2 = 2;
	
	@ControlLabel(value=10001126, hint=10001127)
	public int option3 = 3;
	
	@ControlLabel(value=10001128, hint=10001129)
	public int option4 = 4;
	
	@ControlLabel(value=10001130, hint=10001131)
	public int option5 = 5;
	
	@ControlLabel(value=10001132, hint=10001133)
	public int option6 = 6;
	
	@ControlLabel(value=10001134, hint=10001135)
	public int option7 = 7;
	
	@ControlLabel(value=10001136, hint=10001137)
	public int option8 = 8;
	
	@ControlLabel(value=10001138, hint=10001139)
	public int option9 = 9;

	@ControlLabel(value=10001140, hint=10001141)
	public int option10 = 10;
	
	@ControlLabel(value=10001142, hint=10001143)
	public int option11 = 11;
	
}
