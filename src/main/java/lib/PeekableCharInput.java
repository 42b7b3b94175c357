/*
 * Extends the character input base with look-ahead and reading up to a delimiter.
 */
package lib;

abstract public class PeekableCharInput extends AbstractCharInput {

  abstract public int peek();

  abstract public int readUntil(char del);

}
