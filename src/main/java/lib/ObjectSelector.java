package lib;

/**
 * Labelled type that builds an item event for a listener and an object.
 */
public interface ObjectSelector extends Labeled {
  Event createItem(Listener cmdListener, Object item);
}
