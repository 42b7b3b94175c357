/*
 * Holds one private Object field that starts as null.
 */
package lib;

public class ObjectHolder {
   private Object data = null;


   public ObjectHolder() {
   }

}
