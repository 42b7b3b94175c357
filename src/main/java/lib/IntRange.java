/*
 * Runtime-retained annotation for parameters and fields that records an integer kind, minimum,
 * maximum and step; by default it spans the whole int range with step one.
 */
package lib;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface IntRange {
    int kind() default 0;

    int min() default Integer.MIN_VALUE;

    int max() default Integer.MAX_VALUE;

    int step() default 1;


}
