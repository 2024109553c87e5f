/*
 * Resolves the catalogue address from the settings, fetches the file and parses it into a tree of
 * ListEntry groups and maps for the listener. download() must run before parsing, because it
 * stores the address that relative map urls are resolved against. Local files in localMapDirectory
 * fill in each map's local date.
 */
package app.main.data.mapdownload;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Xml;

import app.download.Downloader;
import app.mapsupport.MapFileUtil;
import app.mapsupport.MapSourceType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Fetches the map catalogue into the cache directory and reads it into ListEntry items. The
 * catalogue is XML: {@code <maps>} holding {@code <group name>} elements, which may nest, and
 * {@code <map name file url size date description>} elements. A map's url may be relative to the
 * catalogue address; size is in bytes and date is yyyy-MM-dd.
 */
public class MapDownloader extends Downloader {

    /** Setting that holds the catalogue address; the address the caller names is its default. */
    public static final String CATALOGUE_URL_KEY = "map.catalogue.url";

    private static final Logger log = LoggerFactory.getLogger(MapDownloader.class);

    private final Context context;
    private final DownloadListener listener;
    /**
     * The address last used by download(); readMap resolves every map url against it.
     */
    private String catalogueUrl;

    public MapDownloader(Context context, String taskMessage, String errorMessage, DownloadListener listener) {
        super(context, taskMessage, errorMessage);
        this.context = context;
        this.listener = listener;
    }

    public void download(String url, String fileName) {
        // A stored setting wins; the address the caller passes is used only while the setting is
        // empty.
        catalogueUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(CATALOGUE_URL_KEY, url);
        execute(catalogueUrl, fileName);
    }

    @Override
    public void onDownloadSuccess(String filePath) {
        // The stream is closed either way. Any read, XML or date error is only logged, so a broken
        // catalogue reaches the listener with no list at all.
        try (InputStream in = new FileInputStream(filePath)) {
            listener.onMapsLoaded(readCatalogue(in));
        } catch (IOException | XmlPullParserException | ParseException e) {
            log.error("could not read the map catalogue " + filePath + ": " + e.getMessage());
        }
    }

    List<ListEntry> readCatalogue(InputStream in) throws IOException, XmlPullParserException, ParseException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        List<ListEntry> maps = new ArrayList<>();
        // The top of the stack is the list that new entries join. A group start adds the group and
        // pushes its children; its end pops them. Example: group A holding map m1, then map m2,
        // gives maps = [A, m2] with A's children = [m1].
        Deque<List<ListEntry>> open = new ArrayDeque<>();
        open.push(maps);
        // Tags other than group and map, such as the maps root, are passed over, but their inner
        // elements are still read.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "group".equals(parser.getName())) {
                List<ListEntry> children = new ArrayList<>();
                open.peek().add(new ListEntry(parser.getAttributeValue(null, "name"), null, null, true, 0, children));
                open.push(children);
            } else if (event == XmlPullParser.END_TAG && "group".equals(parser.getName())) {
                open.pop();
            } else if (event == XmlPullParser.START_TAG && "map".equals(parser.getName())) {
                open.peek().add(readMap(parser));
            }
        }
        return maps;
    }

    private ListEntry readMap(XmlPullParser parser) throws IOException, ParseException {
        String file = parser.getAttributeValue(null, "file");
        String size = parser.getAttributeValue(null, "size");
        // The extension comes from the file name. A missing size becomes 0. A map gets an empty
        // child list, so hasChildren() is false for it.
        ListEntry entry = new ListEntry(parser.getAttributeValue(null, "name"),
                MapSourceType.fromFileName(file).getExtension(), file, false,
                size == null ? 0 : Long.parseLong(size), Collections.<ListEntry>emptyList());
        // A relative url such as sub/a.map replaces the last path segment of the catalogue
        // address. An absolute url is kept as it is.
        entry.setUrl(new URL(new URL(catalogueUrl), parser.getAttributeValue(null, "url")).toString());
        entry.setDescription(parser.getAttributeValue(null, "description"));
        String date = parser.getAttributeValue(null, "date");
        if (date != null) {
            // The date is parsed in the default time zone and gives that day's midnight. A
            // malformed date aborts the whole catalogue through ParseException.
            entry.setUpdateDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        }
        // A file of the same name in the download folder marks the map as downloaded. Its
        // modification time can then be compared with the catalogue's update date.
        File local = new File(localMapDirectory(context), file);
        if (local.exists()) {
            entry.setLocalDate(new Date(local.lastModified()));
        }
        return entry;
    }

    /**
     * The folder that FileDownloader downloads maps into: the app's external files from API 29 on,
     * the public Downloads folder below it.
     */
    static File localMapDirectory(Context context) {
        String path = Environment.DIRECTORY_DOWNLOADS + MapFileUtil.getVectorMapSubPath();
        // API level 29 is Android 10. From then on the app's own external folder is used and its
        // sub-path is created if missing. Before that the shared public folder is used.
        return Build.VERSION.SDK_INT >= 29 ? context.getExternalFilesDir(path)
                : Environment.getExternalStoragePublicDirectory(path);
    }

    /**
     * Receives the top-level entries; groups carry their members as children.
     */
    public interface DownloadListener {
        void onMapsLoaded(List<ListEntry> maps);
    }
}
