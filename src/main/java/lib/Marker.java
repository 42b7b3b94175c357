/*
 * Empty interface with no members, used as a type tag.
 */
package lib;

public interface Marker {}
