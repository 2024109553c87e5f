package c.a.a.h.b.converters;

import app.func.Function;

/**
 * A Function from any object to a string, in double quotes.
 */
public class QuotedStringConverter implements Function<Object, String> {

    @Override
    public String apply(Object t) {
        return "\"" + t + "\"";
    }
}
