/*
 * Extends Quadruple with a fifth public value. Ordering and equality extend the four-field checks
 * to the fifth, and applyTo appends the fifth value last. copyQuintuple builds a new Quintuple
 * from LibUtils.copyValue of each field, and each narrower copy method calls it.
 */
package lib;

public 
class Quintuple extends Quadruple{
    public Object fifth;
    public Quintuple(final Object first,final Object second,final Object third, final Object fourth, final Object fifth){ 
        super(first,second,third,fourth);
        this.fifth = fifth;
        }
    
    @Override 
    public int compareWith(final Pair p2) {int x;
        // When the first four fields tie, a pair without a fifth field compares as if its fifth were null.
        return ((x=super.compareWith(p2)) == 0) ?  LibUtils.compareNullable((Comparable)fifth,(p2 instanceof Quintuple) ? ((Quintuple)p2).fifth : null) : x;
        } 
    
   /**
    * Any Quintuple subtype passes, but only the first five fields are compared.
    */
   @Override 
   public boolean equals(Object obj){
        return(obj  instanceof  Quintuple 
                 && LibUtils.equalsNullable(first,((Quintuple)obj).first)
                 &&  LibUtils.equalsNullable(second,((Quintuple)obj).second)
                 && LibUtils.equalsNullable(third,((Quintuple)obj).third)
                 &&  LibUtils.equalsNullable(fourth,((Quintuple)obj).fourth)
                 && LibUtils.equalsNullable(fifth,((Quintuple)obj).fifth)) ? true : false;
             }
   
   public Quintuple copyQuintuple(){ 
       return new Quintuple(LibUtils.copyValue(first),
               LibUtils.copyValue(second),
               LibUtils.copyValue(third),
               LibUtils.copyValue(fourth),
               LibUtils.copyValue(fifth)); 
       }
        
    @Override
    public void applyTo(final Chainable v){ super.applyTo(v); v.add(fifth); }
    
    /**
     * These overrides keep the runtime type, so copy() on a Quintuple yields a Quintuple.
     */
    @Override
    public Quadruple copyQuadruple(){ return copyQuintuple(); }
            
    @Override
    public Pair copy(){ return copyQuintuple(); }
    
    @Override
    public Triple copyTriple(){ return copyQuintuple(); }
    }
