/*
 * Empty subclass of ColorMath; the pixel tasks call color helpers through it.
 */
package lib;

public class ColorMatchBase extends ColorMath {}
