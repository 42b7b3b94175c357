package lib;

/**
 * A widget that shows an image with a scale mode.
 */
public interface ImageSource {
   int getScaleMode( );

   PixelSource getImage( );
}
