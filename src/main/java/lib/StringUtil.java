package lib;

/**
 * Null-safe emptiness checks for strings; CharScanner inherits them.
 */
public abstract class StringUtil {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}


	/**
	 * True for null and for strings of whitespace only.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
