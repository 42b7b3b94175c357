/*
 * Extends Sextuple with a seventh public value; Octuple builds on it. compareWith and equals run
 * the Sextuple checks and then the seventh field, and applyTo appends the seventh value last.
 * copySeptuple builds every copy, and the narrower copy methods return its result so a copy keeps
 * the Septuple type.
 */
package lib;

public 
class Septuple extends Sextuple{
    public Object seventh;
    public Septuple(final Object first,final Object second,final Object third,final Object fourth,final Object fifth,final Object sixth, final Object seventh) {
        super(first,second,third,fourth,fifth,sixth);
        this.seventh = seventh;
        }
    
    @Override 
    public int compareWith(final Pair p2) { int x;
        // When the first six fields tie, a pair without a seventh field compares as if its seventh were null.
        return((x=super.compareWith(p2)) == 0) ?  LibUtils.compareNullable((Comparable)seventh,(p2 instanceof Septuple) ? ((Septuple)p2).seventh : null) : x;
        } 
    
    /**
     * Any Septuple subtype passes the instanceof test, so an Octuple argument is judged on its
     * first seven fields only.
     */
    @Override 
    public boolean equals(Object obj){
        return(obj  instanceof  Septuple 
                && LibUtils.equalsNullable(first,((Septuple)obj).first)
                &&  LibUtils.equalsNullable(second,((Septuple)obj).second)
                && LibUtils.equalsNullable(third,((Septuple)obj).third)
                &&  LibUtils.equalsNullable(fourth,((Septuple)obj).fourth)
                && LibUtils.equalsNullable(fifth,((Septuple)obj).fifth)
                && LibUtils.equalsNullable(sixth,((Septuple)obj).sixth)
                && LibUtils.equalsNullable(seventh,((Septuple)obj).seventh)) ? true : false; 
            }
   
    /**
     * Builds the new Septuple from LibUtils.copyValue of each of the seven fields, the inherited
     * six included.
     */
    public Septuple copySeptuple(boolean deep){ 
        return new Septuple(LibUtils.copyValue(first),
                LibUtils.copyValue(second),
                LibUtils.copyValue(third),
                LibUtils.copyValue(fourth),
                LibUtils.copyValue(fifth),
                LibUtils.copyValue(sixth),
                LibUtils.copyValue(seventh)); 
        }
        
    @Override
    public void applyTo(final Chainable v) { super.applyTo(v); v.add(seventh); }
        
    /**
     * Each override below returns copySeptuple(true), so a Sextuple- or Pair-typed copy of a
     * Septuple is still a Septuple at run time.
     */
    @Override
    public Sextuple copySextuple(){ return copySeptuple(true); }
    
    @Override
    public Quintuple copyQuintuple(){ return copySeptuple(true); }
    
    @Override
    public Quadruple copyQuadruple(){ return copySeptuple(true); }
    
    @Override
    public Triple copyTriple(){ return copySeptuple(true); }
    
    @Override
    public Pair copy(){ return copySeptuple(true); }
    
    }
