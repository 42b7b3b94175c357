/*
 * Static helpers for the widget tree: forwarding wrappers for layout and hit tests, and walks up
 * to the hosting Anchor or root Cell. There are also child lookups by index path or by class,
 * recursive enabling, popup placement and loading of the style configuration. getAnchor stores the
 * host it resolves on each hostless Cell it passes, so later lookups stop sooner.
 */
package lib;

import java.io.File;

public abstract class WidgetUtils {
 public static void layoutIfChanged(Widget w, Renderer h, int hintX,
    int hMode, int hintY, byte scale, int vMode_, byte interpolate)
 {
  w.layoutIfChanged(h, hintX, hMode, hintY, scale, vMode_, interpolate);
 }

 public static void setBounds(Action action, IntRect outBounds) {
  if (!action.visible) return;
  action.updateBounds(outBounds);
 }

 public static void layoutAt(Widget w, Renderer h, int x, int y,
    int layoutWidth, int layoutHeight, boolean phaseIsLast)
 {
  w.layoutAt(h, x, y, layoutWidth, layoutHeight, phaseIsLast);
 }

 /**
  * Climbs to the nearest Cell. If that Cell has no host, it asks the Cell's parent recursively and
  * records the answer with Cell.assignHost. Returns null for a null widget or for a hostless Cell
  * with no parent.
  */
 public static Anchor getAnchor(Widget w) {
  for (;;) {
   if (w == null) return null;
   if (w instanceof Cell) break;
   w = (Widget) w.parent;
  }
  Cell c = (Cell) w;
  Anchor important = c.host;
  if (important != null) return important;
  if (w.parent == null) return null;
  important = getAnchor((Widget) w.parent);
  Cell.assignHost(c, important);
  return important;
 }

 /**
  * Prefers the anchor's container. Without an anchor, it climbs to the topmost Cell, or returns w
  * itself cast to Cell when w has no parent.
  */
 public static Cell getRootCell(ToggleWidget w) {
  Anchor important = getAnchor((Widget) w);
  if (important != null) {
   return important.container;
  }
  if (w.parent == null) return (Cell) w;
  Cell up = w.parent;
  for (;;) {
   final Cell down = up.parent;
   if (down == null) return up;
   up = down;
  }
 }

 /**
  * Every index but the last selects a Cell to descend into; the last selects the result. For
  * example, -1 with 4 children is index 3.
  */
 public static Widget findWidget(MenuDialog menu, int ... path) {
  Cell input = menu;
  int length = path.length;
  int end = length - 1;
  int index = 0;
  for (;;) {
   if (index >= end) break;
   int i = path[index];
   // negative indices count from the end
   if (i < 0) {
    i = input.childCount() + i;
   }
   input = (Cell) input.childAt(i);
   ++index;
  }
  int i = path[end];
  if (i < 0) i = input.childCount() + i;
  return input.childAt(i);
 }

 /**
  * Returns the index of the n-th match, counting from zero, scanning from first in either
  * direction. derived accepts subclasses; otherwise the class must equal wanted exactly. A
  * negative n throws. For example, children A, B, A with wanted A, n 1 and first 0 give 2.
  */
 public static int indexOfChild(Cell input, Class wanted, boolean derived,
    int n, boolean reversed, int first)
 {
  if (n < 0) throw new IllegalArgumentException(String.valueOf(n));
  int index = first;
  int last;
  int direction;
  if (reversed) {
   direction = -1;
   last = -1;
   if (index < 0) return -1;
  } else {
   direction = 1;
   last = input.childCount();
   if (index >= last) return -1;
  }
  int countdown = 0;
  for (; index != last; index += direction) {
   Widget w = input.childAt(index);
   if (derived) {
    if (wanted.isAssignableFrom(w.getClass())) {
     if (countdown == n) return index;
     ++countdown;
    }
   } else if (wanted == w.getClass()) {
    if (countdown == n) return index;
    ++countdown;
   }
  }
  return -1;
 }

 public static Widget findChild(Cell cell, Class type, boolean derived,
    int index, boolean fromEnd, int start)
 {
  int n = indexOfChild(cell, type, derived, index, fromEnd, start);
  if (n < 0) return null;
  return cell.childAt(n);
 }

 /** Takes w out of its parent and returns the host it was shown through, or null. */
 public static Anchor detach(Widget w) {
  Anchor host = getAnchor(w);
  if (w.parent != null) w.parent.remove(w);
  return host;
 }

 /** The ancestor of w at the given offset, as getAncestor. */
 public static Cell findChild(ToggleWidget w, int offset) {
  return getAncestor(w, offset);
 }

 /** Follows the child indices of path down from cell. */
 public static Widget findChild(Cell cell, int[] path) {
  Widget w = cell;
  for (int i : path) w = ((Cell) w).childAt(i);
  return w;
 }

 /**
  * Offset 1 gives the parent and 2 the grandparent; an offset of 0 or less also gives the parent.
  */
 public static Cell getAncestor(ToggleWidget w, int offset)
 {
  Cell ancestor = w.parent;
  offset--;
  while (--offset >= 0) ancestor = ancestor.parent;
  return ancestor;
 }

 /**
  * Recursion gives the state to the whole subtree below input, but not to input itself; children
  * are visited last to first.
  */
 public static void setEnabledAll(Cell input, boolean enabled,
    boolean sound)
 {
  int index = input.childCount();
  while (--index >= 0) {
   Widget w = input.childAt(index);
   w.setEnabled(enabled, false, sound);
   if (!(w instanceof Cell)) continue;
   setEnabledAll((Cell) w, enabled, sound);
  }
 }

 public static boolean containsPoint(Widget w, int x, int y) {
  return w.containsPoint(x, y);
 }

 public static boolean isHit(ToggleWidget w, int x, int y) {
  return w.checkReady() && w.containsPoint(x, y) && w.enabled;
 }

 static JsonObject loadStyle() {
  // Starts from the style entry found for Widget.class, with an empty object as the default. If it
  // names a "file", that file under the config directory is merged in, then "<base>@<os>.json"
  // beside it, then "<base>@<os>.<language>.json". The last two are merged only if readable. A
  // failure is logged, and the root merged so far is returned.
  JsonObject root = (JsonObject) (JsonConfigLoader
    .lookupWithClass(Widget.class, "melib", "style", null,
      new JsonObject(), false)
  );
  String linked = root.getString("file", (String) null);
  if (!CharScanner.isNullOrEmpty(linked)) do {
   try {
    File subConfig = new File(JsonConfigLoader.getConfigDirectory(),
      PathUtils.toNativeSeparators(linked));
    JsonFile json = new JsonFile(subConfig);
    root.putAll(json);
    File osConfig = new File(subConfig.getParentFile(), String.valueOf(
      PathUtils.getBaseName(subConfig.getName()))
      + '@' + CpuInfo.detectOperatingSystem() + ".json");
    if (osConfig.canRead()) {
     json = new JsonFile(osConfig);
     root.putAll(json);
    }
    String language = LocalizedResources.currentLanguage();
    File languageConfig = new File(osConfig.getParentFile(), String.valueOf(
      PathUtils.getBaseName(osConfig.getName()))
      + '.' + language + ".json");
    if (languageConfig.canRead()) {
     json = new JsonFile(languageConfig);
     root.putAll(json);
    }
   } catch (Exception accident) {
    BaseLogger.log((byte) 4, accident);
   }
  } while (false);
  return root;
 }

 public static void layoutPopup(PlainTextBoxButton w,
    ToggleWidget content, int dx, int dy)
 {
  // Measures w within 80 percent of the host container's size, then places it at the content's
  // screen x plus dx, pulled left if it would pass the right edge.
  Anchor am = getAnchor((Widget) content);
  AbstractHost host = am;
  FocusContainer container = am.container;
  new Cell().add(w, -1);
  int width = LibUtils.applyPercent(container.bounds.width, 80);
  int height = LibUtils.applyPercent(container.bounds.height, 80);
  w.layoutIfChanged(host.getRenderer(), 0, 0, width, (byte) 1, height, (byte) 1);
  IntRect tmp = new IntRect(0, 0, w.bounds.getWidth(), w.bounds.getHeight());
  tmp.setX(content.getScreenX() + dx);
  if (tmp.getRight() > container.bounds.width) {
   tmp.setX(container.bounds.width - w.bounds.width);
  }
  // The popup goes above the content; if that is off the top, it goes below. For example, screenY
  // 100, popup height 150, content height 20 and dy 4 give y -50, then 124. Otherwise it is
  // clamped to the bottom edge.
  tmp.setY(content.getScreenY() - w.bounds.height);
  if (tmp.getY() < 0) {
   tmp.setY(tmp.getY() + dy + tmp.height + content.bounds.height);
  } else if (tmp.getBottom() > container.bounds.height) {
   tmp.setY(container.bounds.height - w.bounds.height);
  }
  w.layoutAt(null, tmp.x, tmp.getY(), tmp.width, tmp.height, true);
  container.add(w, -1);
  container.clipChild(w, tmp);
  container.relayout(w, null);
 }

 /**
  * Removes w from its parent, gives its former bounds to content as a clip, then relayouts content
  * in that parent.
  */
 public static void relocate(TextLabel w, ToggleWidget content) {
  Cell parent = w.parent;
  if (parent == null) return;
  IntRect tmp = new IntRect(w.bounds.getX(), w.bounds.getY(),
    w.bounds.getWidth(), w.bounds.getHeight());
  parent.remove(w);
  parent.clipChild(content, tmp);
  parent.relayout(content, null);
 }
}
