/*
 * Unchecked error thrown when pipe segment data cannot be expressed as KML.
 */
package app.export.kml;

public class KmlException extends RuntimeException {

    public KmlException(String message) {
        super(message);
    }

}
