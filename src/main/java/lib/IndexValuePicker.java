package lib;

import java.lang.reflect.Field;

/**
 * Lets the user pick the index of a layer from a list.
 */
public class IndexValuePicker extends IndexOption
{
  
  
  /**
   * Lists the indices of the layers that are not stopped.
   */
  @Override
  public final Action createControl( LocalizedResources rm, OptionKey k, 
      Field f, Object value, Environment env, MessageController c ) 
  {
    ObjectListOption list;
    (list = new ObjectListOption()).setText( rm.getString( k.labelId(), null ));
    
    GridPanel portal = c.app.getDocument().getCanvas().getView().getPanel();
    // Rows 0 through topLayer inclusive are considered.
    int topLayer = portal.findLast( 118, portal.getCount() );
    
    Track clip;
    int topAsset;
    
    for( int i = 0; i <= topLayer; i++ ) {
      // Do not show stopped layers
      if( (clip = portal.getTrack( i )).getState().isStopped() == true ) {
        continue;
      }
      
      // The first asset's index serves as both the option title and its value. A track with no
      // assets throws here.
      topAsset = ((AbstractMediaNode)clip.getAssets().get( 0 )).index;
      list.addOption( 
          Integer.toString( topAsset ),  // title
          null, // no icon 
          true, // can select
          topAsset );
    }
    
    return list;
  }
  
  
  @Override
  public final void addControls( LocalizedResources rm, FocusContainer actions, 
      GridLayout parent, Environment env, MessageController c )
  {
    super.addControls( rm, actions, parent, env, c );
    
    GridLayout sectionPanel = parent.getSection( 1 );
    
    TextField layerControl 
      = new TextField()
        .configure( rm.getString( 10001022, null ), 
          true, true );
    
    // The text field goes first in section 1 and is also registered with the actions group.
    sectionPanel.add( 0, layerControl );
    actions.add( layerControl, -1 );
    
    // The button sits in the last column of row 1 and is registered with the actions group as
    // well.
    actions.addControl( 
            parent.setCell( 1, parent.getColumnCount() - 1, 
                new TextBoxButton().configure( 
                  rm.getString( 10001023, null ), true, true )),
          -1 );
  }
  
  
}
