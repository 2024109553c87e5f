/*
 * Renders offline vector maps: createLayer builds a non-persistent tile cache named after this
 * class, opens a mapsforge MapFile, and combines both with an asset render theme into a tile
 * renderer layer. From Android 10 on, the path is read as a content URI through the
 * ContentResolver of the Context given to the constructor. On older versions it is read as a plain
 * file path. When the map file cannot be opened through a URI, createLayer returns null, so
 * callers must handle the case where there is no layer.
 */
package app.map.source;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Set;

import app.mapsupport.MapSourceType;

import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.TileLayer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderThemeMenuCallback;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineVectorSource extends LayerSource {

    /**
     * Needed only by loadMapFromUri. createLayer uses its own context argument for the cache and
     * the theme.
     */
    private Context context;
    private Logger logger = LoggerFactory.getLogger(OfflineVectorSource.class);

    public OfflineVectorSource(Context context) {
        this.context = context;
    }

    private XmlRenderTheme createRenderTheme(Context context) {
        // The callback is handed to AssetsRenderTheme together with the theme directory and path,
        // and is asked which style categories to enable.
        XmlRenderThemeMenuCallback cb = new NoCategoriesCallback();
        return new AssetsRenderTheme(context.getAssets(), getRenderThemeDir(), getRenderThemePath(), cb);
    }

    @Override
    public byte getMinZoom() {
        return (byte)MapSourceType.OFFLINE_VECTOR.getMinZoom();
    }

    @Override
    public byte getDefaultZoom() {
        return (byte)MapSourceType.OFFLINE_VECTOR.getDefaultZoom();
    }

    @Override
    public byte getMaxZoom() {
        return (byte)MapSourceType.OFFLINE_VECTOR.getMaxZoom();
    }

    @Override
    public TileLayer createLayer(Context context, MapView mapView, String path) {

        int width = mapView.getModel().displayModel.getTileSize();
        double overdraw = mapView.getModel().frameBufferModel.getOverdrawFactor();
        // The final false keeps the cache in memory only. The cache id comes from getSourceName.
        TileCache tileCache = AndroidUtil.createTileCache(context, getSourceName(), width, getOverdraw(), overdraw, false);


        MapFile file = null;
        // From Android 10 on, the path is a content URI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = loadMapFromUri(path);
        } else {
            file = loadMapFromFile(path);
        }

        if (file != null) {
            return AndroidUtil.createTileRendererLayer(tileCache, mapView.getModel().mapViewPosition, file, createRenderTheme(context), false, true, false);
        }

        return null;
    }

    public MapFile loadMapFromFile(String path) {
        return new MapFile(new File(path));
    }

    /**
     * Returns null for a null path, or when the provider reports the URI as not found; in that
     * case the error is logged. The stream is given straight to MapFile, with the current time as
     * its timestamp and no preferred language.
     */
    public MapFile loadMapFromUri(String path) {
        MapFile file = null;
        FileInputStream fis = null;

        if (path == null) return null;
        try {
            ContentResolver resolver = this.context.getContentResolver();
            Uri uri = Uri.parse(path);

            // The stream returned by the ContentResolver is cast to FileInputStream, because
            // MapFile takes that type.
            fis = (FileInputStream)resolver.openInputStream(uri);
            if (fis != null) {
                file = new MapFile(fis, System.currentTimeMillis(), null);
            }
        } catch (FileNotFoundException ex) {
            logger.error("Error opening map file "+ex.getMessage());
        }
        return file;
    }

    private String getRenderThemePath() {
        // Read from the app's assets relative to the directory below.
        return "renderthemes/rendertheme-v4-new.xml";
    }

    private String getRenderThemeDir() {
        return "";
    }

    private class NoCategoriesCallback implements XmlRenderThemeMenuCallback {

        @Override
        public Set<String> getCategories(XmlRenderThemeStyleMenu style) {
            // Gives back null in place of a category set for every style menu.
            return null;
        }
    }
}
