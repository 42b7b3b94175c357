/*
 * Empty subclass of BufferPlaceholder, extended by PixelRowDeltaBase.
 */
package lib;

public class PixelRowBase extends BufferPlaceholder {}
