/*
 * Runtime-retained marker on fields and methods that SinkBinder binds; sinkClass names the
 * factory, and parameter is passed to the factory's constructor.
 */
package app.sinks.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SinkBinding {
    boolean parameter() default false;
    Class<? extends SinkFactory<?>> sinkClass();
}
