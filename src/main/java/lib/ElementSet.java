package lib;

/**
 * A MutableQueue that also has first and second accessors and a membership test for Job2.
 */
public interface ElementSet 
extends Accessible, MutableQueue{ 
    abstract boolean containsItem(final Job2 job);
    }
