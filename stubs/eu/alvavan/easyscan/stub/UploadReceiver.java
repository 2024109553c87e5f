/*
 * Stand-in for the upload server's chunk-file import (a route of StubServer): takes the multipart
 * POST that app.task.ui.UploadTask sends, stores its file part in a folder of its own and answers
 * as UploadTask reads it: "OK", or "WARN" followed by one line per problem found in the archive
 * (no .zbn file in it, a .zbn file without a measurement, which leaves nothing to calculate);
 * 400 with a first line when the request lacks its parameters or file.
 */
package eu.alvavan.easyscan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UploadReceiver implements HttpHandler {

    public static final String PATH = "/ZonescanNet/ChunkFileImport";

    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]+)\"");

    private final File folder;
    private final List<File> received = new CopyOnWriteArrayList<>();

    public UploadReceiver() throws IOException {
        folder = Files.createTempDirectory("uploads").toFile();
    }

    /** Files stored so far, in the order received. */
    public List<File> received() {
        return received;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || query == null
                || !query.matches("(.*&)?project=[^&]+.*") || !query.matches("(.*&)?user=[^&]+.*")
                || type == null || !type.contains("boundary=")) {
            answer(exchange, 400, "Bad request: POST with project, user and a multipart file expected");
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        int headerEnd = start < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int end = headerEnd < 0 ? -1 : indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headerEnd);
        Matcher name = headerEnd < 0 ? null : FILE_NAME.matcher(new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1));
        if (end < 0 || !name.find()) {
            answer(exchange, 400, "No file in the request");
            return;
        }
        File file = new File(folder, new File(name.group(1)).getName());
        Files.write(file.toPath(), java.util.Arrays.copyOfRange(body, headerEnd + 4, end));
        received.add(file);
        List<String> warnings = check(file);
        answer(exchange, 200, warnings.isEmpty() ? "OK" : "WARN\n" + String.join("\n", warnings));
    }

    /** Problems of an uploaded archive, one line each. */
    private static List<String> check(File file) throws IOException {
        List<String> warnings = new ArrayList<>();
        int chunkFiles = 0;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().endsWith(".zbn")) {
                    chunkFiles++;
                    if (!hasMeasurement(zip.readAllBytes())) {
                        warnings.add("No measurement in " + entry.getName());
                    }
                }
            }
        }
        if (chunkFiles == 0) {
            warnings.add("No chunk file in " + file.getName());
        }
        return warnings;
    }

    /** Walks the chunk records (two-byte id, two- or four-byte size) for a measurement's first one, "LD". */
    private static boolean hasMeasurement(byte[] data) {
        for (int p = 0; p + 4 <= data.length; ) {
            boolean longSize = (data[p] & 0x20) != 0;
            if ((data[p] & ~0x20) == 'L' && data[p + 1] == 'D') {
                return true;
            }
            int size = (data[p + 2] & 0xFF) | (data[p + 3] & 0xFF) << 8;
            if (longSize) {
                size |= (data[p + 4] & 0xFF) << 16 | (data[p + 5] & 0xFF) << 24;
            }
            p += (longSize ? 6 : 4) + size;
        }
        return false;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        StubServer.send(exchange, status, "text/plain; charset=UTF-8", (text + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
