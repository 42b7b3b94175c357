/*
 * A Pair subtype adding nothing of its own; Triple extends it.
 */
package lib;

public 
class OrderedPair<A, B> extends Pair<A, B>{
    public OrderedPair(final A first,final B second){ super(first,second); };
    
    }
