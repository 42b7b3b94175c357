/*
 * Declares an abstract IdentifiedObject subtype that adds no members of its own.
 */
package lib;

@SuppressWarnings({"SuspiciousNameCombination", "ConstantConditions"})
public abstract class ByteSource2 extends IdentifiedObject {
}
