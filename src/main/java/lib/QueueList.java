/*
 * Adapts one java.util.Queue, chosen at construction and never replaced, to MutableQueue. A
 * positive capacity gives a LinkedBlockingQueue; otherwise the concurrent flag picks a
 * ConcurrentLinkedQueue or a LinkedList. pollTimeout and put2 cast the queue to BlockingQueue, so
 * they need a positive capacity.
 */
package lib;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class QueueList implements MutableQueue{
    private final Queue queue ;
    
    public QueueList(boolean concurrent,int capacity){ 
        if(concurrent){
            queue = capacity > 0 ? new LinkedBlockingQueue<>(capacity) : new ConcurrentLinkedQueue<>();
        }else{
            queue = capacity > 0 ? new LinkedBlockingQueue<>(capacity) : new LinkedList<>();
            }
        } 
           
    public QueueList(){ this(false,-1); }
    
    /**
     * Iterables that are not Collections are offered one at a time, and the first refused element
     * throws IllegalStateException with the earlier ones still queued.
     */
    @Override 
    public final MutableQueue addAll(final Iterable items){ 
        if(!( items instanceof Collection)){
        for(final Iterator iterator = items.iterator(); iterator.hasNext();){
                if(!offer2(iterator.next())) throw new IllegalStateException();
                }
            }else{
                queue.addAll((Collection)items);
            }
            
            return  this;
            } 
        
    /**
     * Recovers the bound as free space plus size, e.g. built with 10 and holding 3 gives 7 + 3 =
     * 10; other queue classes give -1.
     */
    @Override
    public final int capacity(){ return (queue.getClass() == LinkedBlockingQueue.class) ? ((LinkedBlockingQueue)queue).remainingCapacity() + queue.size() : -1; }
        
    @Override
    public String toString(){ return queue.toString(); }
      
    /**
     * The copy gets the same kind of queue: capacity 0 gives a LinkedList, and capacity() gives -1
     * for a ConcurrentLinkedQueue or the original bound. Deep false leaves it empty, and deep true
     * adds the same element references.
     */
    @Override
    public final  MutableQueue copy(boolean deep){
                final QueueList copied;
                copied = queue.getClass() == LinkedList.class ? new QueueList(false,0)  : new QueueList(true, capacity());  
                if(deep) copied.queue.addAll(queue);
                return copied;
                
            }
    @Override
    public final Iterable asIterable(){ return queue; }
        
    @Override
    public final boolean isEmpty(){ return queue.isEmpty(); }
    
    @Override 
    public final MutableQueue clear(){
             queue.clear();
             return this;
             }
       
    @Override 
    public final Object peek(){ return queue.peek(); } 
        
    @Override 
    public final Object poll2(){ return queue.poll(); } 
        
     /**
      * Walks both queues together from the head, so order matters; e.g. [a,b] against [a,b,c]
      * gives false because of the trailing c.
      */
     static boolean sameElements(final MutableQueue x, Object o){
                if(o == x) return true;
                if( o instanceof MutableQueue){ 
                Iterator it2 = x.asIterable().iterator();
                Iterator iterator1;
                for(Iterator iterator = (iterator1 = ((Container)o).asIterable().iterator()); it2.hasNext();) if(!iterator1.hasNext() || !(it2.next()).equals(iterator1.next())) return false;
                if(iterator1.hasNext()) return false;
                
                return true;
                
            }else return false;
        }
    
    @Override 
    public final boolean remove(final Job2 job){ return queue.remove(job); } 
                  
    @Override
    public boolean equals(Object o){ return sameElements(this,o); }
    
    /**
     * A timeout of 0 waits in take() until an element arrives; any other value waits that many
     * milliseconds and gives null if nothing comes.
     */
    @Override
    public final Object pollTimeout(final long timeout){
        try{
            return (timeout == 0L) ?  
                ((BlockingQueue)queue).take() 
                : ((BlockingQueue)queue).poll(timeout,TimeUnit.MILLISECONDS);
        }catch(Throwable thrown){
            throw sneakyThrow(thrown);
        }
        } 
    
    @Override 
    public final boolean offer2(final Object item){ return queue.offer(item); } 
    
    @Override 
    public final  MutableQueue put2(final Object item) throws InterruptedException{  
            if(0L == 0L)  ((BlockingQueue)queue).put(item);
            else ((BlockingQueue)queue).offer(item,0L,TimeUnit.MILLISECONDS); 
            return this;
     }
    
     @Override
    public final int size(){ return queue.size(); } 
     
     /**
      * Polls from the head until size equals target, e.g. 5 elements and target 2 removes 3; a
      * target above size changes nothing.
      */
     @Override
    public final void truncate(final int target) { 
        int i;
        if(target > (i=size())) return;
            for(i = i-target; --i >= 0;) queue.poll();
        }

    // Rethrows any throwable, checked ones included, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    }
