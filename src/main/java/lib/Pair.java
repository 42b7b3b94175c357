/*
 * Holds a fixed first value and a reassignable second, ordered lexicographically with null-aware
 * helpers. Triple and the longer tuples each extend this class by one field.
 */
package lib;

public class Pair<A, B> implements Comparable{
    public final A first;
    public B second;
    
    /**
     * Example: comparing Pair(1, "b") with Pair(1, "a"), the first values tie, so the result comes
     * from the second values.
     */
    public int compareWith(final Pair p2){ int r;
        return (r=LibUtils.compareNullable((Comparable)first,p2.first)) == 0 ? LibUtils.compareNullable((Comparable)second,p2.second) : r;
        } 
    @Override
    public boolean equals(Object obj){ 
    return(obj instanceof Pair && LibUtils.equalsNullable(first,((Pair)obj).first) && LibUtils.equalsNullable(second,((Pair)obj).second)) ? true : false;
        }
        
    public Pair(final A first,final B second){ 
        this.first = first;
        this.second = second; 
        }
    
    public Pair copy(){ return new  Pair(LibUtils.copyValue(first),LibUtils.copyValue(second)); }
        
    @Override
    public String toString(){ return first + "=" + second; }
            
    @Override
    public int compareTo(final Object p2){ return compareWith((Pair) p2); } 
 
    }
