package lib;

/**
 * A MutableQueue that also has an accessor of the last element and puts a Job2 back at its head.
 */
public interface ElementSet 
extends Accessible, MutableQueue{ 
    abstract boolean offerFirst(final Job2 job);
    }
