/*
 * Full-match patterns for lowercase hex colours: '#' plus six digits, or eight bare digits.
 */
package app.export.kml;

import java.util.regex.Pattern;

public class KmlPatterns {

    public static final Pattern RGB_PATTERN = Pattern.compile("#[0-9a-f]{6}");
    public static final Pattern ABGR_PATTERN = Pattern.compile("[0-9a-f]{8}");
}
