/*
 * Builds an online map layer whose tiles are downloaded from the tile source that
 * MapboxTileSource.fromSettings creates. They are cached in an in-memory cache named after this
 * class and sized from the view's tile size and overdraw. The zoom bounds come from the ONLINE
 * source type.
 */
package app.map.source;

import android.content.Context;

import app.mapsupport.MapSourceType;
import app.tiles.MapboxTileSource;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.TileLayer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.download.TileDownloadLayer;

/**
 * Downloads tiles from the Mapbox source that the settings point at. The path argument is not used.
 */
public class OnlineSource extends LayerSource {
    @Override
    public byte getMinZoom() {
        return (byte)MapSourceType.ONLINE.getMinZoom();
    }

    @Override
    public byte getDefaultZoom() {
        return (byte)MapSourceType.ONLINE.getDefaultZoom();
    }

    @Override
    public byte getMaxZoom() {
        return (byte)MapSourceType.ONLINE.getMaxZoom();
    }

    @Override
    public TileLayer createLayer(Context context, MapView mapView, String path) {

        int width = mapView.getModel().displayModel.getTileSize();
        double overdraw = mapView.getModel().frameBufferModel.getOverdrawFactor();
        // Not persistent, so downloaded tiles are not kept on disk by this cache.
        TileCache tileCache = AndroidUtil.createTileCache(context, getSourceName(), width, getOverdraw(), overdraw, false);

        // The tile source is built from settings each time a layer is created, so changes to the
        // settings take effect on the next createLayer call.
        return new TileDownloadLayer(tileCache, mapView.getModel().mapViewPosition,
                MapboxTileSource.fromSettings(context), AndroidGraphicFactory.INSTANCE);
    }
}
