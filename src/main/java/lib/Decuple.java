/*
 * Holds ten public values by adding a tenth to Nonuple, and is final. Ordering, equality and
 * applyTo each run the Nonuple logic first and then handle the tenth field. Every copy method
 * funnels into copyDecuple, so a copy keeps the Decuple runtime type whatever return type it is
 * declared with.
 */
package lib;

public final
class Decuple extends Nonuple{
    public Object tenth;
     public Decuple(final Object first,final Object second,final Object third,final Object fourth,final Object fifth,final Object sixth,final Object seventh, final Object eighth , final Object ninth, final Object tenth) {
        super(first,second,third,fourth,fifth,sixth,seventh,eighth,ninth);
        this.tenth = tenth;
        } 
     /**
      * The tenth field of p2 is read through a plain cast, so once the first nine fields tie, p2
      * must be a Decuple.
      */
     @Override
     public final int compareWith(final Pair p2) { 
         int x; 
        return((x=super.compareWith(p2)) == 0) ?  LibUtils.compareNullable(
                (Comparable)tenth, ((Decuple)p2).tenth) 
                : x;
        }
    /**
     * Only a Decuple passes the instanceof test, so a Nonuple with the same nine values is not
     * equal from this side.
     */
    @Override 
    public final boolean equals(Object obj){ return(obj  instanceof   Decuple && LibUtils.equalsNullable(first,((Decuple)obj).first) && LibUtils.equalsNullable(second,((Decuple)obj).second) && LibUtils.equalsNullable(third,((Decuple)obj).third) &&  LibUtils.equalsNullable(fourth,((Decuple)obj).fourth) && LibUtils.equalsNullable(fifth,((Decuple)obj).fifth) && LibUtils.equalsNullable(sixth,((Decuple)obj).sixth) && LibUtils.equalsNullable(seventh,((Decuple)obj).seventh) &&  LibUtils.equalsNullable(eighth,((Decuple)obj).eighth) && LibUtils.equalsNullable(ninth,((Decuple)obj).ninth) && LibUtils.equalsNullable(tenth,((Decuple)obj).tenth) ) ? true : false; }
    /**
     * With deep true each field goes through LibUtils.copyValue; otherwise the new Decuple shares
     * the same ten references.
     */
    private Decuple copyDecuple(boolean deep){  
    if(deep){
            return new Decuple(LibUtils.copyValue(first),
                    LibUtils.copyValue(second),
                    LibUtils.copyValue(third),
                    LibUtils.copyValue(fourth),
                    LibUtils.copyValue(fifth),
                    LibUtils.copyValue(sixth),
                    LibUtils.copyValue(seventh),
                    LibUtils.copyValue(eighth),
                    LibUtils.copyValue(ninth),
                    LibUtils.copyValue(tenth)); 
          }
     return new       Decuple(first,second,third,fourth,fifth,sixth,seventh,eighth,ninth,tenth);
     } 
    /**
     * Appends the tenth value after those Nonuple.applyTo has added, keeping field order.
     */
    @Override
    public final void applyTo(final Chainable v){super.applyTo(v);v.add(tenth);} 
    /**
     * copyNonuple and copyOctuple forward their deep flag, while copySeptuple and every narrower
     * copy method below pass true to copyDecuple.
     */
    @Override
    public final Nonuple copyNonuple(boolean deep){return copyDecuple(deep);} 
    @Override
    public final Septuple copySeptuple(boolean deep){ return copyDecuple(true); } 
    @Override 
    public final Octuple copyOctuple(boolean deep){ return copyDecuple(deep); }
    @Override
    public final Sextuple copySextuple(){ return copyDecuple(true); }
    @Override
    public final Quintuple copyQuintuple(){ return copyDecuple(true); }
    @Override
    public final Quadruple copyQuadruple(){ return copyDecuple(true); }
    @Override
    public final Triple copyTriple(){ return copyDecuple(true); }
    @Override
    public final Pair copy(){ return copyDecuple(true); } 
    }
