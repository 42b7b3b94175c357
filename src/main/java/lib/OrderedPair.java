package lib;

/**
 * Adds nothing to Pair; the larger tuples extend it.
 */
public 
class OrderedPair extends Pair{
    public OrderedPair(final Object first,final Object second){ super(first,second); };
    
    }
