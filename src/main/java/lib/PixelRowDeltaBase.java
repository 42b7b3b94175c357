/*
 * Empty base shared by the RGB and alpha delta row encoders.
 */
package lib;

public class PixelRowDeltaBase extends PixelRowBase {}
