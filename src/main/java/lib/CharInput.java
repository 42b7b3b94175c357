/*
 * Contract for character sources: single reads, bulk reads into arrays, line reads and close.
 */
package lib;

public interface CharInput {

  int read();

  int readInto(char[] data, int off, int len);

  boolean readLine(TextBuffer txt, boolean strip);

  void close();

}
