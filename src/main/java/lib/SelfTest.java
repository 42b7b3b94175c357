/*
 * Startup checks of the filesystem and the Java runtime; each method logs its first failing step
 * and returns false. testFileSystem checks path canonicalisation and ancestry through PathUtils,
 * then creates, back-dates and deletes a probe file in the config directory. testVirtualMachine
 * checks that three core classes can be found.
 */
package lib;

import java.io.File;
import java.io.IOException;

public class SelfTest {
   public SelfTest() {
   }

   public static boolean testFileSystem() throws IOException {
      try {
         String base = PathUtils.getClassLocation(SelfTest.class);

         File a = new File(base, "a");
         File ap = new File(a, "..");
         File apb = new File(ap, "b");
         File bc = new File(apb, "c");
         File bpc = new File(PathUtils.join(File.separatorChar, new String[]{base, "b", ".", "c"}));
         // base/a/../b/c keeps the .. in its absolute form, so equal canonical and absolute paths
         // would mean the .. was never resolved.
         if(bc.getCanonicalPath().equals(bc.getAbsolutePath())) {
            BaseLogger.log((byte)6, "testFile 1 fail", bc.getCanonicalPath(), bc.getAbsolutePath());
            return false;
         } else if(!bc.getCanonicalPath().equals(bpc.getCanonicalPath())) {
            BaseLogger.log((byte)6, "testFile 2 fail", bc.getCanonicalPath(), bpc.getCanonicalPath());
            return false;
         } else {
            File d = new File(PathUtils.join(File.separatorChar, new String[]{base, "b", "c", "..", "d"}));
            // isAncestor must reject base/b/c/../d, which resolves outside base/b/c, and accept
            // base/b/c/d.
            boolean ok = PathUtils.isAncestor(bc, d);
            if(ok) {
               BaseLogger.log((byte)6, "testFile 3 fail");
               return false;
            } else {
               d = new File(PathUtils.join(File.separatorChar, new String[]{base, "b", "c", "d"}));
               ok = PathUtils.isAncestor(bc, d);
               if(!ok) {
                  BaseLogger.log((byte)6, "testFile 4 fail");
                  return false;
               } else {
                  // A name built from the nanosecond clock makes a clash unlikely; createNewFile
                  // returns false if the file already exists.
                  String name = ".test_" + Long.toHexString(System.nanoTime());
                  File configDirectory = JsonConfigLoader.getConfigDirectory();
                  File file = new File(configDirectory, name);
                  ok = file.createNewFile();
                  if(!ok) {
                     BaseLogger.log((byte)6, "testFile 5 fail");
                     return false;
                  } else {
                     long ltime = System.currentTimeMillis();
                     // Back-dates the file by one hour and accepts a readback within 2 seconds,
                     // because filesystems may store modification times at coarser resolution.
                     ltime -= 3600000L;
                     ok = file.setLastModified(ltime);
                     if(!ok) {
                        file.delete();
                        BaseLogger.log((byte)6, "testFile 6 fail");
                        return false;
                     } else if(!MathUtil.inRange(file.lastModified(), ltime - 2000L, ltime + 2000L)) {
                        file.delete();
                        BaseLogger.log((byte)6, "testFile 7 fail", Long.valueOf(ltime), Long.valueOf(file.lastModified()), Long.valueOf(ltime - file.lastModified()));
                        return false;
                     } else {
                        ok = file.delete();
                        if(!ok) {
                           BaseLogger.log((byte)6, "testFile 8 fail");
                           return false;
                        } else {
                           return true;
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         // Logs and rethrows. Precise rethrow keeps the declared type at IOException, so adding a
         // call that throws another checked exception needs a wider throws clause.
         BaseLogger.log((byte)6, e, "testFile 0 fail");
         throw e;
      }
   }

   public static boolean testVirtualMachine() {
      try {
         try {
            // Passing false and a null loader asks the bootstrap loader to find the class without
            // initialising it.
            Class.forName("java.nio.channels.SelectionKey", false, (ClassLoader)null);
         } catch (ClassNotFoundException e) {
            BaseLogger.log((byte)6, e, "testVM SelectionKey fail");
            return false;
         }

         try {
            Class.forName("java.util.concurrent.LinkedBlockingDeque", false, (ClassLoader)null);
         } catch (ClassNotFoundException e) {
            BaseLogger.log((byte)6, e, "testVM LinkedBlockingDeque fail");
            return false;
         }

         try {
            Class.forName("java.util.concurrent.ConcurrentHashMap", false, (ClassLoader)null);
         } catch (ClassNotFoundException e) {
            BaseLogger.log((byte)6, e, "testVM ConcurrentHashMap fail");
            return false;
         }

         return true;
      } catch (Exception e) {
         // Only unchecked exceptions can reach here, so the rethrow needs no throws clause.
         BaseLogger.log((byte)6, e, "testVM 0 fail");
         throw e;
      }
   }
}
