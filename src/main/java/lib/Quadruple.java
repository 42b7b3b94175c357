/*
 * Extends Triple with a fourth public value; Quintuple and the longer tuples build on it.
 * compareWith, equals and applyTo each reuse the Triple step and then deal with the fourth field.
 * copyQuadruple builds the copy and backs both copyTriple and copy.
 */
package lib;

public 
class Quadruple extends Triple{
    public Object fourth;
    public Quadruple(final Object first, final Object second,final Object third,final Object fourth){ 
        super(first,second,third);
        this.fourth = fourth; 
        }
    
    @Override 
    public int compareWith(final Pair p2) {int x; 
    // When the first three fields tie, a pair without a fourth field compares as if its fourth were null.
    return ((x=super.compareWith(p2)) == 0)  ? LibUtils.compareNullable((Comparable)fourth, (p2 instanceof Quadruple) ? ((Quadruple)p2).fourth : null) : x;
        }
     @Override 
    public boolean equals(Object obj){ 
        return(obj instanceof  Quadruple 
                && LibUtils.equalsNullable(first,((Quadruple)obj).first)
                && LibUtils.equalsNullable(second,((Quadruple)obj).second) 
                && LibUtils.equalsNullable(third,((Quadruple)obj).third) 
                && LibUtils.equalsNullable(fourth,((Quadruple)obj).fourth)) ? true : false; 
            }  
     
    /**
     * Every field, including those inherited from Pair and Triple, goes through
     * LibUtils.copyValue.
     */
    public Quadruple copyQuadruple(){ 
        return new Quadruple(
                LibUtils.copyValue(first),
                LibUtils.copyValue(second), 
                LibUtils.copyValue(third),
                LibUtils.copyValue(fourth)); 
        }
        
    /**
     * Triple.applyTo runs first, so fourth is appended after its values.
     */
    @Override
    public void applyTo(final Chainable v){ super.applyTo(v); v.add(fourth); }
        
    @Override
    public Triple copyTriple(){ return copyQuadruple(); }
    
    @Override
    public Pair copy(){ return copyQuadruple(); }
    }
