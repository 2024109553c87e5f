/*
 * Map sources, each with a display label, file extension and minimum, maximum and default zoom;
 * fromFileName infers the source from a stored map name.
 */
package app.mapsupport;

public enum MapSourceType {
    ONLINE("Online", "", 0, 20, 16),
    OFFLINE_RASTER("Offline Low Res", ".zip", 0, 18, 16),
    OFFLINE_RASTER_ZL_19("Offline Low Res 19", ".zip", 0, 19, 16),
    OFFLINE_VECTOR("Offline Hi Res", ".map", 0, 22, 19);

    private String label, extension;
    private int maxZoom, minZoom, defaultZoom;

    MapSourceType(String label, String extension, int min, int max, int def) {
        this.label = label;
        this.extension = extension;
        this.minZoom = min;
        this.maxZoom = max;
        this.defaultZoom = def;
    }

    /**
     * Null, empty or "Online" (any case) gives ONLINE, as does a name with no known extension.
     */
    public static MapSourceType fromFileName(String mapFileName) {
        if(mapFileName != null && !mapFileName.isEmpty()
                && !mapFileName.equalsIgnoreCase(ONLINE.getLabel())) {
            for (MapSourceType mt : MapSourceType.values()) {
                // Values are tried in declaration order and ONLINE is skipped for its empty
                // extension, so "city.zip" gives OFFLINE_RASTER, "city.map" OFFLINE_VECTOR and
                // "city.tif" ONLINE.
                if (!mt.getExtension().isEmpty() && mapFileName.endsWith(mt.getExtension())) {
                    // The "_mz_19" marker wins over any matched extension, so both
                    // "city_mz_19.zip" and "city_mz_19.map" give OFFLINE_RASTER_ZL_19.
                    if (mapFileName.contains("_mz_19")) {
                        return OFFLINE_RASTER_ZL_19;
                    } else {
                        return mt;
                    }
                }
            }
        }
        return ONLINE;
    }

    public int getDefaultZoom() {
        return defaultZoom;
    }

    public String getExtension() {
        return extension;
    }

    public String getLabel() {
        return label;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public int getMinZoom() {
        return minZoom;
    }
}
