/*
 * Builds a raster map layer from a zip archive of PNG tiles. Tiles are looked up first in an
 * in-memory cache and then in the zip-backed cache, both wrapped in one TwoLevelTileCache that a
 * TileStoreLayer reads from. The zoom bounds come from the OFFLINE_RASTER_ZL_19 source type.
 */
package app.map.source;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import app.mapsupport.MapSourceType;
import app.tiles.ZipTileCache;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.TileLayer;
import org.mapsforge.map.layer.cache.InMemoryTileCache;
import org.mapsforge.map.layer.cache.TwoLevelTileCache;
import org.mapsforge.map.layer.tilestore.TileStoreLayer;

public class OfflineRasterSource extends LayerSource {

    @Override
    public byte getMinZoom() {
        return (byte)MapSourceType.OFFLINE_RASTER_ZL_19.getMinZoom();
    }

    @Override
    public byte getDefaultZoom() {
        return (byte)MapSourceType.OFFLINE_RASTER_ZL_19.getDefaultZoom();
    }

    @Override
    public byte getMaxZoom() {
        return (byte)MapSourceType.OFFLINE_RASTER_ZL_19.getMaxZoom();
    }

    @Override
    public TileLayer createLayer(Context context, MapView mapView, String path) {
        // The path is a file path or a file uri (from Android Q on, map paths are uris).
        File tileCacheFile = new File(Uri.parse(path).getPath());

        // The parent directory and the file name are passed separately. With a plain file path
        // that has no directory part, getParentFile returns null.
        ZipTileCache zipTileCache = new ZipTileCache(
                tileCacheFile.getParentFile(),
                tileCacheFile.getName(),
                ".png",
                AndroidGraphicFactory.INSTANCE);

        // The memory cache is sized by mapsforge from the tile size, the view's frame buffer
        // overdraw and this source's overdraw of 1, so the tiles visible on screen can be held.
        InMemoryTileCache inMemoryTileCache =
                new InMemoryTileCache(AndroidUtil.getMinimumCacheSize(context, mapView.getModel().displayModel.getTileSize(),
                        mapView.getModel().frameBufferModel.getOverdrawFactor(), getOverdraw()));

        TwoLevelTileCache twoLevelTileCache =
                new TwoLevelTileCache(inMemoryTileCache, zipTileCache);

        // The final false marks the layer as not transparent.
        return new TileStoreLayer(
                twoLevelTileCache,
                mapView.getModel().mapViewPosition,
                AndroidGraphicFactory.INSTANCE,
                false);
    }
}
