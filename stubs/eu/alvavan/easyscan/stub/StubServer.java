/*
 * Stand-in for the app's servers: a small HTTP server (JDK com.sun.net.httpserver) on
 * 127.0.0.1 at a free port. It serves map tiles under /styles/ (the path of the tile source in
 * app.tiles.MapboxTileSource, each tile a PNG drawn for its z/x/y, refused without an access
 * token). The chunk-file upload goes to UploadReceiver. Further routes (map catalogue,
 * map files) are added with route(). A run points
 * the app's address settings at address().
 */
package eu.alvavan.easyscan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer implements Closeable {

    private static final Pattern TILE = Pattern.compile("/tiles/(\\d+)/(\\d+)/(\\d+)(@2x)?$");

    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** The upload route: files received from UploadTask. */
    public final UploadReceiver uploads = new UploadReceiver();
    /** The map catalogue and map file routes: the maps in maps.folder(). */
    public final MapCatalogue maps = new MapCatalogue();

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        route("/styles/", this::serveTile);
        route(UploadReceiver.PATH, uploads);
        route(MapCatalogue.PATH, maps);
        server.start();
    }

    /** Adds a route: requests whose path starts with the prefix go to the handler. */
    public void route(String prefix, HttpHandler handler) {
        server.createContext(prefix, exchange -> {
            requests.add(exchange.getRequestURI().toString());
            handler.handle(exchange);
        });
    }

    /** Base address, e.g. http://127.0.0.1:41234 */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Request URIs received so far, in order. */
    public List<String> requests() {
        return requests;
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveTile(HttpExchange exchange) throws IOException {
        Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
        String query = exchange.getRequestURI().getQuery();
        if (!m.find()) {
            send(exchange, 404, "text/plain", "no such tile".getBytes());
        } else if (query == null || !query.matches("(.*&)?access_token=[^&]+.*")) {
            send(exchange, 401, "text/plain", "access token required".getBytes());
        } else {
            int z = Integer.parseInt(m.group(1));
            long x = Long.parseLong(m.group(2));
            long y = Long.parseLong(m.group(3));
            int size = m.group(4) != null ? 512 : 256;
            send(exchange, 200, "image/png", tilePng(z, x, y, size));
        }
    }

    /** A tile in a colour of its own (from z/x/y), with a dark border so tile edges show. */
    static byte[] tilePng(int z, long x, long y, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(((x * 31 + y * 17 + z * 7) % 360) / 360f, 0.25f, 0.95f);
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                boolean border = i == 0 || j == 0 || i == size - 1 || j == size - 1;
                image.setRGB(i, j, border ? 0x404040 : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
