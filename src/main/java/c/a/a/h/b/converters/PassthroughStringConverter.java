package c.a.a.h.b.converters;

import app.func.Function;

/**
 * A Function from any object to a string, as String.valueOf gives it.
 */
public class PassthroughStringConverter implements Function<Object, String> {

    @Override
    public String apply(Object t) {
        return String.valueOf(t);
    }
}
