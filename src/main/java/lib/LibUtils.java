/*
 * Static helpers for integer percentages, null-tolerant comparison, copying values and annotated
 * fields, thread priority and stack inspection. The main one is parallelFor, which splits an index
 * range into step-aligned chunks and submits all but the last share to a WorkerPool. It runs that
 * last share on the calling thread, then blocks until the submitted chunks report done.
 */
package lib;

import java.lang.reflect.Field;

public class LibUtils {
    private LibUtils() {
    }

    public static int ceilDiv(int i, int dv) {
        // Rounds up for positive operands: ceilDiv(7, 3) = 9 / 3 = 3 and ceilDiv(6, 3) = 8 / 3 =
        // 2.
        return (i + dv - 1) / dv;
    }

    /**
     * A version that may have overflow
     */
    public static int percentOfLong(long value, long of) {
        // Division truncates toward zero, so percentOfLong(1, 3) is 33, and of = 0 throws
        // ArithmeticException.
        return (int) ((value * 100) / of);
    }

    public static int percentOfInt(int value, int of) {
        // Both ints widen to long before the multiply, so value * 100 cannot overflow int here.
        return percentOfLong(value, of);
    }

    /**
     * @param value   Value to apply percent to
     * @param percent percentage to apply
     */
    public static int applyPercent(int value, int percent) {
        //percent logic, but assume result is whole number
        switch (percent) {
            // Listed percentages use shifts, so 7 at 75 percent gives (7 >> 1) + (7 >> 2) = 3 + 1
            // = 4, and at 125 percent gives 7 + (7 >> 2) = 8. Other percentages multiply in long
            // and divide by 100, so 7 at 30 percent gives 210 / 100 = 2.
            case 0: {
                return 0;
            }
            case 25: {
                return value >> 2;
            }
            case 50: {
                return value >> 1;
            }
            case 75: {
                return (value >> 1) + (value >> 2);
            }
            case 100: {
                return value;
            }
            case 125: {
                return value + applyPercent(value, 25);
            }
            case 150: {
                return value + applyPercent(value, 50);
            }
            case 175: {
                return value + applyPercent(value, 75);
            }
            case 200: {
                return value << 1;
            }
        }
        //otherwise...
        return (int) ((value * (long) percent) / (long) 100);
    }

    public static float scaleByPercent(float f, float percent) {
        return f * percent / 100;
    }

    public static int compareNullable(Comparable a, Object b) {
        // null sorts before any non-null value and two nulls are equal; otherwise a.compareTo(b)
        // decides.
        if (a == null) {
            if (b == null) {
                return 0;
            }
            return -1;
        } else if (b == null) {
            return 1;
        }
        return (a.compareTo(b));
    }

    public static boolean equalsNullable(Object a, Object b) {
        // null equals only null; a non-null a decides with its own equals, which receives b even
        // when b is null.
        if (a == null) {
            if (b == null) {
                return true;
            }
            return false;
        }
        return a.equals(b);
    }

    /**
     * Null is returned as is, arrays go through ArrayUtils.deepCloneArray and everything else through
     * DataUtil.deepCopy.
     */
    public static Object copyValue(Object value) {
        if (value == null) {
            return value;
        } else if (value.getClass().isArray()) {
            return ArrayUtils.deepCloneArray(value);
        } else {
            return DataUtil.deepCopy(value);
        }
    }

    /**
     * Needs a no-arg constructor on the runtime class. Only public fields marked Setting or
     * OptionKey are copied. Arrays are copied, Container values deep-copied, and other references
     * shared. Any failure is rethrown unchecked.
     */
    public static Object copyAnnotatedFields(Effect target) {
        try {
            // The copy is built from the runtime class, so it has the same subclass type, and
            // getFields also yields inherited public fields.
            Object newEff = target.getClass().newInstance();
            for (Field field : target.getClass().getFields()) {
                if (field.isAnnotationPresent(Setting.class)
                        || field.isAnnotationPresent(OptionKey.class)) {
                    // Primitive values pass through boxing and are stored by value; a null
                    // reference stays null in the copy.
                    if (field.getType().isPrimitive()) {
                        field.set(newEff, field.get(target));
                    } else {
                        Object value = field.get(target);
                        if (value == null) {
                            field.set(newEff, null);
                        } else if (field.getType().isArray()) {
                            field.set(newEff, ArrayUtils.deepCloneArray(value));
                        } else if (Container.class.isAssignableFrom(field.getType())) {
                            field.set(newEff, DataUtil.deepCopy(value));
                        } else {
                            field.set(newEff, value);
                        }
                    }
                }
            }

            return newEff;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Set priority in tenths of the thread group's maximum priority
     */
    public static void setPriorityPercent(Thread thread, int percent) {
        if (percent <= 0) {
            return;
        }
        if (thread == null) {
            thread = Thread.currentThread();
        }
        ThreadGroup tg = thread.getThreadGroup();
        int maxPriority = tg.getMaxPriority();

        // Rounds maxPriority * percent / 10 up: a group maximum of 10 with percent 3 gives (30 +
        // 9) / 10 = 3, and maximum 7 with percent 5 gives (35 + 9) / 10 = 4. A percent above 10
        // can produce a value beyond Thread.MAX_PRIORITY, which setPriority rejects with
        // IllegalArgumentException.
        int lowPriority = (maxPriority * percent + 10 - 1) / 10;//round up

        thread.setPriority(lowPriority);
    }

    private static boolean awaitAll(WorkerPool pool, int[] pendingJobs) {
        // An empty id list counts as finished without touching the pool, which may then be null.
        if (pendingJobs.length == 0) {
            return true;
        }

        try {
            return pool.awaitAll(pendingJobs, pendingJobs.length);
        } catch (Exception ex) {
            // An interrupted wait reports false. Any other exception propagates, including one a
            // job threw that the pool's awaitAll rethrew.
            if (ex instanceof InterruptedException) {
                return false;
            }
            throw ex;
        }
    }

    /**
     * Note: 'from' is inclusive, 'to' is exclusive
     * <p>
     * If pool is null, the default is used.
     * Work not handed to the pool runs on the calling thread.
     */
    public static boolean parallelFor(final int from, final int to, final int step, WorkerPool pool, final Listener listener, final Object arg, int processors) {
        int total = to - from;
        if (total <= 0) {
            return true;
        }
        //unused optimized path
        boolean optimal = step == 1 || total % step == 0;

        // A non-positive processor count means one share per CPU, or per pool thread when a pool
        // is given.
        if (processors <= 0) {
            if (pool == null) {
                processors = CpuInfo.processorCount;
            } else {
                processors = pool.threads.length;
            }
        }
        int invoke;
        // Each submitted chunk spans invoke indices, a multiple of step, so every chunk starts on
        // the step grid. With from 0, to 10, step 1 and 4 processors, invoke is 2: workers take
        // [0,2), [2,4) and [4,6), and the caller runs 6 to 9. With step 4 instead, a share would
        // be under one step, so processors becomes 3 and invoke 4: workers take [0,4) and [4,8),
        // and the caller runs only index 8.
        if (total / processors >= step) {
            invoke = (total / processors) / step * step;
        } else {
            processors = (total + step - 1) / step;//round up
            invoke = step;
        }

        // The calling thread takes the last share, so only processors - 1 chunks go to a pool.
        // With a single share everything runs inline and no pool is fetched.
        final int async_workers = processors - 1;

        if (async_workers > 0) {
            if (pool == null) {
                pool = ClassPool.forClass(null);
            }
            //Switch pools when called from one of the pool's own threads
            Thread self = Thread.currentThread();
            // Because the caller then blocks until the chunks finish, a caller that is itself a
            // worker of the chosen pool is moved to the LibUtils pool. A caller already running in
            // that pool gets UnsupportedOperationException.
            while (true) {
                boolean onDefaultPool = false;

                for (int iter = pool.threads.length; --iter >= 0; ) {
                    if (self == pool.threads[iter]) {
                        onDefaultPool = true;
                        break;
                    }
                }
                if (!onDefaultPool) {
                    break;
                }
                if (pool == ClassPool.forClass(LibUtils.class)) {
                    throw new UnsupportedOperationException(LibUtils.class.getName());
                }
                pool = ClassPool.forClass(LibUtils.class);
            }
        }

        //do the *inner* jobs
        int[] pendingJobs = new int[async_workers];
        for (int iter = async_workers; --iter >= 0; ) {
            // Chunk iter covers [from + iter * invoke, from + (iter + 1) * invoke) and passes iter
            // as its index to the listener.
            int st = from + iter * invoke;
            int end = st + invoke;
            RangeJob rp = new RangeJob(st, end, listener, arg, iter, step);
            // Submitted as non-duplicate so the pool records a result under each id for awaitAll
            // to collect.
            pendingJobs[iter] = pool.submit(rp, false);
        }
        //do the *outer* job as well
        for (int iter = from + (async_workers * invoke); iter < to; iter += step) {
            // The caller's share runs from the end of the last chunk up to to, so it can be longer
            // than a chunk; it passes async_workers as its index.
            listener.dispatch(iter, arg, async_workers);
        }
        //wait for *all* inner jobs to finish
        try {
            // True once every chunk has finished, false if the wait is interrupted or the pool
            // stops first; an exception thrown inside a chunk surfaces here.
            return awaitAll(pool, pendingJobs);
        } catch (Exception e) {
            throw e;
        }
    }

    public static boolean parallelFor(final int from, final int to, final int step, Listener act) {
        // Uses the default pool, a null argument and the automatic processor count.
        return parallelFor(from, to, step, null, act, null, 0);
    }

    public static boolean parallelFor(final int from, final int to, Listener act) {
        // Visits every index with step 1.
        return parallelFor(from, to, 1, act);
    }

    public static String callerClassName() {
        StackTraceElement[] steArray = Thread.currentThread().getStackTrace();

        // Returns the class name at stack frame index 3. When the trace is shorter it uses the
        // highest index below that which exists, and it returns null when the trace is empty.
        int SKIP_DEPTH = 4;
        for (int i = SKIP_DEPTH; --i >= 0; ) {
            if (steArray.length <= i) {
                continue;
            }
            return steArray[i].getClassName();
        }
        return null;
    }

    public static Object getStaticField(Class c, String name) throws IllegalAccessException, NoSuchFieldException {
        // getField finds only public fields, inherited ones included. The null receiver suits
        // static fields; for an instance field Field.get throws NullPointerException.
        return c.getField(name).get(null);
    }

    //Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable, checked or not, is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow(t) so the compiler
        // treats the branch as ending.
        throw (T) thrown;
    }
}
