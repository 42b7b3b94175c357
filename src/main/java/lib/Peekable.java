/*
 * Declares reading and removing a queue head, which QueueList maps to peek and poll.
 */
package lib;

public 
interface Peekable{   
    Object peek();
    Object poll2();   
}
