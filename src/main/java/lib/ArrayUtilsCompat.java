/*
 * Declares no members of its own and adds nothing to ArrayUtils2.
 */
package lib;

class ArrayUtilsCompat extends ArrayUtils2 {}
