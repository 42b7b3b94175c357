/*
 * Concrete FrameGrabberBase built from a resource path, width, height and stride.
 */
package lib;

public final class SizedDescriptor extends FrameGrabberBase {
    public SizedDescriptor(String resPath, int width, int height, int stride) {
        super(resPath, width, height, stride);
    }
}
