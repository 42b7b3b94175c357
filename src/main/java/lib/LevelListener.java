/*
 * Only while the time input is active, sets its level from the source widget's offset and then
 * hands the event id and input to the host panel through access$000; inactive inputs ignore the
 * event.
 */
package lib;

final class LevelListener implements Listener {
   private TimelinePanel host;

   LevelListener(TimelinePanel host) {
      this.host = host;
   }

   @Override
   public final void dispatch(int event, Object source, Object value) {
      LevelWidget level = (LevelWidget)source;
      TimeInput input = (TimeInput)value;
      LevelWidget widget = level;
      int id = event;
      LevelListener listener = this;
      if (input.active) {
            input.setLevel(widget.offset, id);
            TimelinePanel.access$000(listener.host, id, input, listener.host);
      }
   }
}
