/*
 * Holds an ordered list of child widgets, hands their arrangement to a replaceable FocusHandler,
 * and shares one Anchor host across nested cells. Adding a child unhooks it from its old parent
 * first, which is also how moveUp and moveDown swap neighbours. Changes travel upward: clipChild
 * shifts a rectangle by each ancestor's origin until the root hands it to the host, and relayout
 * climbs to request a flush. layoutChild marks cells dirty until the layout handler absorbs the
 * change or the root lays itself out again. Attach, detach, show, hide, scaling and destroy calls
 * are passed to each child.
 */
package lib;

public class Cell extends ToggleWidget {
   private final ArrayVector children = new ArrayVector( 16 );
   /**
    * Public so the arrangement strategy can be swapped; it is notified when children are removed
    * or cleared.
    */
   public FocusHandler layout = new FlowLayout( ( byte )16 );
   /**
    * Set by add, assignHost and propagateHost. While it is null, invalidation and flush requests
    * stop at the root.
    */
   Anchor host;

   public Cell( ) {
      this.setName( "Container" );
   }

   static void assignHost( Cell cell, Anchor host ) {
      cell.host = host;
   }

   /**
    * Sets host on the given cell and recurses into each child that is itself a Cell, visiting
    * children from last to first; other widgets are skipped.
    */
   final void propagateHost( Cell cell, Anchor host ) {
      cell.host = host;
      int index = cell.childCount( );
      while ( --index >= 0 ) {
         if ( cell.childAt( index ) instanceof Cell ) {
            this.propagateHost( ( Cell )cell.childAt( index ), host );
         }
      }

   }

   /**
    * A child that already has a parent, even this cell, is removed first, so re-adding moves it. A
    * negative index appends; otherwise the child is inserted at index.
    */
   public Cell add( Widget child, int index ) {
      if ( child.parent != null ) {
         child.parent.remove( child );
         Cell childCell;
         // A Cell coming from a subtree with a different host has the new host pushed through all
         // of its descendants.
         if ( child instanceof Cell && ( childCell = ( Cell )child ).host != this.host ) {
            childCell.propagateHost( childCell, this.host );
         }
      }

      if ( child instanceof Cell ) {
         ( ( Cell )child ).host = this.host;
      }

      child.parent = this;
      if ( index < 0 ) {
         this.children.add( ( Object )child );
      } else {
         this.children.insert( index, child );
      }

      return this;
   }

   public final int indexOfChild( Widget child ) {
      return this.children.indexOf( child );
   }

   public final int childCount( ) {
      return this.children.size( );
   }

   public final Widget childAt( int index ) {
      return ( Widget )this.children.get( index );
   }

   final ArrayVector children( ) {
      return this.children;
   }

   /**
    * Removes by position, lets the layout react through onAttach with the removed child, and
    * detaches the child.
    */
   public Cell removeAt( int index ) {
      Widget child = ( Widget )this.children.removeAt( index );
      this.layout.onAttach( child );
      child.parent = null;
      return this;
   }

   /**
    * A widget that is not a child is ignored, and the layout is not notified.
    */
   public Cell remove( Widget child ) {
      if ( this.children.removeElement( child ) ) {
         this.layout.onAttach( child );
         child.parent = null;
      }

      return this;
   }

   /**
    * Each child's parent is nulled before the layout's onDetach and the list's clearNulls run.
    */
   public Cell clear( ) {
      int index = this.children.size( );

      while ( --index >= 0 ) {
         ( ( Widget )this.children.get( index ) ).parent = null;
      }

      this.layout.onDetach( );
      this.children.clearNulls( );
      return this;
   }

   /**
    * Swaps track with its previous sibling through add. With [A, B, C] and track C at 2, add(B, 2)
    * gives [A, C, B] and add(C, 1) keeps it, returning 2. Returns -1 when track is already first
    * and throws when it is not a child.
    */
   protected final int moveUp( NodeGroup track ) {
      int index;
      if ( ( index = this.indexOfChild( track ) ) < 0 ) {
         throw new IndexOutOfBoundsException( );
      } else if ( index == 0 ) {
         return -1;
      } else {
         this.add( this.childAt( index - 1 ), index );
         this.add( track, index - 1 );
         return index;
      }
   }

   /**
    * Mirror of moveUp: with [A, B, C] and track A at 0, add(B, 0) gives [B, A, C] and add(A, 1)
    * keeps it, returning 0. Returns -1 when track is already last.
    */
   protected final int moveDown( NodeGroup track ) {
      int index;
      if ( ( index = this.indexOfChild( track ) ) < 0 ) {
         throw new IndexOutOfBoundsException( );
      } else if ( index == this.childCount( ) - 1 ) {
         return -1;
      } else {
         this.add( this.childAt( index + 1 ), index );
         this.add( track, index + 1 );
         return index;
      }
   }

   /**
    * Sums layoutBounds.x up the parent chain, so a cell at 5 inside a parent at 20 under a root at
    * 0 is at 25.
    */
   protected int computeScreenX( Widget widget ) {
      return this.parent == null ? this.layoutBounds.x : this.layoutBounds.x + this.parent.computeScreenX( widget );
   }

   public final int getScreenX( ) {
      return this.computeScreenX( this );
   }

   protected int computeScreenY( Widget widget ) {
      return this.parent == null ? this.layoutBounds.getY( ) : this.layoutBounds.getY( ) + this.parent.computeScreenY( widget );
   }

   public final int getScreenY( ) {
      return this.computeScreenY( this );
   }

   /**
    * Does nothing here; the inherited behaviour is reached through updateBoundsInBase and
    * requestLayout(false).
    */
   final void updateBounds( IntRect rect ) {
   }

   /**
    * Rectangles of zero or negative width are dropped. Each level shifts the rectangle by its own
    * origin, so it reaches the host in root coordinates; a root without a host discards it.
    */
   protected void clipChild( Widget widget, IntRect rect ) {
      if ( rect.width > 0 ) {
         rect.translate( this.layoutBounds.x, this.layoutBounds.getY( ) );
         if ( this.parent == null ) {
            if ( this.host == null ) {
               return;
            }

            this.host.invalidateRect( rect );
         } else {
            this.parent.clipChild( widget, rect );
         }

      }
   }

   // Walks up until a dirty ancestor is found; the root asks its host to flush.
   public final void relayout( Widget child, IntRect rect ) {
      for ( Cell cell = this; !cell.dirty; cell = cell.parent ) {
         if ( cell.parent == null ) {
            if ( cell.host == null ) {
               return;
            }

            cell.host.requestFlush( );
            return;
         }

         // When child is the cell being visited, the inherited bounds update runs with rect, which
         // requestLayout passes as null.
         if ( child == cell ) {
            cell.updateBoundsInBase( rect );
         }
      }

   }

   /**
    * True climbs through relayout to request a flush; false only runs the inherited bounds update
    * for this cell.
    */
   public final void requestLayout( boolean propagate ) {
      if ( propagate ) {
         this.relayout( this, ( IntRect )null );
      } else {
         super.updateBounds( ( IntRect )null );
      }

   }

   public void paintContent( Painter painter ) {
      try {
         // The count is read once. An index error, or a slot read as null, caused by children
         // shrinking mid-paint is logged instead of aborting the paint.
         int count = this.children.size( );

         for ( int i = 0; i < count; ++i ) {
            ( ( Widget )this.children.get( i ) ).draw( painter );
         }
      } catch ( IndexOutOfBoundsException | NullPointerException e ) {
         BaseLogger.log( ( byte )6, e );
      }

   }

   /**
    * The layout handler gets this cell's y, width and height plus the child; returning true means
    * it handled the change and propagation stops.
    */
   protected void layoutChild( Widget child, Renderer renderer ) {
      if ( child != this ) {
         FocusHandler handler = this.layout;
         int x = this.layoutBounds.x;
         if ( handler.handleKey( renderer, this.layoutBounds.getY( ), this.layoutBounds.width, this.layoutBounds.height, child ) ) {
            return;
         }
      }

      // Otherwise the cell is marked dirty and the request climbs; the root lays itself out again
      // at the origin with its own bounds size and mode 3.
      this.dirty = true;
      if ( this.parent == null ) {
         this.layoutIfChanged( renderer, 0, 0, this.bounds.width, ( byte )3, this.bounds.height, ( byte )3 );
      } else {
         this.parent.layoutChild( this, renderer );
      }

   }

   /**
    * Does nothing when no anchor or renderer is reachable.
    */
   protected final void requestRedraw( Widget child ) {
      AbstractHost owner;
      if ( ( owner = WidgetUtils.getAnchor( ( Widget )this ) ) == null ) {
         return;
      }

      Renderer renderer;
      if ( ( renderer = owner.getRenderer( ) ) == null ) {
         return;
      }

      this.layoutChild( child, renderer );
   }

   final void layoutChildren( Renderer renderer, IntRect rect, byte mode ) {
      this.layout.layout( renderer, rect, this.children, mode );
   }

   /**
    * Non-negative fixed sizes are applied before the children are laid out and again afterwards,
    * so the layout cannot change them.
    */
   protected void layoutSelf( Renderer renderer, IntRect rect, byte widthMode, byte heightMode, int fixedWidth, int fixedHeight ) {
      if ( fixedWidth >= 0 ) {
         rect.setWidth( fixedWidth );
      }

      if ( fixedHeight >= 0 ) {
         rect.setHeight( fixedHeight );
      }

      int width = rect.width;
      int height = rect.height;
      if ( !this.dirty ) {
         FocusHandler current = this.layout;
      }

      this.layoutChildren( renderer, rect, widthMode );
      // Without a fixed width the root keeps the incoming width. A nested cell in mode 2 or 3
      // takes the larger of the laid-out and incoming widths, so needing 140 against 100 given
      // yields 140, and needing 60 yields 100.
      if ( fixedWidth >= 0 ) {
         rect.setWidth( fixedWidth );
      } else if ( this.parent == null ) {
         rect.setWidth( width );
      } else {
         switch ( widthMode ) {
            case 2:
            case 3:
               rect.setWidth( MathUtil.max( rect.width, width ) );
               break;
            case 4:
         }
      }

      // Height follows the same order of rules as width, using heightMode.
      if ( fixedHeight >= 0 ) {
         rect.setHeight( fixedHeight );
      } else if ( this.parent == null ) {
         rect.setHeight( height );
      } else {
         switch ( heightMode ) {
            case 2:
            case 3:
               rect.setHeight( MathUtil.max( rect.height, height ) );
            case 4:
         }
      }

   }

   /**
    * Both measure methods return 0 whatever the arguments.
    */
   protected final int measureWidth( Renderer renderer, int first, int second, int third, int fourth ) {
      return 0;
   }

   protected final int measureHeight( Renderer renderer, int first, int second, int third, int fourth ) {
      return 0;
   }

   /**
    * Scales this cell and then each child, last to first; Cell children recurse the same way.
    */
   protected final void applyDpiScale( ) {
      super.applyDpiScale( );
      int index = this.children.size( );

      while ( --index >= 0 ) {
         ( ( Widget )this.children.get( index ) ).applyDpiScale( );
      }

   }

   protected final void onAttach( ) {
      int index = this.children.size( );

      while ( --index >= 0 ) {
         ( ( Widget )this.children.get( index ) ).onAttach( );
      }

   }

   protected final void onDetach( ) {
      int index = this.children.size( );

      while ( --index >= 0 ) {
         ( ( Widget )this.children.get( index ) ).onDetach( );
      }

   }

   protected final void onShow( ) {
      int index = this.children.size( );

      while ( --index >= 0 ) {
         ( ( Widget )this.children.get( index ) ).onShow( );
      }

   }

   public final void onHide( ) {
      int index = this.children.size( );

      while ( --index >= 0 ) {
         ( ( Widget )this.children.get( index ) ).onHide( );
      }

   }

   /**
    * Destroys children from an array copy, so changes to the child list during the calls do not
    * change which children are visited.
    */
   public void onDestroy( ) {
      Widget[] widgets;
      int count = ( widgets = ( Widget[] )this.children.toArray( new Widget[ this.children.size( ) ] ) ).length;

      for ( int i = 0; i < count; ++i ) {
         widgets[ i ].onDestroy( );
      }

   }

   /**
    * Reaches the inherited updateBounds, which the empty override in this class would otherwise
    * hide.
    */
   private void updateBoundsInBase( IntRect rect ) {
      super.updateBounds( rect );
   }
}
