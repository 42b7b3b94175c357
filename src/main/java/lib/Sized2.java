/*
 * Declares a size query and truncating to a given size.
 */
package lib;

public 
interface Sized2{ 
    public int size();
    void truncate(int size); 
    }
