/*
 * Abstract filter type that adds nothing beyond what it inherits from ByteSink.
 */
package lib;

public abstract class AbstractFilter extends ByteSink{}
