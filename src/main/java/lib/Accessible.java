package lib;

/**
 * Access to the first two elements.
 */
public 
interface Accessible{
    public Object getLast();
    public Object getSecond();
  }
