/*
 * Declares a selected index option starting at 0, under type id 10001020; it is active for events
 * 116 and 115, and active for event 99.
 */
package lib;

/**
 * Holds a selected index.
 */
public class IndexOption extends Effect
{
  
  @OptionKey( id = 10001024, labelId = 10001025 )
  public int selectedIndex = 0;
  
  /**
   * Active for events 116 and 115.
   */
  @Override
  public final boolean isActive( int event, Environment env ) {
    return 116 == event || 115 == event;
  }
  
  @Override
  public final boolean isActiveFor( int event ) {
    return 99 == event;
  }
  
  @Override
  public final int getTypeId() {
    return 10001020;
  }

}
