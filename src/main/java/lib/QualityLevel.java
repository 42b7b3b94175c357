/*
 * Three option constants numbered 1 to 3, each with its option key.
 */
package lib;

@Setting(index=0)
public interface QualityLevel {

	@OptionKey(id=10001161)
	public int lowOption = 1;
	
	@OptionKey(id=10001162)
	public int midOption = 2;
	
	@OptionKey(id=10001163)
	public int highOption = 3;

}
