/*
 * Declares copy2, returning another Copyable of the same interface.
 */
package lib;

public 
interface Copyable{ 
    public Copyable copy2();
    }
