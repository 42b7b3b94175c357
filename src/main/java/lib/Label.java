/*
 * Text holder whose two setters both return a TextLabel.
 */
package lib;

public interface Label {
   String getText( );

   TextLabel setText( String text, boolean adjustWidth );

   TextLabel setText( String text );
}
