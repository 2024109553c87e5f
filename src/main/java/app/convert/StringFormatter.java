package app.convert;

import androidx.annotation.NonNull;

import java.util.Objects;

public class StringFormatter {

    /**
     * Replaces each substring of this string that matches the placeholder pattern ("{}")
     * with the specified args converted to string.
     *
     * @param format Must not be <code>null</code>
     * @param args values that gets implied into placeholders
     * @return format string including args.
     */
    @NonNull
    public static String format( String format, Object...args ) {
        StringBuilder sb = new StringBuilder(format);
        int start = 0;
        for (int i = 0; i < args.length; i++) {
            int p = sb.indexOf("{}", start);
            if ( p == -1 ) {
                break;
            }
            // The placeholder is removed before inserting at the same index, so p stays the insert
            // position.
            sb.delete(p, p + 2);
            String v = Objects.toString(args[i]);
            sb.insert(p, v);
            start = p + v.length();
        }
        return sb.toString();
    }

}
