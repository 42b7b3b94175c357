/*
 * Connects a root FocusContainer to host callbacks and controls repaint timing. Lifecycle calls
 * are forwarded to the container, and pointer coordinates are shifted by the container's layout
 * origin before it sees them. invalidateRect collects dirty rectangles, and requestFlush asks the
 * host to flush at most once until apply runs. apply clips to those rectangles, clears them,
 * resets both flags and draws the container. While resizing is true, invalidations and flush
 * requests are dropped; onResize sets it and only apply clears it.
 */
package lib;

import java.io.FilenameFilter;

public class Anchor extends AbstractHost {
   FocusContainer container;
   /**
    * Starts true, so nothing is collected or flushed before the first apply.
    */
   private boolean resizing = true;
   /**
    * Starts true so no flush is requested before the first apply; volatile because apply writes it
    * and requestFlush reads it without a lock.
    */
   private volatile boolean flushQueued = true;
   /**
    * Locked on itself when adding and when clearing in apply and onResize.
    */
   private final MergingRectList dirtyRects = new MergingRectList( );

   public Anchor( FocusContainer container ) {
      this.container = container;
   }

   /**
    * Wiring is done only when the container's host is not yet this anchor. The container is then
    * named Window and the anchor is pushed through its whole Cell subtree. A transparent
    * background gets fixed colours.
    */
   public final void setHost( HostCallbacks callbacks ) {
      super.setHost( callbacks );
      if ( this.container.host != this ) {
         FocusContainer window = this.container;
         Anchor self = this;
         FocusContainer target = window;
         window.setName( "Window" );
         target.propagateHost( target, self );
         if ( ColorSearch.isTransparent( target.style.colorNormalBackground ) ) {
            target.style.setColors( 1193046, -855568, 1193046, -855568, 1193046, 1193046 );
         }
      }
   }

   public final BitmapFactory getSettings( ) {
      return super.getSettings( );
   }

   public final AbstractHost setSettings( BitmapFactory settings ) {
      return super.setSettings( settings );
   }

   /**
    * Asks the host to flush only once until apply clears flushQueued, so many changes between
    * frames give a single flush request.
    */
   final void requestFlush( ) {
      if ( this.resizing ) {
         return;
      }
      if ( this.flushQueued ) {
         return;
      }
      this.flushQueued = true;
      this.host.flush( );
   }

   /**
    * Rectangles arriving while resizing are dropped; onResize clears the list afterwards anyway.
    */
   final void invalidateRect( IntRect rect ) {
      if ( this.resizing ) {
         return;
      }
      synchronized ( this.dirtyRects ) {
         this.dirtyRects.add( rect );
      }
   }

   protected final MergingRectList getDirtyRects( ) {
      return this.dirtyRects;
   }

   public final Renderer getRenderer( ) {
      return super.getRenderer( );
   }

   public void apply( GraphicsCanvas canvas, boolean drawRegions ) {
      MergingRectList rects = this.dirtyRects;
      synchronized ( this.dirtyRects ) {
         if ( drawRegions ) {
            // The clip is set from the collected rectangles before they are cleared, so when
            // drawRegions is true the canvas is limited to changed regions.
            canvas.setClip( this.dirtyRects );
         }

         this.dirtyRects.clear( );
      }

      // Clearing both flags here reopens requestFlush and invalidateRect for the next frame.
      this.flushQueued = false;
      this.resizing = false;
      this.container.draw( canvas );
   }

   public final int getWidth( ) {
      return super.getWidth( );
   }

   public final int getHeight( ) {
      return super.getHeight( );
   }

   public final void refresh( ) {
      super.refresh( );
   }

   /**
    * Discards rectangles collected earlier, then calls applyDpiScale on the container, which Cell
    * passes down to every child.
    */
   public final void onStart( ) {
      if ( this.dirtyRects != null ) {
         this.dirtyRects.clear( );
      }

      this.container.applyDpiScale( );
   }

   public void onStop( ) {
      this.container.onDestroy( );
   }

   public final void onPause( ) {
      this.container.onAttach( );
   }

   public final void onResume( ) {
      this.container.onDetach( );
   }

   public final void onReset( ) {
      this.container.onShow( );
   }

   /** Closes the window that this container is shown in. */
   public final void release( ) {
      if ( this.host != null ) {
         this.host.closeWindow( );
      }
   }

   public final void onClose( ) {
      if ( this.container != null ) {
         this.container.onHide( );
      }

   }

   public void onResize( int width, int height ) {
      // Set first so layout changes during the resize neither queue rectangles nor request
      // flushes.
      this.resizing = true;
      // Lays the container out at the origin with the new width and height, using mode 3 for both
      // axes.
      this.container.layoutIfChanged( super.getRenderer( ), 0, 0, width, ( byte )3, height, ( byte )3 );
      synchronized ( this.dirtyRects ) {
         this.dirtyRects.clear( );
      }
   }

   public final boolean isEnabled( int id ) {
      return this.container.isEnabled( id );
   }

   public final boolean isLocked( int id ) {
      return this.container.isLocked( id );
   }

   public final boolean checkState( int code, boolean primary, boolean secondary ) {
      return this.container.checkState( code, primary, secondary );
   }

   public final void setSize( boolean enabled, int width, int height ) {
      super.setSize( enabled, width, height );
   }

   public final boolean hasOptionTriple( int code, int x, int y ) {
      // Coordinates are moved into container space: a point at (50, 40) with the container at (10,
      // 5) arrives as (40, 35). The other pointer methods use the same shift.
      return this.container.hasOptionTriple( code, x - this.container.layoutBounds.x, y - this.container.layoutBounds.getY( ) );
   }

   public final boolean applyOption( int code, int x, int y ) {
      return this.container.applyOption( code, x - this.container.layoutBounds.x, y - this.container.layoutBounds.getY( ) );
   }

   public final boolean resetOption( int code, int x, int y ) {
      return this.container.resetOption( code, x - this.container.layoutBounds.x, y - this.container.layoutBounds.getY( ) );
   }

   public final boolean hasOptionPair( int x, int y ) {
      FocusContainer target = this.container;
      return target.hasOptionPair( x - this.container.layoutBounds.x, y - this.container.layoutBounds.getY( ) );
   }

   public final boolean checkWindow( int first, int second, int x, int y ) {
      return this.container.checkWindow( first, second, x - this.container.layoutBounds.x, y - this.container.layoutBounds.getY( ) );
   }

   public final boolean handleEvent( boolean withData, int code, Object data, int x, int y, int offsetX, int offsetY ) {
      // With withData the code and data go to Probe.push, otherwise Probe.search gets only the
      // code; both receive the point minus the given offsets.
      return withData ? Probe.push( this.container, code, data, x - offsetX, y - offsetY ) : Probe.search( this.container, code, x - offsetX, y - offsetY );
   }

   public final Clipboard getClipboard( ) {
      return super.getClipboard( );
   }

   public final void scan( String title, String path, String name, int mode, FilenameFilter filter, Listener listener, Object data ) {
      super.scan( title, path, name, mode, filter, listener, data );
   }
}
