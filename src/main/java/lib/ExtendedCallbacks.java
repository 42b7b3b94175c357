/*
 * Adds five abstract boolean hooks to AbstractCallbacks: option queries taking three or two ints,
 * applying and resetting an option, and a window check taking four ints.
 */
package lib;

public abstract class ExtendedCallbacks
extends AbstractCallbacks {
    protected abstract boolean hasOptionTriple(int option, int arg1, int arg2);


    protected abstract boolean hasOptionPair(int option, int arg1);


    protected abstract boolean applyOption(int option, int arg1, int arg2);


    protected abstract boolean resetOption(int option, int arg1, int arg2);


    protected abstract boolean checkWindow(int index, int position, int ftime, int ltime);
}
