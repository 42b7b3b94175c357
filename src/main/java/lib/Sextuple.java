/*
 * Extends Quintuple with a sixth public value. Each operation runs the Quintuple version first and
 * then handles the sixth field: compareWith breaks a five-field tie with it, equals also requires
 * it to match, and applyTo appends it last. copySextuple is the copy builder the narrower copy
 * methods reuse.
 */
package lib;

public 
class Sextuple extends Quintuple{
    public Object sixth;
    public Sextuple(final Object first, final Object second,final Object third, final Object fourth, final Object fifth, final Object sixth){
        super(first,second,third,fourth,fifth);
        this.sixth = sixth;
        }
    
    
    @Override 
    public int compareWith(final Pair p2) { int x;
        // When the first five fields tie, a pair without a sixth field compares as if its sixth were null.
        return  ((x = super.compareWith(p2)) == 0)  ? LibUtils.compareNullable((Comparable)sixth,(p2 instanceof Sextuple) ? ((Sextuple)p2).sixth : null) : x;
            }
    
    /**
     * obj may be any Sextuple subtype; fields beyond the sixth are not consulted.
     */
    @Override 
    public boolean equals(Object obj){ 
        return(obj  instanceof  Sextuple 
            && LibUtils.equalsNullable(first,((Sextuple)obj).first)
            &&  LibUtils.equalsNullable(second,((Sextuple)obj).second)
            && LibUtils.equalsNullable(third,((Sextuple)obj).third)
            &&  LibUtils.equalsNullable(fourth,((Sextuple)obj).fourth)
            && LibUtils.equalsNullable(fifth,((Sextuple)obj).fifth)
            && LibUtils.equalsNullable(sixth,((Sextuple)obj).sixth)) ? true : false; 
        }
    
    public Sextuple copySextuple(){ 
        return new Sextuple(LibUtils.copyValue(first), 
                LibUtils.copyValue(second), 
                LibUtils.copyValue(third), 
                LibUtils.copyValue(fourth), 
                LibUtils.copyValue(fifth),
                LibUtils.copyValue(sixth)); 
        }
    @Override
    public void applyTo(final Chainable v) { super.applyTo(v); v.add(sixth); }
    
    /**
     * Routing through copySextuple keeps the copy a Sextuple even when typed as Quintuple,
     * Quadruple, Triple or Pair.
     */
    @Override
    public Quintuple copyQuintuple(){ return copySextuple(); }
    
    @Override
    public Quadruple copyQuadruple(){ return copySextuple(); }
    
    @Override
    public Triple copyTriple(){ return copySextuple(); }
    
    @Override
    public Pair copy(){ return copySextuple(); }
    
    }
