package lib;

final class RefreshListener implements EventListener {
   private TimelinePanel host;

   RefreshListener(TimelinePanel host) {
      this.host = host;
   }

   @Override
   public final void dispatch(int event, Object source, Object value) {
      Widget widget = (Widget)source;
      Object payload = value;
      // Every event forces the same full refresh, whatever its source or value.
      this.host.refresh(true);
   }
}
