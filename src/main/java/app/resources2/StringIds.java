package app.resources2;

/**
 * Resource ids for Strings.
 */
public final class StringIds {

    public static final int databaseTooLargeMessage;

    static {
        // Must equal the id the app's resource table assigns to this string.
        databaseTooLargeMessage = 2131820668;
    }
}
