/*
 * Adds no members of its own; everything comes from Measurable.
 */
package lib;

public interface Extent extends Measurable {
}
