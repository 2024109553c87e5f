package eu.alvavan.common.android.io.bluetooth;

/**
 * A link operation that cannot start, for example a missing project or a setting out of range.
 */
public class GalnezoException extends Exception {

    public GalnezoException(String message) {
        super(message);
    }
}
