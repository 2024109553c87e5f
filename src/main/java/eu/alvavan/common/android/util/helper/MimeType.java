/*
 * Maps each of eight constants to its standard MIME content-type string, which getContentType
 * returns unchanged.
 */
package eu.alvavan.common.android.util.helper;

public enum MimeType {

    TEXT_HTML("text/html"),
    TEXT_PLAIN("text/plain"),
    IMG_JPG("image/jpeg"),
    IMG_PNG("image/png"),
	MULTIPART_FORM_DATA("multipart/form-data"),
	BIN("application/octet-stream"),
	ZIP("application/zip"),
    JSON("application/json");

    /**
     * Set only by the constructor and never reassigned, so each constant's string stays fixed.
     */
    private String contentType;

    MimeType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
