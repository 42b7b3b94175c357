/*
 * Orders objects by hashCode alone, so distinct objects sharing a hash compare as 0.
 */
package lib;

public final class HashCodeComparator implements ObjectComparator {
  public final int compare(Object object, Object other) {
    return object.hashCode() < other.hashCode() ? -1 : (object.hashCode() == other.hashCode() ? 0 : 1);
  }
}
