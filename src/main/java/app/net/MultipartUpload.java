package app.net;

import eu.alvavan.common.android.util.helper.MimeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart request over HttpURLConnection: set the headers, build() opens the connection,
 * addFile() streams file parts, send() closes the body and returns the connection for its answer.
 */
public class MultipartUpload {

    private static final String CRLF = "\r\n";

    private final String url;
    private final HttpMethod method;
    private final String charset;
    private final MimeType contentType;
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final Map<String, String> headers = new LinkedHashMap<>();
    private HttpURLConnection connection;
    private OutputStream body;

    public MultipartUpload(String url, HttpMethod method, String charset, MimeType contentType) {
        this.url = url;
        this.method = method;
        this.charset = charset;
        this.contentType = contentType;
    }

    public MultipartUpload addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** Opens the connection with the headers set so far and starts the request body. */
    public MultipartUpload build() throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.name());
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setChunkedStreamingMode(0);
        connection.setRequestProperty("Content-Type", contentType.getContentType() + "; boundary=" + boundary);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        body = connection.getOutputStream();
        return this;
    }

    /** Writes the file as a part named {@code name}, with its file name and a binary type. */
    public void addFile(String name, File file) throws IOException {
        write("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + CRLF
                + "Content-Type: " + MimeType.BIN.getContentType() + CRLF
                + "Content-Transfer-Encoding: binary" + CRLF + CRLF);
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
        }
        write(CRLF);
    }

    /** Ends the body and sends the request; the answer is read from the returned connection. */
    public HttpURLConnection send() throws IOException {
        write("--" + boundary + "--" + CRLF);
        body.close();
        return connection;
    }

    /** Closes the connection. */
    public void release() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void write(String text) throws IOException {
        body.write(text.getBytes(charset));
    }
}
