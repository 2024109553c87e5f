/*
 * Stand-in for the map catalogue host (a route of StubServer): serves the map files of a folder of
 * its own and, as mapfile.xml, the catalogue that app.main.data.mapdownload.MapDownloader reads,
 * listing them: each sub-folder a group, each .map file a map with its name, file, relative url,
 * size in bytes and date.
 */
package eu.alvavan.easyscan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class MapCatalogue implements HttpHandler {

    public static final String PATH = "/mapsFrgVectMaps/";
    public static final String CATALOGUE = "mapfile.xml";

    private final File folder;

    public MapCatalogue() throws IOException {
        folder = Files.createTempDirectory("maps").toFile();
    }

    /** The folder whose .map files are served, sub-folders as groups. */
    public File folder() {
        return folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        File file = new File(folder, name);
        if (name.equals(CATALOGUE)) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<maps>\n");
            list(folder, "", xml);
            StubServer.send(exchange, 200, "application/xml", xml.append("</maps>\n").toString().getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".map") && !name.contains("..") && file.isFile()) {
            StubServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            StubServer.send(exchange, 404, "text/plain", "no such map".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void list(File dir, String prefix, StringBuilder xml) {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                xml.append("<group name=\"").append(escape(f.getName())).append("\">\n");
                list(f, prefix + f.getName() + "/", xml);
                xml.append("</group>\n");
            } else if (f.getName().endsWith(".map")) {
                String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(f.lastModified()));
                xml.append("<map name=\"").append(escape(f.getName().substring(0, f.getName().length() - 4)))
                        .append("\" file=\"").append(escape(f.getName()))
                        .append("\" url=\"").append(escape(prefix + f.getName()))
                        .append("\" size=\"").append(f.length())
                        .append("\" date=\"").append(date).append("\"/>\n");
            }
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
