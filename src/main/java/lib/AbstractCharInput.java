/*
 * Gives every input one readLine. It appends read() characters, newline included, and clears the
 * buffer first when strip is set.
 */
package lib;

abstract public class AbstractCharInput implements CharInput {

  @Override
  final public boolean readLine(TextBuffer txt, boolean strip) {
    if (strip) txt.setLength(0);
    for (int c; (c = this.read()) >= 0;) {
      txt.appendRepeated((char) c, 1);
      if (c == '\n') return true;
    }
    return false;
  }

}
