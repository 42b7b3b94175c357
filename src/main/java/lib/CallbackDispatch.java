/*
 * Static entry points that forward each lifecycle, option and event call to the given Anchor,
 * passing the arguments unchanged and in order. The class sits in package lib, so these calls can
 * reach hooks declared protected in that package, which code in other packages could not invoke
 * directly. No argument is checked, and a null callbacks throws NullPointerException.
 */
package lib;

public final class CallbackDispatch
{
   public static void dispatchApply(Anchor callbacks, GraphicsCanvas state, boolean newSize) { callbacks.apply(state, newSize); }
   public static void dispatchStart(Anchor callbacks) { callbacks.onStart(); }
   public static void dispatchStop(Anchor callbacks) { callbacks.onStop(); }
   public static void dispatchPause(Anchor callbacks) { callbacks.onPause(); }
   public static void dispatchResume(Anchor callbacks) { callbacks.onResume(); }
   public static void dispatchReset(Anchor callbacks) { callbacks.onReset(); }
   public static void dispatchClose(Anchor callbacks) { callbacks.onClose(); }
   public static void dispatchResize(Anchor callbacks, int w, int h) { callbacks.onResize(w, h); }

   /**
    * FlagA maps to isEnabled and FlagB to isLocked; both results are returned unchanged.
    */
   public static boolean dispatchFlagA(Anchor callbacks, int flag) { return callbacks.isEnabled(flag); }
   public static boolean dispatchFlagB(Anchor callbacks, int flag) { return callbacks.isLocked(flag); }
   public static boolean dispatchCheckState(Anchor callbacks, int which, boolean tolerate, boolean edit) { return callbacks.checkState(which, tolerate, edit); }
   public static boolean dispatchOptionTriple(Anchor callbacks, int p1, int p2, int p3) { return callbacks.hasOptionTriple(p1, p2, p3); }
   public static boolean dispatchWindow(Anchor callbacks, int p1, int p2, int p3, int p4) { return callbacks.checkWindow(p1, p2, p3, p4); }
   public static boolean dispatchOptionPair(Anchor callbacks, int p1, int p2) { return callbacks.hasOptionPair(p1, p2); }
   public static boolean dispatchApplyOption(Anchor callbacks, int p1, int p2, int p3) { return callbacks.applyOption(p1, p2, p3); }
   public static boolean dispatchResetOption(Anchor callbacks, int p1, int p2, int p3) { return callbacks.resetOption(p1, p2, p3); }

   /**
    * By position, misctime is passed sixth and flags seventh, which are the key and modifiers
    * slots of AbstractHost.handleEvent.
    */
   public static boolean dispatchEvent(Anchor callbacks, boolean forward, int what, Object object, int x, int y, int misctime, int flags) {
      return callbacks.handleEvent(forward, what, object, x, y, misctime, flags);
   }
}
