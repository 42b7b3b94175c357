package lib;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Labels an option field, or an option constant, with the string ids of its label and its
 * description. Effect builds, reads, saves and loads its controls through the fields that carry it.
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OptionKey {
    int id();

    int labelId() default 0;
}
