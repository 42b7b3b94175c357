/*
 * Sets the time input to the clip-local time that matches the host panel's position, using the
 * clip stored as the player session's user data.
 */
package lib;

final class PositionInputListener implements Listener {
   private TimelinePanel host;

   PositionInputListener(TimelinePanel host) {
      this.host = host;
   }

   @Override
   public final void dispatch(int event, Object source, Object value) {
      ToggleWidget item = (ToggleWidget)source;
      PercentBar input = (TimeInput)value;
      int id = event;
      PositionInputListener listener = this;

      try {
         Environment clip = (Environment)listener.host.core.getPlayer().getSession().userData;
         // Timeline position to clip-local time
         input.setValue(((PercentBar)listener.host.getPosition()).value - clip.start + clip.inPoint, id, true, true);
      } catch (IndexOutOfBoundsException e) {
         // If the lookup throws IndexOutOfBoundsException, the input is set to one below its
         // maximum.
         input.setValue(input.maximum - 1L);
      }
   }
}
