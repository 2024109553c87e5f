package app.net;

/**
 * HTTP request methods that a {@link MultipartUpload} can send.
 */
public enum HttpMethod {
    POST
}
