package lib;

/**
 * Font family, size and weight options.
 */
public class FontProperties extends Effect
{
  /**
   * The default "Default" matches the first entry FontFamilyPicker lists.
   */
  @OptionKey( id = 10001012, labelId = 10001013 )
  public String fontFamily = "Default";
  
  @OptionKey( id = 10001014, labelId = 10001015 )
  public int fontSize = 8;
  
  @OptionKey( id = 10001016, labelId = 10001017 )
  public int fontWeight = 128;
  
  
  @Override
  public final int getTypeId() {
    return 10001010;
  }
  
  
  /**
   * For event 115 active only when the layer's color type is 2 or 3; always
   * active for event 116.
   */
  @Override
  public final boolean isActive( int event, Environment env ) {
    if( 115 == event ) {
      // For event 115, env must be a SubtitleItem or the cast throws ClassCastException.
      SubtitleItem clip = (SubtitleItem)env;
      switch( clip.getColorType() ) {
        case 2:
        case 3:
          return true;
      }
      
      return false;
      
    } else if( 116 == event ) {
      return true;
    }
    
    return false;
  }
  
  
  @Override
  public final boolean isActiveFor( int event ) {
    return 99 == event;
  }
}
