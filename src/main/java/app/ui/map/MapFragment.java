/*
 * Hosts a mapsforge map view whose tile source comes from the project's map file setting, adds
 * zoom buttons bounded by that source's zoom range, and keeps the project's saved map position in
 * step with the view. onCreate picks the source and stores any starting position from the
 * arguments. onCreateView inflates the layout and builds the view and tile layer.
 * onActivityCreated creates the overlay manager and waits for the first layout to record the map
 * size and tell the host through MapListener. onResume and onPause add and remove both the overlay
 * manager and this fragment as position observers, so onChange saves the position only while
 * resumed.
 */
package app.ui.map;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.network.pipe.NullPipe;
import app.map.gesture.GestureMapView;
import app.map.gesture.listener.GestureListener;
import app.map.overlay2.MarkerOverlay;
import app.map.overlay2.TypedOverlay;
import app.map.overlay.OverlayManager;
import app.client.common.mobile.core.settings.SettingKeys;
import app.symbols.NullableIndexedSymbol;
import app.mapsupport.GeoUtil;
import app.mapsupport.MapFileUtil;
import app.mapsupport.MapSourceType;
import app.mapsupport.OverlayType;
import app.core.ProjectState;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;
import app.fragments.BaseFragment;
import app.map.source.LayerSource;
import app.map.source.OfflineRasterSource;
import app.map.source.OfflineVectorSource;
import app.map.source.OnlineSource;
import melbetix.pipe.PipeNode2;
import app.schedule.source.ViewSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.PipeSegment;
import eu.alvavan.common.android.ui.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.util.LatLongUtils;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.TileLayer;
import org.mapsforge.map.layer.download.TileDownloadLayer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.model.common.Observer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.util.MapViewProjection;

/**
 * Fragment showing the map with its tile layer and zoom controls.
 */
public class MapFragment extends BaseFragment implements View.OnClickListener,
        GestureListener,
        OverlayManager.OverlayChangeListener, Observer {

    /**
     * Preference key for showing logger numbers. It is set to true the first time it is missing,
     * and its value turns overlays on or off in the overlay manager.
     */
    public static String showLoggerNumbersKey = "showLoggerNumbers";
    protected Logger logger = LoggerFactory.getLogger(MapFragment.class);
    private LayerSource mapSource;
    private MapListener mapListener;
    private GestureMapView mapView;
    private RelativeLayout mapContainer;
    private TileLayer tileLayer;
    private ImageButton zoomInButton, zoomOutButton;
    /**
     * Receives the view's gestures. onCreate sets it to this fragment, and setupMapView passes it
     * into each new view, so a different listener must be set after onCreate and before
     * onCreateView.
     */
    private GestureListener mapEventListener;
    private OverlayManager positionObserver;
    /**
     * Container size in pixels, captured on the first global layout; zoomToFit does nothing while
     * it is null.
     */
    private Dimension mapDimension;
    private OverlayType[] overlays;
    private boolean showLoggers = false;

    /**
     * Create a new map source based on the current map settings
     *
     * @return a new {@link LayerSource}, the online source if no usable map file is configured
     */
    private LayerSource createMapSource() {
        // The setting holds a path, and the source type comes from the file name. A vector file is
        // used only if it validates, and is then saved as the last used map. Both raster types are
        // taken without a check. An invalid vector file, an unknown type or a missing setting ends
        // in the online source.
        String mapFilePath = (String) ProjectState.getInstance().getSetting(SettingKeys.MAP_FILE_PATH);
        if (mapFilePath != null) {
            MapSourceType mapType =
                    MapSourceType.fromFileName(MapFileUtil.getFileName(getActivity(), mapFilePath));
            logger.info("Selected map file path - " + mapFilePath + ", type - " + mapType.name());
            switch (mapType) {
                case OFFLINE_VECTOR:
                    if (MapFileUtil.isValidMapFile(getActivity(), mapFilePath)) {
                        final OfflineVectorSource source = new OfflineVectorSource(getActivity());
                        source.setPath(mapFilePath);
                        MapFileUtil.saveLastUsedMap(getActivity(), mapFilePath);
                        return source;
                    }
                    break;
                case ONLINE:
                    return new OnlineSource();
                case OFFLINE_RASTER:
                case OFFLINE_RASTER_ZL_19:
                    final OfflineRasterSource rasterSource = new OfflineRasterSource();
                    rasterSource.setPath(mapFilePath);
                    return rasterSource;
                default:
                    break;
            }
        }
        logger.info("Selected online map.");
        return new OnlineSource();
    }

    /**
     * Add a tile rendering layer to the map based on the current map source.
     */
    private void setupTileLayer() {
        DisplayModel dm = mapView.getModel().displayModel;
        // Raster sources force a fixed 256-pixel tile size before the layer is created, so
        // rendering uses the tile size of the stored tiles.
        mapView.getModel().frameBufferModel.setOverdrawFactor(1.8);
        if (mapSource instanceof OfflineRasterSource) {
            dm.setFixedTileSize(256);
        }
        // The source may return no layer. The map then has no tile layer, and the
        // TileDownloadLayer checks in onPause and onResume simply fail.
        tileLayer = mapSource.createLayer(getActivity(), mapView, mapSource.getPath());
        if (tileLayer != null) {
            mapView.getLayerManager().getLayers().add(tileLayer);
        }
    }

    /**
     * Collects the positions of visible markers (install and logger overlays), skipping the GPS
     * position marker. Markers whose item is an indexed symbol take priority: if any exist, only
     * they are returned, otherwise all visible markers are. For example, two indexed loggers and
     * five unindexed installs yield just the two loggers. The list is empty when there is no view
     * or no marker qualifies.
     */
    private List<LatLong> getVisibleGeoPoints() {
        List<LatLong> overlayMarkers = new ArrayList<>();
        List<LatLong> allOverlayMarkers = new ArrayList<>();
        if (mapView != null) {
            Layers layers = mapView.getLayerManager().getLayers();
            for (Layer layer : layers) {
                if (layer instanceof Marker && layer instanceof TypedOverlay) {
                    OverlayType type = ((TypedOverlay) layer).getType();
                    if (type != OverlayType.GPSPOSITION && isVisibleLayer(layer)) {
                        MarkerOverlay markerOverlay = ((MarkerOverlay) layer);
                        if (markerOverlay.getItem() instanceof NullableIndexedSymbol) {
                            if (((NullableIndexedSymbol) markerOverlay.getItem()).hasIndex()) {
                                overlayMarkers.add(((Marker) layer).getLatLong());
                                continue;
                            }
                        }
                        allOverlayMarkers.add(((Marker) layer).getLatLong());
                    }
                }
            }
            if (overlayMarkers.isEmpty()) {
                overlayMarkers.addAll(allOverlayMarkers);
            }
        }
        return overlayMarkers;
    }

    private void initLoggerPreference() {
        // Writes true only when the preference is absent, so a stored false is kept.
        if (!PrefsHelper.hasPref(getActivity(), showLoggerNumbersKey)) {
            logger.info("Initialized " + showLoggerNumbersKey + " preference");
            PrefsHelper.setBooleanPref(getActivity(), showLoggerNumbersKey, true);
        }
    }

    private void configureZoomLevels() {
        // Both the zoom controls and the view position get the source's range, so neither gestures
        // nor controls can leave it.
        mapView.getMapZoomControls().setZoomLevelMin(this.mapSource.getMinZoom());
        mapView.getMapZoomControls().setZoomLevelMax(this.mapSource.getMaxZoom());
        mapView.getModel().mapViewPosition.setZoomLevelMax(this.mapSource.getMaxZoom());
        mapView.getModel().mapViewPosition.setZoomLevelMin(this.mapSource.getMinZoom());
    }

    private boolean isInstallMarker(Layer layer) {
        OverlayType type = this.getLayerType(layer);
        return type == OverlayType.ALPHA_INSTALL
                || type == OverlayType.REPEATER_INSTALL
                || type == OverlayType.LOGGER_INSTALL;
    }

    /**
     * onCreate reads these arguments back and stores them as the project's map position. lat and
     * lon are unboxed here, so they must not be null.
     */
    public static MapFragment newInstance(Double lat, Double lon, byte zoom) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putDouble("startingPositionLat", lat);
        args.putDouble("startingPositionLon", lon);
        args.putByte("startingZoomLvl", zoom);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateZoomButtons(byte zoomLevel) {
        // Only an exact match with the maximum or minimum disables a button and dims it to 0.3
        // alpha; any other level enables both. If the maximum equals the minimum, the maximum
        // branch wins.
        if (zoomLevel == this.mapSource.getMaxZoom()) {
            zoomInButton.setClickable(false);
            zoomInButton.setAlpha(.3f);
            zoomOutButton.setClickable(true);
            zoomOutButton.setAlpha(1f);
        } else if (zoomLevel == this.mapSource.getMinZoom()) {
            zoomInButton.setClickable(true);
            zoomInButton.setAlpha(1f);
            zoomOutButton.setClickable(false);
            zoomOutButton.setAlpha(.3f);
        } else {
            zoomInButton.setClickable(true);
            zoomInButton.setAlpha(1f);
            zoomOutButton.setClickable(true);
            zoomOutButton.setAlpha(1f);

        }
    }

    public void animateToPosition(LatLong position) {
        // Does nothing without a position or a view; otherwise the view animates to the position
        // rather than jumping.
        if (position == null || mapView == null) {
            return;
        }
        logger.debug("Map animating to new position " + position);
        mapView.getModel().mapViewPosition.animateTo(position);
    }

    public MapPosition getCurrentMapPosition() {
        // Null when the centre cannot be mapped, which onChange treats as nothing to save.
        LatLong latLong = getCenterLatLong();
        if (latLong != null && mapView != null) {
            return new MapPosition(
                    latLong,
                    mapView.getModel().mapViewPosition.getZoomLevel()
            );
        }
        return null;
    }

    protected void destroyMapView() {
        // Also clears the graphic factory's resource cache. onCreateView calls this first, so any
        // earlier view is torn down before a new one is built.
        if (mapView != null) {
            mapView.destroyAll();
            AndroidGraphicFactory.clearResourceMemoryCache();
        }
    }

    /**
     * Map screen position to geo position in the map view
     *
     * @param x cursor position or x coordinate
     * @param y cursor position or y coordinate
     * @return LatLong coordinates of the screen position, or null if it lies outside the map view
     */
    public LatLong fromScreenPixels(int x, int y) {
        MapViewProjection projection = new MapViewProjection(mapView);
        // Points inside the view, edges included, are converted. Anything else logs the point, its
        // would-be coordinates and the visible corners, then returns null. For example, on a 1080
        // by 1920 view, (1080, 1920) converts and (-1, 0) gives null.
        if (x >= 0 && y >= 0 && x <= mapView.getWidth() && y <= mapView.getHeight()) {
            return projection.fromPixels(x, y);
        } else {
            logger.warn("Invalid screen coordinates " + x + ", " + y);
            LatLong invalidGeoPos = projection.fromPixels(x, y);
            logger.warn("Invalid Geo coordinates " + (invalidGeoPos != null ? invalidGeoPos.toString() : "null"));
            LatLong left = projection.fromPixels(0, 0);
            LatLong right = projection.fromPixels(mapView.getWidth(), mapView.getHeight());
            logger.info("Visible region in the map view " + left + ", " + right);
        }
        return null;
    }

    /**
     * Geo position of the center of the map view
     *
     * @return LatLong coordinates of the center, or null if it cannot be mapped
     */
    public LatLong getCenterLatLong() {
        return fromScreenPixels(getCenterX(), getCenterY());
    }

    public int getCenterX() {
        // Adds the view's offset in its parent to half its size; with a zero offset on a view 1080
        // pixels wide, this gives 540.
        return (int) (mapView.getX() + mapView.getWidth() / 2);
    }

    public int getCenterY() {
        return (int) (mapView.getY() + mapView.getHeight() / 2);
    }

    public OverlayManager getPositionObserver() {
        return positionObserver;
    }

    protected OverlayType getLayerType(Layer layer) {
        OverlayType type = null;
        if (layer instanceof TypedOverlay) {
            type = ((TypedOverlay) layer).getType();
        }
        return type;
    }

    protected boolean isVisibleLayer(Layer layer) {
        OverlayType type = this.getLayerType(layer);
        // Only install markers and plain logger markers count as visible when fitting the view.
        return isInstallMarker(layer)
                || (type == OverlayType.LOGGER);
    }

    public boolean isLoggerPreferenceSet() {
        return PrefsHelper.getBooleanPref(getActivity(), showLoggerNumbersKey);
    }

    @Override
    public void onDoubleTap(MotionEvent e, MapView mapView) {
    }

    @Override
    public void onLongPress(MotionEvent e, MapView mapView) {
    }

    @Override
    public void onScrollEnd(MotionEvent e, MapView mapView) {
        // Only the end of a scroll is passed to the host; the other gestures are ignored here.
        if (mapListener != null) {
            mapListener.onMapTouch(e, mapView);
        }
    }

    @Override
    public void onSingleTap(MotionEvent e, MapView mapView) {
    }

    @Override
    public void onTouchUp(MotionEvent e, MapView mapView) {
    }

    /**
     * Add the map view.
     */
    protected void setupMapView() {
        // Needs mapEventListener and mapSource from onCreate. Zoom limits are set before the view
        // joins the container, and the tile layer is added afterwards; the subclass hook runs
        // last.
        mapView = new GestureMapView(getActivity(), mapEventListener);
        mapView.setClickable(true);
        mapView.getMapScaleBar().setVisible(true);
        mapView.setBuiltInZoomControls(useBuiltInZoomControls());
        configureZoomLevels();

        // Layout params inside the container
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
        mapView.setLayoutParams(params);
        mapContainer.addView(mapView);
        setupTileLayer();
        onMapViewReady();
    }

    public void setMapEventListener(GestureListener clickListener) {
        mapEventListener = clickListener;
    }

    /**
     * Chooses the view from several sources in order: the bounding box of the visible markers;
     * else the saved position, if it is not (0,0); else the first node of the project's first pipe
     * layer at zoom 17; else the start position stored in an offline vector file; else the
     * source's default position.
     */
    public void zoomToFit() {
        if (mapDimension != null) {
            ProjectState state = ProjectState.getInstance();
            MapPosition userPreferredMapPosition = state.getMapPosition();
            ViewSource<Date> dateRangeViewSource = state.getDateRange();
            List<LatLong> visibleGeoPoints = this.getVisibleGeoPoints();
            if (!visibleGeoPoints.isEmpty()) {
                BoundingBox bb = new BoundingBox(visibleGeoPoints);

                DisplayModel dm = mapView.getModel().displayModel;
                int zoom = LatLongUtils.zoomForBounds(mapDimension, bb,
                        dm.getTileSize());
                // A fitted zoom in range is stepped one level out, but a saved non-zero zoom
                // replaces it. A fit of 0 or above the maximum falls back to the default zoom.
                // Example: a fit of 15 with a saved zoom of 0 gives 14, and with a saved zoom of
                // 12 gives 12.
                if (zoom > 0 && zoom <= this.mapSource.getMaxZoom()) {
                    zoom--;
                    if (userPreferredMapPosition != null && userPreferredMapPosition.zoomLevel != 0) {
                        zoom = userPreferredMapPosition.zoomLevel;
                    }
                    logger.info("zoomToFit: Zoom level :" + String.valueOf(zoom));
                    mapView.getModel().mapViewPosition.setZoomLevel((byte) zoom);
                } else {
                    zoom = this.mapSource.getDefaultZoom();
                }

                LatLong centrePoint = bb.getCenterPoint();
                // The saved centre wins only when it lies inside the markers' box; otherwise the
                // box centre is used.
                if (userPreferredMapPosition != null && bb.contains(userPreferredMapPosition.latLong)) {
                    logger.info("zoomToFit: userPreferredMapPosition in bounding box " + userPreferredMapPosition.toString());
                    centrePoint = userPreferredMapPosition.latLong;
                }
                mapView.getModel().mapViewPosition.setCenter(centrePoint);
                mapView.getModel().mapViewPosition.setZoomLevel((byte) zoom);
            } else if (userPreferredMapPosition != null && !userPreferredMapPosition.latLong.equals(new LatLong(0, 0))) {
                logger.info("zoomToFit: userPreferredMapPosition " + userPreferredMapPosition.toString());
                mapView.getModel().mapViewPosition.setCenter(userPreferredMapPosition.latLong);
                // A saved zoom of 0 counts as unset and falls back to the source's default zoom.
                mapView.getModel().mapViewPosition.setZoomLevel(
                        userPreferredMapPosition.zoomLevel == 0 ? this.mapSource.getDefaultZoom() : userPreferredMapPosition.zoomLevel);
            } else {
                // Reached with no markers and no usable saved position; the first pipe layer in
                // the project's date range supplies the centre.
                List<? extends NullPipe> pipeInProj = dateRangeViewSource.findPipeLayers(state.getProjectId());
                if (!pipeInProj.isEmpty()) {
                    PipeSegment pipeSegment = ProjectState.getDatabase().getDb().getPipeSegmentDao().findOnePipeSegmentsForLayer(pipeInProj.iterator().next().getId());
                    if (pipeSegment != null) {
                        List<? extends PipeNode2> nodeList = pipeSegment.getNodes();
                        if (!nodeList.isEmpty()) {
                            PipeNode2 frstNode = nodeList.iterator().next();
                            mapView.getModel().mapViewPosition.setCenter(GeoUtil.toLatLong(frstNode.getCoord()));
                            mapView.getModel().mapViewPosition.setZoomLevel((byte) 17);
                        }
                    }
                } else if (mapSource instanceof OfflineVectorSource) {
                    OfflineVectorSource vectorSource = (OfflineVectorSource) mapSource;
                    MapFile mapFile;
                    // From Android 10 on, the path is opened as a content URI, before that as a
                    // file path. The map file is closed after its start position is read.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mapFile = vectorSource.loadMapFromUri(mapSource.getPath());
                    } else {
                        mapFile = vectorSource.loadMapFromFile(mapSource.getPath());
                    }
                    if (mapFile != null) {
                        final MapPosition defaultPosition = mapSource.resolveStartPosition(mapFile);
                        if (defaultPosition != null) {
                            logger.info("zoomToFit: fetching position from map file " + defaultPosition.toString());
                            mapView.getModel().mapViewPosition.setMapPosition(defaultPosition);
                        }
                        mapFile.close();
                    }
                } else {
                    final MapPosition defaultPosition = mapSource.getDefaultPosition();
                    logger.info("zoomToFit: fetching position from map file " + defaultPosition.toString());
                    mapView.getModel().mapViewPosition.setMapPosition(defaultPosition);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLoggerPreference();
        if (this.positionObserver == null) {
            // Created once per instance. mapView already exists, since onCreateView runs before
            // onActivityCreated; the overlay scale factor is set to the source's maximum zoom.
            this.positionObserver = new OverlayManager(getActivity(), mapView);
            this.positionObserver.setScaleFactor(this.mapSource.getMaxZoom());
            this.positionObserver.setDefaultZoom(this.mapSource.getDefaultZoom());
            this.positionObserver.setOverlaysEnabled(isLoggerPreferenceSet());
            this.positionObserver.setTextEnabled((showLoggers));
            this.positionObserver.setOverlayChangeListener(this);
        }
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on its first call, so the size is captured once. Recording it
                        // lets zoomToFit work, and the host learns the map is ready.
                        mapContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mapDimension = new Dimension(mapContainer.getWidth(), mapContainer.getHeight());
                        if (mapListener != null) {
                            mapListener.onMapReady();
                        }
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement MapListener, otherwise attaching throws.
            mapListener = (MapListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Save the latest map position change
     */
    @Override
    public void onChange() {
        // Runs on each view position change while resumed, and saves centre and zoom as the
        // project's map position, which zoomToFit reads back.
        MapPosition mapPosition = this.getCurrentMapPosition();
        if (mapPosition != null) {
            ProjectState.getInstance().setMapPosition(mapPosition);
        }
    }


    @Override
    public void onClick(View v) {
        // Steps one level inside the source's range; at a limit the click only refreshes the
        // buttons. For example, with a maximum of 20 at level 20, zoom-in leaves 20 and the
        // zoom-in button stays dimmed.
        byte zoomLevel = mapView.getModel().mapViewPosition.getZoomLevel();
        int id = v.getId();
        if (id == ViewIds.zoomInButton) {
            if (zoomLevel < this.mapSource.getMaxZoom()) {
                zoomLevel++;  // note that this is correct, bigger zoom level is zooming in to the map.
                mapView.getModel().mapViewPosition.setZoomLevel(zoomLevel);
            }
        } else {
            if (id == ViewIds.zoomOutButton) {
                if (zoomLevel > this.mapSource.getMinZoom()) {
                    zoomLevel--;
                    mapView.getModel().mapViewPosition.setZoomLevel(zoomLevel);
                }
            }
        }
        logger.info("Max Zoom: " + String.valueOf(this.mapSource.getMaxZoom()));
        logger.info("Zoom :" + String.valueOf(zoomLevel));
        updateZoomButtons(zoomLevel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The source is chosen once per instance and kept when the view is rebuilt.
        if (this.mapSource == null) {
            this.mapSource = createMapSource();
        }
        if (getActivity() != null) {
            // The graphic factory is set up with the application before onCreateView builds any
            // map view.
            AndroidGraphicFactory.createInstance(getActivity().getApplication());
        }

        if (getArguments() != null) {
            // Whenever the fragment is created with arguments, the starting position overwrites
            // the project's saved map position.
            double lat = getArguments().getDouble("startingPositionLat");
            double lon = getArguments().getDouble("startingPositionLon");
            byte zoom = getArguments().getByte("startingZoomLvl");
            MapPosition position = new MapPosition(new LatLong(lat, lon), zoom);
            logger.info("MapsForge map view initialized with: " + position);
            ProjectState.getInstance().setMapPosition(position);
        }
        setMapEventListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(LayoutIds.mapFragment, container, false);
        mapContainer = (RelativeLayout) v.findViewById(ViewIds.mapContainer);
        zoomInButton = (ImageButton) v.findViewById(ViewIds.zoomInButton);
        zoomOutButton = (ImageButton) v.findViewById(ViewIds.zoomOutButton);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        // Tears down any earlier view, so each layout gets a fresh map view.
        destroyMapView();
        setupMapView();
        return v;
    }

    @Override
    public void onDestroy() {
        if (mapEventListener != null) {
            mapEventListener = null;
        }
        // The subclass cleanup runs before the view is destroyed, so it can still reach the map.
        onMapViewCleanup();
        destroyMapView();
        if (mapContainer != null) {
            mapContainer.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mapListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Download layers pause with the fragment; removing the observers stops position saves and
        // overlay updates while paused.
        if (tileLayer instanceof TileDownloadLayer) {
            ((TileDownloadLayer) tileLayer).onPause();
        }
        if (positionObserver != null) {
            mapView.getModel().mapViewPosition.removeObserver(positionObserver);
        }
        mapView.getModel().mapViewPosition.removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tileLayer instanceof TileDownloadLayer) {
            ((TileDownloadLayer) tileLayer).onResume();
        }
        // Adds back the observers removed in onPause; keeping the two methods paired keeps each
        // observer registered once.
        if (positionObserver != null) {
            mapView.getModel().mapViewPosition.addObserver(positionObserver);
        }
        mapView.getModel().mapViewPosition.addObserver(this);
    }

    /**
     * Callback when the map view is ready
     */
    protected void onMapViewReady() {
    }

    /**
     * Hook called from onDestroy before the map view is destroyed; it does nothing here.
     */
    protected void onMapViewCleanup() {
    }

    /**
     * Subclasses may return true to turn on the view's built-in zoom controls; the custom buttons
     * are wired either way.
     */
    protected boolean useBuiltInZoomControls() {
        return false;
    }

    /**
     * The host activity implements this: onMapReady after the first layout, and onMapTouch at the
     * end of each scroll.
     */
    public interface MapListener {
        void onMapReady();

        void onMapTouch(MotionEvent e, MapView mapView);
    }

}
