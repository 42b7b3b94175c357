package lib;

/**
 * Applies an opacity derived from the strength option; when enabled, the
 * processed frames are also accumulated in a cached image.
 */
public class OpacityEffect extends EffectOptions
{
  
  @Setting( index = 1 )
  public int opacity = 0;
  
  private BitmapFactory cachedImage;
  
  private GraphicsCanvas cachedRenderer;
  
  
  /**
   * Transfers the strength value to a value in the range 0-255.
   */
  @Override
  public final void syncControls( Cell graphic, Environment env, 
      MessageController controller, boolean reset )
  {
    super.syncControls( graphic, env, controller, reset );
    opacity = LibUtils.applyPercent( 255, super.strength );
  }
  
  
  @Override
  public final BitmapFactory process( long due, long bph, BitmapFactory g,
      int xxx, int yyy, int[] mask  )
  {
    // Opacity is applied before caching, so the cache receives already faded frames.
    if( null == mask ) {
      // Apply to the entire image
      ImageFilters.applyOpacity( 
          g, opacity, 
          0, 0, 
          -1, -1 );
    } else {
      // Apply to the defined rect 
      ImageFilters.applyOpacity( 
          g, opacity, 
          xxx, yyy, 
          mask[ 8 ], mask[ 9 ] );
    }
    
    // The first enabled frame is only copied into the cache and returned as is. Each later frame
    // is drawn onto the cache, and the output becomes the cache, with all earlier frames beneath
    // it.
    if( super.enabled ) {
      if( null == cachedImage ) {
        cachedImage = BitmapFactory.copyOf( g, 256, false );
        cachedRenderer = cachedImage.getFormat();
      } else {
        cachedRenderer.drawImage( g, 0, 0 );
        
        // Replace the result with the accumulated image
        g.getFormat().clearRect( 0, 0, 0, g.width(), g.height() )
            .drawImage( cachedImage, 0, 0 ).reset();
      }
    }
    
    
    
    return g;
  }
  
  

  
}
