/*
 * Implements a pressable toggle widget that reports presses to a Listener and can show a tooltip
 * popup. A press comes from codes 10 or 32 in checkState on a focusable action, or from
 * resetOption with a negated code. It dispatches the attached data, or the press point when data
 * is null. On a focusable action, hasOptionTriple and applyOption make it active. Pointer motion
 * posts hintCode to the anchor and lays out the tooltip, while canFocus posts null and relocates
 * the tooltip.
 */
package lib;

public abstract class Action extends ToggleWidget implements ObjectSelector {
   public Listener listener;
   public Object data;
   private Listener fallbackListener;
   public PlainTextBoxButton tooltip = null;
   public int hintCode = -1;
   public Object tag;

   public Style createStyle( ) {
      // Starts from the inherited style and sets a zero-size border, margins of 2 and padding of 1
      // on each side, a size-16 font and fixed packed colours, passing false as each setter's last
      // argument.
      return super.createStyle( ).setBorder( 0, -16777216, 1193046, false ).setMargin( 2, 2, 2, 2, false ).setPadding( 1, 1, 1, 1, false ).setFont( ( String )null, 0, 16, false ).setColors( -16777216, 0, -16777216, -5446410, -7170667, -329224, false );
   }

   /** Shows value as the action's text; an action without text ignores it. */
   public void setValue( String value ) {
   }

   /**
    * Replaces both listener and data, which discards any group built by withListeners, and returns
    * this so calls can be chained.
    */
   public Action createItem( Listener listener, Object data ) {
      this.listener = listener;
      this.data = data;
      return this;
   }

   /**
    * A listener already set becomes a member of the group, and the group then takes its place;
    * with no listener set, the action just gets the bare group.
    */
   public final Action withListeners( ListenerGroup group ) {
      if ( this.listener != null ) {
         group.addListener( this.listener );
      }

      this.listener = group;
      return this;
   }

   final void setActive( boolean active ) {
      // Returning early when the state is unchanged skips both the super call and a possible
      // relayout.
      if ( active == this.isActive( ) ) {
         return;
      }

      super.setActive( active );
      // A relayout is needed only when activation changes the background; with equal selected and
      // normal backgrounds nothing visible changes.
      if ( this.style.colorSelectedBackground != this.style.colorNormalBackground ) {
         this.relayout( this, ( IntRect )null );
      }

      Listener fallback = this.fallbackListener;
   }

   /**
    * Activates only when focusable, enabled and visible, then reports the resulting state, which
    * is also true if the action was already active.
    */
   public final boolean tryActivate( ) {
      if ( this.isFocusable( ) && this.enabled && super.visible ) {
         this.setActive( true );
      }

      return this.isActive( );
   }

   /**
    * The tooltip is relocated before dispatch. With data null the listener gets the press point,
    * for example IntPoint(-1, -1) for a key press from checkState; otherwise data is passed and
    * the point is dropped.
    */
   public void onPress( int code, int x, int y ) {
      if ( this.tooltip != null ) {
         WidgetUtils.relocate( this.tooltip, this );
      }

      if ( this.listener != null ) {
         if ( this.data == null ) {
            this.listener.dispatch( code, this, new IntPoint( x, y ) );
         } else {
            this.listener.dispatch( code, this, this.data );
         }
      }

   }

   /**
    * On a focusable action, codes 10 and 32 act as a press at (-1, -1) and are consumed; any other
    * code, or a non-focusable action, falls back to the base handling.
    */
   public boolean checkState( int code, boolean primary, boolean secondary ) {
      if ( this.isFocusable( ) ) {
         switch ( code ) {
            case 10:
            case 32:
               this.onPress( code, -1, -1 );
               return true;
            default:
               break;
         }
      }

      return super.checkState( code, primary, secondary );
   }

   public boolean hasOptionTriple( int code, int x, int y ) {
      if ( this.isFocusable( ) ) {
         this.setActive( true );
         return true;
      } else {
         return super.hasOptionTriple( code, x, y );
      }
   }

   /**
    * Always consumes the call and reports a press with the negated code, so code 5 reaches the
    * listener as -5.
    */
   public boolean resetOption( int code, int x, int y ) {
      this.onPress( -code, x, y );
      return true;
   }

   public boolean applyOption( int code, int x, int y ) {
      if ( this.isFocusable( ) ) {
         this.setActive( true );
         return true;
      } else {
         return super.applyOption( code, x, y );
      }
   }

   /**
    * Each non-null text builds a new tooltip. hintCode 12 is the default, taken only when no code
    * is set. Clearing the tooltip resets hintCode to -1 only if it still holds 12, so a custom
    * code survives.
    */
   public final Action setTooltip( String text ) {
      if ( this.tooltip != null ) {
         WidgetUtils.relocate( this.tooltip, this );
      }

      if ( text == null ) {
         if ( this.tooltip != null ) {
            this.tooltip = null;
            if ( this.hintCode == 12 ) {
               this.hintCode = -1;
            }
         }
      } else {
         if ( this.hintCode == -1 ) {
            this.hintCode = 12;
         }

         this.tooltip = new PlainTextBoxButton( );
         this.tooltip.setText( text, true, true );
         this.tooltip.setName( "ToolTip" );
         this.tooltip.style.setBorderSizeAndColor( 1, 1193046 );
         // A transparent tooltip background is replaced with fixed packed colours.
         if ( ColorSearch.isTransparent( this.tooltip.style.colorNormalBackground ) ) {
            this.tooltip.style.setNormalColors( 1193046, -2236963 );
         }
      }

      return this;
   }

   /**
    * A non-negative hintCode is posted to the anchor on each motion; with a tooltip the popup is
    * laid out at the pointer and the motion is consumed.
    */
   protected final boolean onMotion( int x, int y ) {
      if ( this.hintCode >= 0 ) {
         WidgetUtils.getAnchor( ( Widget )this ).post( Integer.valueOf( this.hintCode ) );
      }

      if ( this.tooltip == null ) {
         return super.onMotion( x, y );
      } else {
         WidgetUtils.layoutPopup( this.tooltip, this, x, y );
         return true;
      }
   }

   /**
    * Posts null to the anchor when hints are enabled. While a tooltip exists it relocates the
    * tooltip and returns true instead of asking the base class.
    */
   public boolean canFocus( ) {
      if ( this.hintCode >= 0 ) {
         WidgetUtils.getAnchor( ( Widget )this ).post( ( Object )null );
      }

      if ( this.tooltip == null ) {
         return super.canFocus( );
      } else {
         WidgetUtils.relocate( this.tooltip, this );
         return true;
      }
   }
}
