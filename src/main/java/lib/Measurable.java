/*
 * Adds an integer extent to the image accessor declared by Sized.
 */
package lib;

public interface Measurable extends Sized {
   int getExtent( );
}
