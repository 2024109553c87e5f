/*
 * Manages overlays on a mapsforge MapView. It builds marker, pipe, text and status layers through
 * LayerFactory, sizing their symbols with computeScale. Layers are either staged in a private
 * list, which flushLayers adds to the map and clearLayers removes, or added to the map directly.
 * When onChange fires with a new zoom and overlays are enabled, crossing up to level 15 rebuilds
 * numbered text labels for logger and install markers, and dropping below it removes them. Lookups
 * and removals scan the map's live layer list.
 */
package app.map.overlay;

import android.content.Context;

import app.map.overlay2.LayerFactory;
import app.map.overlay2.MarkerOverlay;
import app.map.overlay2.TypedOverlay;
import app.mapsupport.GeoUtil;
import app.mapsupport.MapFileUtil;
import app.mapsupport.OverlayType;
import app.symbols.DrawableSymbol;
import app.symbols.EventSymbol;
import app.symbols.IndexedSymbol;
import app.symbols.MapSymbol;
import app.symbols.PipeSymbol;
import app.symbols.TextSymbol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import melbetix.status.EventStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.TileLayer;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.common.Observer;

public class OverlayManager implements Observer {

    private Context context;
    protected Logger logger = LoggerFactory.getLogger(OverlayManager.class);
    /**
     * Staged layers from addPipe, addOverlay, addMarker and stageLayer; flushing leaves this list
     * intact, which lets clearLayers later remove the same layers from the map.
     */
    private List<Layer> layers = new ArrayList<>();
    private final MapView mapView;
    private PipeLayerUpdater textOverlayHelper;
    /**
     * Zoom at the previous change, used to detect crossing level 15; seeded from the map at
     * construction.
     */
    private byte lastZoom;
    private boolean overlaysEnabled;
    /**
     * Starts at 0, so the first onChange at any nonzero zoom counts as a change.
     */
    private int currentZoom;
    private boolean textEnabled;
    public interface OverlayChangeListener {}
    private OverlayChangeListener listener;
    /**
     * scaleFactor and defaultZoom start at 0 and change only through their setters; computeScale
     * divides by scaleFactor.
     */
    private int scaleFactor;
    private double defaultZoom;

    public OverlayManager(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
        lastZoom = mapView.getModel().mapViewPosition.getZoomLevel();
        textOverlayHelper = new PipeLayerUpdater(context, mapView);
    }

    public void setOverlayChangeListener(OverlayChangeListener overlayChangeListener) {
        this.listener = overlayChangeListener;
    }

    public void setOverlaysEnabled(boolean overlaysEnabled) {
        this.overlaysEnabled = overlaysEnabled;
    }

    private void addTextOverlays() {
        byte zoom = mapView.getModel().mapViewPosition.getZoomLevel();
        // Repeats the level-15 check, so a call at a lower zoom adds nothing.
        if (isOverlaysEnabled() && zoom >= 15 ) {
            List<Layer> markerLayers =  getLayersOfTypes();
            List<Layer> textLayers = new ArrayList<>();
            if (markerLayers != null && markerLayers.size() > 0) {
                textLayers.addAll(createTextLayers(markerLayers));
            }
            logger.info("device text overlays count: " + textLayers.size());
            addLayers(textLayers);
            logger.info("total overlay count " + mapView.getLayerManager().getLayers().size());
        }
     }

    private double getDefaultZoom() {
        return defaultZoom;
    }

    private int getScaleFactor() {
        return scaleFactor;
    }

    /**
     * For each MarkerOverlay whose symbol is an IndexedSymbol, makes a TEXT layer at that symbol's
     * location showing its index as a string; index 7, for example, gives the label "7". All other
     * layers are skipped.
     */
    private List<Layer> createTextLayers(final List<Layer> textLayers) {
        List<Layer> layers = new ArrayList<>();
        Iterator<Layer> iterator = textLayers.iterator();
        LayerFactory factory = LayerFactory.getInstance();
        while (iterator.hasNext()) {
            final Layer oldLayer = iterator.next();
            if (oldLayer instanceof MarkerOverlay) {
                MarkerOverlay markerOverlay = (MarkerOverlay) oldLayer;
                MapSymbol symbol = markerOverlay.getItem();
                if (symbol instanceof IndexedSymbol) {
                    String text = String.valueOf(((IndexedSymbol)symbol).getIndex());
                    TextSymbol textSymbol = new TextSymbol(text,symbol.getLocation(),context, computeScale());
                    Layer textLayer = factory.createLayer(OverlayType.TEXT, textSymbol);
                    layers.add(textLayer);
                }
            }
        }
        return layers;
    }

    private void addLayers(Collection<Layer> newLayers) {
        MapView mapView = this.mapView;
        if (mapView != null) {
            Layers currentLayers = mapView.getLayerManager().getLayers();
            currentLayers.addAll(newLayers);
        }
    }

    /**
     * Gathers the map's layers of the four marker types that get index labels, in the order the
     * types are listed.
     */
    private List<Layer> getLayersOfTypes() {
        List<Layer> layers = new ArrayList<>();
        OverlayType types[] = new OverlayType[] {
                OverlayType.LOGGER,
                OverlayType.LOGGER_INSTALL,
                OverlayType.REPEATER_INSTALL,
                OverlayType.ALPHA_INSTALL,
        };
        for (int i = 0; i < types.length; i++) {
            layers.addAll(getLayersOfType(types[i]));
        }
        return layers;
    }

    private boolean isOverlaysEnabled() {
        return overlaysEnabled;
    }

    private boolean isZoomChanged(int newZoomLevel ) {
        boolean value = currentZoom != newZoomLevel;
        return value;
    }

    private void removeLayer(Layer layer) {
        mapView.getLayerManager().getLayers().remove(layer);
    }

    private void setCurrentZoom(int newZoomLevel) {
        currentZoom = newZoomLevel;
    }

    public void setTextEnabled(boolean textEnabled) {
        this.textEnabled = textEnabled;
    }

    /**
     * Goes straight onto the map, bypassing staging, so clearLayers never removes it.
     */
    public void addLayer(Layer layer) {
        mapView.getLayerManager().getLayers().add(layer);
    }

    /**
     * Stages a layer the caller has built; it reaches the map on the next flushLayers.
     */
    public void stageLayer(Layer layer) {
        layers.add(layer);
    }


    /**
     * Builds a pipe polyline between the two points, scaled for the current zoom; it is staged and
     * only appears once flushLayers runs.
     */
    public void addPipe(LatLong start, LatLong end, boolean fill) {
        PipeSymbol pipeSymbol = new PipeSymbol(
                0,
                GeoUtil.toGeoPoint(start),
                GeoUtil.toGeoPoint(end),
                context,
                computeScale(),
                fill);
        Layer layer = LayerFactory.getInstance().createPolyline(OverlayType.PIPE_SEGMENT, pipeSymbol);
        layers.add(layer);
    }

    public void addOverlay(OverlayType type, LatLong latLong) {
        Layer layer = createDefaultOverlay(type,latLong);
        layers.add(layer);
    }

    /**
     * Stages a marker using the given drawable. When institutionNumber is non-null, it also stages
     * a TEXT label with that string at the same point; an empty string still gets a label.
     */
    public void addMarker(OverlayType type, LatLong latLong, String institutionNumber, int drawableResourceId) {
        DrawableSymbol markerSymbol = new DrawableSymbol(
                "",
                GeoUtil.toGeoPoint(latLong),
                context,
                computeScale(),
                drawableResourceId
        );
        LayerFactory factory = LayerFactory.getInstance();
        Layer markerLayer = factory.createLayer(type,markerSymbol);
        layers.add(markerLayer);
        if (institutionNumber != null ) {
            TextSymbol textSymbol = new TextSymbol(institutionNumber, GeoUtil.toGeoPoint(latLong),context,computeScale());
            Layer textLayer = factory.createLayer(OverlayType.TEXT, textSymbol);
            layers.add(textLayer);
        }
    }

    /**
     * A single overlay type derived from the status sets both the symbol color and the layer type;
     * the layer is returned without being staged or added.
     */
    public Layer createShapeLayer(LatLong latLong, int value, EventStatus status) {
        EventSymbol symbol = new EventSymbol(value, GeoUtil.toGeoPoint(latLong),context,computeScale(),
                MapFileUtil.getTypeColor(MapFileUtil.toOverlayType(status)));
        LayerFactory factory = LayerFactory.getInstance();
        Layer markerLayer = factory.createLayer(MapFileUtil.toOverlayType(status), symbol);
        return markerLayer;
    }

    public Layer createDefaultOverlay(OverlayType type, LatLong latLong) {
        return createOverlay(type,latLong,0,0);
    }

    /**
     * Builds a symbol colored from getTypeColor(type) and shifted by the given offsets, then
     * returns the layer unstaged; createDefaultOverlay passes zero offsets.
     */
    public Layer createOverlay(OverlayType type, LatLong latLong, int xOffset, int yOffset) {
        Layer result = null;
        MapSymbol markerSymbol = new DrawableSymbol(
                "",
                GeoUtil.toGeoPoint(latLong),
                context,
                computeScale(),
                MapFileUtil.getTypeColor(type)
        );
        markerSymbol.setXOffset(xOffset);
        markerSymbol.setYOffset(yOffset);
        LayerFactory factory = LayerFactory.getInstance();
        result = factory.createLayer(type,markerSymbol);
        return result;
    }

    /**
     * Staged layers go onto the map in staging order, and the staged list itself is kept.
     */
    public void flushLayers() {
        if (!layers.isEmpty()) {
            addLayers(layers);
        }
    }

    @Override
    public void onChange() {
        // The pipe layer updater is asked to update on every change, before the zoom check and
        // whatever its outcome.
        textOverlayHelper.requestUpdate();
        byte newZoomLevel = mapView.getModel().mapViewPosition.getZoomLevel();
        if (isZoomChanged(newZoomLevel)) {
            setCurrentZoom(newZoomLevel);

            // Text overlays are only shown from zoom level 15 on.
            if (isOverlaysEnabled()) {
                // Crossing upward, e.g. from 14 to 15, clears any TEXT layers and rebuilds the
                // labels. Moving from 15 to 17 matches neither branch, so existing labels stay.
                // Dropping from 16 to 14 only removes them.
                if (newZoomLevel >= 15 && lastZoom < 15) {
                    removeLayersOfType(OverlayType.TEXT);
                    addTextOverlays();
                }
                if (newZoomLevel < 15 && lastZoom >= 15) {
                    removeLayersOfType(OverlayType.TEXT);
                }
            }
            // Updated even while overlays are disabled, so enabling them later does not replay a
            // crossing that already happened.
            lastZoom = newZoomLevel;
        }
    }


    /**
     * Returns the first layer, in map order, whose position equals latLong exactly. Tile layers
     * and layers without a position are skipped, and null is returned when nothing matches or
     * there is no map view.
     */
    public Layer findLayerAt(LatLong latLong) {
        MapView mapView = this.mapView;
        if (mapView != null) {
            Layers currentLayers = mapView.getLayerManager().getLayers();
            for (Layer layer : currentLayers) {
                if (layer instanceof TileLayer) {
                    continue;
                }
                if (layer.getPosition() == null) {
                    continue;
                }
                if (layer.getPosition().equals(latLong)) {
                    return layer;
                }
            }
        }
        return null;
    }

    /**
     * Skips tile layers and anything that is not a TypedOverlay. Results follow the map's layer
     * order.
     */
    public List<Layer> getLayersOfType(OverlayType type) {
        List<Layer> results = new ArrayList<>();

        MapView mapView = this.mapView;
        if (mapView != null) {
            Layers currentLayers = mapView.getLayerManager().getLayers();
            for (Layer layer : currentLayers) {
                if (layer instanceof TileLayer) {
                    continue;
                }
                if (layer instanceof TypedOverlay) {
                    TypedOverlay overlay = (TypedOverlay) layer;
                    if (overlay.getType() == type) {
                        results.add(layer);
                    }
                }
            }
        }

        return results;
    }

    /**
     * Divides the map zoom by scaleFactor: zoom 16 with factor 8 gives 2.0. At zoom 0, defaultZoom
     * is used instead, so a default of 12 with factor 4 gives 3.0.
     */
    public double computeScale() {
        double zoom = mapView.getModel().mapViewPosition.getZoomLevel();
        int scaleFactor = getScaleFactor();
        if (0 == zoom) {
            zoom = getDefaultZoom();
            scaleFactor = getScaleFactor();
        }
        double scale = zoom / scaleFactor;
        return scale;
    }

    /**
     * Removes only staged layers from the map, not ones added through addLayer or rebuilt text
     * labels, then empties the staging list.
     */
    public void clearLayers() {
        for (Layer layer : layers) {
            removeLayer(layer);
        }
        layers.clear();
    }

    public void removeLayersOfType(OverlayType type) {
        MapView mapView = this.mapView;
        if (mapView != null) {
            Layers currentLayers = mapView.getLayerManager().getLayers();
            // Matches are collected first and removed afterwards, so the map's layer list is not
            // changed while it is being iterated.
            List<Layer> layersToRemove = new ArrayList<>();
            for (Layer layer : currentLayers) {
                // Only renderer tile layers are skipped here, while getLayersOfType skips every
                // TileLayer.
                if (layer instanceof TileRendererLayer) {
                    continue;
                }
                if (layer instanceof TypedOverlay) {
                    TypedOverlay overlay = (TypedOverlay) layer;
                    if (overlay.getType() == type) {
                        layersToRemove.add(layer);
                    }
                }
            }
            for (Layer layer : layersToRemove) {
                mapView.getLayerManager().getLayers().remove(layer);
            }
        }
    }

    /**
     * The int is stored as a double and read by computeScale only when the map zoom is 0.
     */
    public void setDefaultZoom(int defaultZoom) {
        this.defaultZoom = defaultZoom;
    }

    public void setScaleFactor(int scaleFactor) {
        this.scaleFactor = scaleFactor;
    }
}
