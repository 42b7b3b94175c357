/*
 * Combines Container and Sized2 with offering an object and removing a Job2.
 */
package lib;

public 
interface MutableCollection 
extends Container,Sized2{
    boolean offer2(final Object job);
    boolean remove(final Job2 job);  
    }
