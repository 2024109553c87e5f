package app.tiles;

import java.net.MalformedURLException;
import java.net.URL;

import org.mapsforge.core.model.Tile;
import org.mapsforge.map.layer.download.tilesource.OnlineTileSource;

/**
 * Online source for Mapbox street-style raster tiles.
 */
public class MapboxTileSource extends OnlineTileSource {

    public static final MapboxTileSource DEFAULT = new MapboxTileSource(new String[]{"api.mapbox.com"}, 80);

    public MapboxTileSource(String[] hostNames, int port) {
        super(hostNames, port);
        // Overrides the default time-to-live of downloaded tiles.
        this.defaultTimeToLive = 8279000L;
    }

    @Override
    public URL getTileUrl(Tile tile) throws MalformedURLException {
        // Requests the "@2x" variant of each tile.
        return new URL("https", getHostName(),
                "styles/v1/mapbox/streets-v11/tiles/"+tile.zoomLevel+"/"+tile.tileX+"/"+tile.tileY+"@2x"
                        +"?access_token=YOUR_MAPBOX_ACCESS_TOKEN");
    }

    @Override
    public int getParallelRequestsLimit() {
        // Allows at most 8 tile downloads at once.
        return 8;
    }

    @Override
    public byte getZoomLevelMax() {
        return 19;
    }

    @Override
    public byte getZoomLevelMin() {
        return 0;
    }

    @Override
    public boolean hasAlpha() {
        // Tiles are treated as opaque.
        return false;
    }
}
