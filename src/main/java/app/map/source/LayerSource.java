/*
 * Base type for map layer sources: a subclass gives its zoom bounds and builds a mapsforge
 * TileLayer from a path. The base class supplies a default overdraw factor, a cache name taken
 * from the class name, and a start position. That position comes from a map file's own start point
 * when there is one, and otherwise from a fixed default.
 */
package app.map.source;

import android.content.Context;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.TileLayer;
import org.mapsforge.map.reader.MapFile;

public abstract class LayerSource {

    private String path;

    public abstract byte getMinZoom();

    public abstract byte getDefaultZoom();

    public abstract byte getMaxZoom();

    float getOverdraw() {
        // Screen ratio that subclasses pass into tile cache sizing. Overriding it changes how
        // large their caches are.
        return 1;
    }

    public MapPosition getDefaultPosition() {
        return new MapPosition(new LatLong(52.517037,13.38886), getMinZoom());
    }

    public String getPath() {
        return this.path;
    }

    public abstract TileLayer createLayer(Context context, MapView mapView, String file);

    String getSourceName() {
        // Used by subclasses as the tile cache id, so each source type gets its own cache name.
        return this.getClass().getSimpleName();
    }

    public MapPosition resolveStartPosition(MapFile mapFile) {
        MapPosition mapPosition = null;

        if (mapFile != null) {
            LatLong startPos = mapFile.startPosition();
            if (startPos != null) {
                // The map's start zoom is never allowed below the source's minimum
                Byte startZoom = mapFile.startZoomLevel();
                // The null check comes first so that unboxing the Byte cannot fail. For example, a
                // file zoom of 3 with a minimum of 5 becomes 5.
                if (startZoom == null || startZoom < getMinZoom())
                    startZoom = getMinZoom();
                mapPosition = new MapPosition(startPos, startZoom);
            }
        }

        // Covers both a missing map file and a file that has no start position.
        if (mapPosition == null) {
            mapPosition = this.getDefaultPosition();
        }

        return mapPosition;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
