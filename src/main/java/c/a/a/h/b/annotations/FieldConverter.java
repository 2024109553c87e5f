package c.a.a.h.b.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import app.func.Function;

/**
 * Names the converter that turns the value of a field into a string.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldConverter {

    // The converter class to use; it must accept any Object and return a String.
    Class<? extends Function<Object,String>> value();

}
