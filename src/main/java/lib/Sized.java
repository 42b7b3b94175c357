/*
 * Declares a single accessor returning a PixelSource image.
 */
package lib;

public interface Sized {
   PixelSource getImage( );
}
