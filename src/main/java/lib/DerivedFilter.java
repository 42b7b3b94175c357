/*
 * Declares a package-private HsvColorConverter subclass that adds no members.
 */
package lib;

class DerivedFilter extends HsvColorConverter {
}
