/*
 * Extends Octuple with a ninth public value and is the base of Decuple. compareWith and equals run
 * the Octuple checks before looking at the ninth field, and applyTo appends the ninth value after
 * the inherited ones. copyNonuple builds every new instance, and the inherited copy methods are
 * overridden to route through it so copies stay Nonuple.
 */
package lib;

public 
class Nonuple extends Octuple{
    public Object ninth;
    public Nonuple(final Object first,final Object second,final Object third,final Object fourth,final Object fifth,final Object sixth,final Object seventh, final Object eighth , final Object ninth) {
        super(first,second,third,fourth,fifth,sixth,seventh,eighth);
        this.ninth = ninth;
        }
    
    /**
     * The ninth field of p2 is read through a plain cast, so when the first eight tie p2 must be a
     * Nonuple or a Decuple; the ninth values then decide the order.
     */
    @Override 
    public int compareWith(final Pair p2) { int x; 
        return((x=super.compareWith(p2)) == 0) ? LibUtils.compareNullable((Comparable)ninth,((Nonuple)p2).ninth) : x;
        } 
    
    /**
     * Any Nonuple, Decuple included, passes the instanceof test, and all nine fields must be equal
     * under equalsNullable.
     */
    @Override 
    public boolean equals(Object obj){ 
         return(obj  instanceof  Nonuple 
                && LibUtils.equalsNullable(first,((Nonuple)obj).first)
                &&  LibUtils.equalsNullable(second,((Nonuple)obj).second)
                && LibUtils.equalsNullable(third,((Nonuple)obj).third)
                &&  LibUtils.equalsNullable(fourth,((Nonuple)obj).fourth)
                && LibUtils.equalsNullable(fifth,((Nonuple)obj).fifth)
                && LibUtils.equalsNullable(sixth,((Nonuple)obj).sixth)
                && LibUtils.equalsNullable(seventh,((Nonuple)obj).seventh)
                && LibUtils.equalsNullable(eighth,((Nonuple)obj).eighth)
                && LibUtils.equalsNullable(ninth,((Nonuple)obj).ninth)) ? true : false; 
        }
   
    /**
     * With deep true each field goes through LibUtils.copyValue; with deep false the new Nonuple
     * shares the same nine references, so changes to a shared value show through both.
     */
    public Nonuple copyNonuple(boolean deep){   
        if(deep){
            return new Nonuple(LibUtils.copyValue(first),
                    LibUtils.copyValue(second),
                    LibUtils.copyValue(third),
                    LibUtils.copyValue(fourth),
                    LibUtils.copyValue(fifth),
                    LibUtils.copyValue(sixth),
                    LibUtils.copyValue(seventh),
                    LibUtils.copyValue(eighth),
                    LibUtils.copyValue(ninth)); 
           }
        return new     Nonuple(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth);
        }
    
    @Override
    public void applyTo(final Chainable v){  super.applyTo(v); v.add(ninth);  }
    
    /**
     * copyOctuple forwards its flag, while copySeptuple and every narrower copy method below pass
     * true, giving a copyValue-based Nonuple.
     */
    @Override
    public Octuple copyOctuple(boolean deep){ return copyNonuple(deep); }
    
    @Override
    public Septuple copySeptuple(boolean deep){ return copyNonuple(true); }
    
    @Override
    public Sextuple copySextuple(){ return copyNonuple(true); }
    
    @Override
    public Quintuple copyQuintuple(){ return copyNonuple(true); }
    
    @Override
    public Quadruple copyQuadruple(){ return copyNonuple(true); }
    
    @Override
    public Triple copyTriple(){ return copyNonuple(true); }
    
    @Override
    public Pair copy(){ return copyNonuple(true); }
    
    }
