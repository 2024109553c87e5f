/*
 * Converts cache values to and from strings: formatValue writes a Date with the DateUtil format,
 * an enum as its constant name and anything else with toString, and parseValue turns such a string
 * back into a value of the given class. A null value fails with NullPointerException at toString.
 */
package app.cache.convert;

import app.axis.DateUtil;

import java.text.ParseException;
import java.util.Date;

public class ValueConverter {

    /**
     * The checks run in a fixed order and the first class that c accepts wins. So c = Object.class
     * returns s unchanged, and c = Number.class with "7" gives Integer 7. Primitive classes such
     * as int.class, and any type not listed, return null.
     */
    public static <X> X parseValue(String s, Class<?> c) {
        try {
            if (c.isEnum()) {
                return (X) Enum.valueOf((Class<? extends Enum>) c, s);
            }
            if (c.isAssignableFrom(String.class)) {
                return (X) s;
            }
            if (c.isAssignableFrom(Date.class)) {
                return (X) DateUtil.getDateFormat().parse(s);
            }
            if (c.isAssignableFrom(Boolean.class)) {
                return (X) Boolean.valueOf(s);
            }
            if (c.isAssignableFrom(Integer.class)) {
                return (X) Integer.valueOf(s);
            }
            if (c.isAssignableFrom(Double.class)) {
                return (X) Double.valueOf(s);
            }
            if (c.isAssignableFrom(Float.class)) {
                return (X) Float.valueOf(s);
            }
            if (c.isAssignableFrom(Short.class)) {
                return (X) Short.valueOf(s);
            }
            if (c.isAssignableFrom(Long.class)) {
                return (X) Long.valueOf(s);
            }
            if (c.isAssignableFrom(Byte.class)) {
                return (X) Byte.valueOf(s);
            }
            return null;
        } catch (ParseException parseException) {
            // Only a date parse failure is caught here. A bad number escapes as
            // NumberFormatException, and an unknown enum name escapes as IllegalArgumentException.
            parseException.printStackTrace();
            throw new RuntimeException(parseException);
        }
    }

    public static <X> String formatValue(X value) {
        if (value instanceof Date) {
            return DateUtil.getDateFormat().format((Date) value);
        }

        // both defined enum object and built-in enum object will go this way
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }

        return value.toString();
    }
}
