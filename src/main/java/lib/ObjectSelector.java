/*
 * A labeled object that builds an action for an item with a listener.
 */
package lib;

public interface ObjectSelector extends Labeled {
  Action createItem(Listener cmdListener, Object item);
}
