/*
 * Converts the clip-local time of a time input inside a clip row into a timeline position and sets
 * the host panel's position to it, passing the event id along.
 */
package lib;

final class ClipPositionListener implements Listener {
   private TimelinePanel host;

   ClipPositionListener(TimelinePanel host) {
      this.host = host;
   }

   @Override
   public final void dispatch(int event, Object source, Object value) {
      ToggleWidget item = (ToggleWidget)source;
      PercentBar input = (TimeInput)value;
      ToggleWidget cell = item;
      int id = event;
      ClipPositionListener listener = this;
      // The ancestor at depth 1 must be a ClipRow whose userData is the clip, or the casts throw.
      Environment clip = (Environment)((ClipRow)WidgetUtils.getAncestor(cell, 1)).userData;
      // Clip-local time to timeline position
      listener.host.getPosition().setValue(input.value + clip.start - clip.inPoint, id, true, true);
   }
}
