package lib;

/**
 * Access to the last element.
 */
public 
interface Accessible{
    public Object getLast();
    public Object pollLast();
  }
