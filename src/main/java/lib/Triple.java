/*
 * Adds a third public value to OrderedPair; Quadruple extends it. compareWith and equals extend
 * the Pair checks to the third field, and copy returns copyTriple's result.
 */
package lib;

public 
class Triple<A, B, C> extends OrderedPair<A, B>{
    public Object third;
    public Triple(final A first,final B second, final C third){  
        super(first,second);
        this.third = third;
        }
    
    @Override
    public int compareWith(final Pair p2){ int res; 
        // When the first and second tie, a pair without a third field compares as if its third were null.
        return((res=super.compareWith(p2)) == 0) ? LibUtils.compareNullable((Comparable)third,(p2 instanceof Triple) ? ((Triple)p2).third : null) : res;
        }
    
    /**
     * Requires a Triple or subtype, whereas Pair.equals accepts any Pair.
     */
    @Override
    public boolean equals(Object obj){ 
        return(obj instanceof Triple && LibUtils.equalsNullable(first,((Triple)obj).first) && LibUtils.equalsNullable(second,((Triple)obj).second) && LibUtils.equalsNullable(third,((Triple)obj).third)) ? true : false;
                }
    
    public Triple copyTriple(){ return new Triple(
            LibUtils.copyValue(first),
            LibUtils.copyValue(second),
            LibUtils.copyValue(third)); 
            }
        
    /**
     * Adds second, then third, chaining on the ObjectList that add returns; subclasses append
     * their own fields after calling this.
     */
    public void applyTo(final Chainable v) {  v.add(second).add(third);  }
       
    @Override
    public Pair copy(){ return copyTriple(); }
    
  }
