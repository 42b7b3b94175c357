/*
 * Replaces the control for the font family option with a drop-down list. The list starts with a
 * "Default" entry, then adds every name from the default loader except the five logical Java font
 * families, and finally selects the current fontFamily value. Every other option falls back to the
 * parent's control.
 */
package lib;

import java.lang.reflect.Field;

/**
 * Offers the installed font families in a drop-down list.
 */
public class FontFamilyPicker extends FontProperties
{
  
  
  @Override
  public final Action createControl( LocalizedResources rm, OptionKey k, 
      Field f, Object value, Environment env, MessageController c ) 
      throws IllegalAccessException 
  {
    switch( k.id() ) {
      case 10001012:
        // family
        TextSelect list;
        (list = new FontFamilyList( this )).setText( 
            rm.getString( 10001013, null ));
        list.addItem( "Default" );
        
        for( String name: Loader2.loadDefault().getNames() ) {
          // Skip the logical font families
          if( !"Dialog".equals( name ) 
              && !"DialogInput".equals( name ) 
              && !"Serif".equals( name )
              && !"SansSerif".equals( name )
              && !"Monospaced".equals( name ))
          {
            list.addItem( name );
          }
        }
        
        list.persistItems();
        list.selectItem( fontFamily );
        return list;
    }
    
    // Any option id other than the family, such as size or weight, gets the inherited control.
    return super.createControl( rm, k, f, value, env, c );
  }
  
  
}
