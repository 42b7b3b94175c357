/*
 * Extends Septuple with an eighth public value; Nonuple builds on it. Comparison is lexicographic:
 * super.compareWith settles the first seven fields and only a tie reaches the eighth. equals needs
 * an Octuple or subtype with all eight fields equal under equalsNullable. copyOctuple is the only
 * builder of copies, and the narrower copy methods call it, so a copy keeps the Octuple runtime
 * type.
 */
package lib;

public 
class Octuple extends Septuple{
    public Object eighth;
    public Octuple(final Object first,final Object second,final Object third, final Object fourth, final Object fifth, final Object sixth, final Object seventh , final Object eighth) {
        super(first,second,third,fourth,fifth,sixth,seventh);
        this.eighth = eighth;
        }
    
    @Override 
    public int compareWith(final Pair p2) { int x;
        // When the first seven fields tie, a pair without an eighth field compares as if its eighth were null.
        return((x=super.compareWith(p2)) == 0) ? LibUtils.compareNullable((Comparable)eighth,(p2 instanceof Octuple) ? ((Octuple)p2).eighth : null) : x;
        } 
    
    @Override 
    public boolean equals(Object obj){ 
        return(obj  instanceof  Octuple 
                && LibUtils.equalsNullable(first,((Octuple)obj).first)
                &&  LibUtils.equalsNullable(second,((Octuple)obj).second)
                && LibUtils.equalsNullable(third,((Octuple)obj).third)
                &&  LibUtils.equalsNullable(fourth,((Octuple)obj).fourth)
                && LibUtils.equalsNullable(fifth,((Octuple)obj).fifth)
                && LibUtils.equalsNullable(sixth,((Octuple)obj).sixth)
                && LibUtils.equalsNullable(seventh,((Octuple)obj).seventh)
                && LibUtils.equalsNullable(eighth,((Octuple)obj).eighth)) ? true : false; 
            }
    
    /**
     * With deep true every field goes through LibUtils.copyValue; with deep false the new Octuple
     * holds the same eight references, so changes to a shared value show through both.
     */
    public Octuple copyOctuple(boolean deep){   
        if(deep){
        return new Octuple(
                LibUtils.copyValue(first),
                LibUtils.copyValue(second),
                LibUtils.copyValue(third),
                LibUtils.copyValue(fourth),
                LibUtils.copyValue(fifth),
                LibUtils.copyValue(sixth),
                LibUtils.copyValue(seventh),
                LibUtils.copyValue(eighth)); 
        }
        return new Octuple(
                    first,
                    second,
                    third,
                    fourth,
                    fifth,
                    sixth,
                    seventh,
                    eighth);
        }
    
    /**
     * Septuple.applyTo runs first, so eighth is appended after the earlier values in field order.
     */
    @Override
    public void applyTo(final Chainable v){  super.applyTo(v); v.add(eighth);  }
    
    /**
     * Each override from here down calls copyOctuple(true), so a copy requested as a Septuple,
     * Sextuple or Pair is still a full Octuple built with copyValue.
     */
    @Override
    public Septuple copySeptuple(boolean deep){ return copyOctuple(true); }
    
    @Override
    public Sextuple copySextuple(){ return copyOctuple(true); }
    
    @Override
    public Quintuple copyQuintuple(){ return copyOctuple(true); }
    
    @Override
    public Quadruple copyQuadruple(){ return copyOctuple(true); }
    
    @Override
    public Triple copyTriple(){ return copyOctuple(true); }
    
    @Override
    public Pair copy(){ return copyOctuple(true); }
    
    }
