/*
 * Something that can supply a text label for display.
 */
package lib;

public interface Labeled {
  String getLabel();
}
