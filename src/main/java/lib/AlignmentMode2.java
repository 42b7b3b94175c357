/*
 * Defines three numbered option constants, 1 to 3, each tagged with an option key.
 */
package lib;

@Setting(index=0)
public interface AlignmentMode2 {

	@OptionKey(id=10001153)
	public int leftOption = 1;
	
	@OptionKey(id=10001154)
	public int centerOption = 2;
	
	@OptionKey(id=10001155)
	public int rightOption = 3;

}
