/*
 * Builds a Sink for one annotated field or one annotated method.
 */
package app.sinks.api;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public interface SinkFactory<T> {

    Sink forField(Field field);

    Sink forMethod(Method method);

}
