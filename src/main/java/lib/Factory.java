/*
 * Reports whether it is ready and creates resources, targets, surfaces, bitmaps from a path or
 * File, and Font2 objects from a name or a Loader2.
 */
package lib;

import java.io.File;

public interface Factory {
   boolean isReady();

   Resource createResource(Object source);

   PixelSource createTarget(int width, int height, int format, MainWindow window);

   BitmapFactory createSurface(int width, int height, int format, boolean flag);

   Bitmap openStream(String path);

   Bitmap openFile(File file);

   Font2 createJob(String name, boolean flag, String option, int width, int height);

   Font2 createJobFromSource(Loader2 loader, int width, int height);
}
