/*
 * Declares a single flush operation with no arguments or result.
 */
package lib;

public interface Resettable{ 
    public void flush();
    }
