/*
 * Online mapsforge tile source for Mapbox street-style raster tiles. It is either the fixed
 * DEFAULT or fromSettings, which reads the server address and access token from shared
 * preferences. getTileUrl builds each request from the protocol, host, port, tile coordinates and
 * token.
 */
package app.tiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.net.MalformedURLException;
import java.net.URL;

import org.mapsforge.core.model.Tile;
import org.mapsforge.map.layer.download.tilesource.OnlineTileSource;

public class MapboxTileSource extends OnlineTileSource {

    /**
     * Preferences holding the tile server address and access token; unset, the Mapbox ones below
     * are used.
     */
    public static final String ADDRESS_PREF = "tiles.address";
    public static final String TOKEN_PREF = "tiles.token";
    private static final String ADDRESS = "https://api.mapbox.com";
    private static final String TOKEN = "YOUR_MAPBOX_ACCESS_TOKEN";

    /**
     * Shared instance using the built-in host, port 443, https and the built-in token.
     */
    public static final MapboxTileSource DEFAULT = new MapboxTileSource(new String[]{"api.mapbox.com"}, 443);

    public static MapboxTileSource fromSettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored address without a port gives -1 from getPort, which is replaced by 443.
        Uri address = Uri.parse(prefs.getString(ADDRESS_PREF, ADDRESS));
        MapboxTileSource source = new MapboxTileSource(new String[]{address.getHost()},
                address.getPort() < 0 ? 443 : address.getPort());
        // The scheme of the stored address replaces the https set by the constructor.
        source.setProtocol(address.getScheme());
        source.setApiKey(prefs.getString(TOKEN_PREF, TOKEN));
        return source;
    }

    public MapboxTileSource(String[] hostNames, int port) {
        super(hostNames, port);
        this.defaultTimeToLive = 8279000L;
        setProtocol("https");
        setApiKey(TOKEN);
    }

    @Override
    public URL getTileUrl(Tile tile) throws MalformedURLException {
        // Example: zoom 14, x 8800, y 5370 requests
        // "/styles/v1/mapbox/streets-v11/tiles/14/8800/5370@2x?access_token=" followed by the key.
        return new URL(getProtocol(), getHostName(), port,
                "/styles/v1/mapbox/streets-v11/tiles/"+tile.zoomLevel+"/"+tile.tileX+"/"+tile.tileY+"@2x"
                        +"?access_token=" + getApiKey());
    }

    @Override
    public int getParallelRequestsLimit() {
        // Up to eight tile downloads may run at once.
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
        return false;
    }
}
