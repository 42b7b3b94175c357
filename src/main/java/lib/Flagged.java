/*
 * Something with a checked flag that can be set and read.
 */
package lib;

public interface Flagged {
   Flagged setChecked( boolean flag );

   boolean isChecked( );
}
