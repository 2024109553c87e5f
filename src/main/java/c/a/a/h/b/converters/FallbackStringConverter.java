package c.a.a.h.b.converters;

import app.func.Function;

/**
 * A Function from any object to a string, with no members of its own.
 */
public class FallbackStringConverter implements Function<Object, String> {

}
