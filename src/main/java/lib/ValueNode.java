/*
 * Exposes one integer through getValue and declares nothing else.
 */
package lib;

public interface ValueNode {
   int getValue( );
}
