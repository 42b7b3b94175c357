/*
 * Builds the control for the index option as a list of layer indices taken from the track's view
 * group, and adds a text field row and a button to the option grid. The list walks the group from
 * 0 up to and including the position that lastIndexOf returns for 118. It skips stopped layers and
 * uses each remaining layer's first node index as both the title and the value.
 */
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
    
    ViewGroup portal = c.app.getTopPage().getStatusPanel().getTrack().getViewGroup();
    int topLayer = portal.lastIndexOf( 118, portal.childCount() );
    
    NodeGroup clip;
    int topAsset;
    
    for( int i = 0; i <= topLayer; i++ ) {
      // Do not show stopped layers
      if( (clip = portal.get( i )).getState().isStopped() == true ) {
        continue;
      }
      
      topAsset = ((AbstractMediaNode)clip.getNodes().get( 0 )).index;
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
    
    // insertRow(1) places the text field row right after the first row. The button goes into the
    // last column of row 1, and both controls are registered with actions at position -1.
    GridLayout sectionPanel = parent.insertRow( 1 );
    
    TextField layerControl 
      = (TextField) new TextField()
        .setText( rm.getString( 10001022, null ), 
          true, true );
    
    sectionPanel.addChild( 0, layerControl );
    actions.add( layerControl, -1 );
    
    actions.add( 
            parent.setChild( 1, parent.columnCount - 1, 
                new TextBoxButton().setText( 
                  rm.getString( 10001023, null ), true, true )),
          -1 );
  }
  
  
}
