/*
 * Drives MapFragment and GpsFragment inside the MapScreen test activity under Robolectric. The
 * tests check the map source picked from settings, the overlays placed on map ready, the zoom
 * limits, touch reporting, the GPS tracking states and a dialog request. setUp points the online
 * tile address and token preferences at a local StubServer and prepares a fresh project database.
 * To select an offline map, a test stores the map's file path in the project setting before the
 * screen opens. open builds the activity and returns once onMapReady has run, and waitFor keeps
 * the main looper and the map's frame buffer moving while a test polls.
 */
package app.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.client.common.mobile.core.gps.GpsStatus;
import app.core.ProjectState;
import app.leak.calc.PrefUtils;
import app.map.overlay.OverlayManager;
import app.map.overlay2.LayerGroup;
import app.map.overlay2.MarkerOverlay;
import app.map.overlay2.RouteLine;
import app.map.overlay2.TypedOverlay;
import app.mapsupport.MapFileUtil;
import app.mapsupport.OverlayType;
import app.res.ids.ViewIds;
import app.schedule.source.ViewSource;
import app.tiles.MapboxTileSource;
import app.ui.setup.DefaultProjectNameProvider;
import eu.alvavan.common.android.model.db.PipeNode;
import eu.alvavan.common.android.model.db.PipeSegment;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;
import eu.alvavan.easyscan.stub.StubServer;
import geo.model.GeoPoint;

import eu.alvavan.easyscan.AppReset;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mapsforge.core.graphics.GraphicContext;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.TileLayer;
import org.mapsforge.map.layer.download.TileDownloadLayer;
import org.mapsforge.map.layer.queue.Job;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.layer.tilestore.TileStoreLayer;
import org.mapsforge.map.model.IMapViewPosition;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.client.common.mobile.core.settings.SettingKeys;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    private static final double LAT = 52.516;
    private static final double LON = 13.392;

    /** A screen holding the map and the GPS fragment; on map ready it adds what a result screen adds. */
    public static class MapScreen extends AppCompatActivity implements MapFragment.MapListener, GpsFragment.GpsListener {
        MapFragment map;
        GpsFragment gps;
        /**
         * Every GPS status the fragment reports, in order; the GPS tests read the last entry.
         */
        final List<GpsStatus> statuses = new ArrayList<>();
        /**
         * The masked action of each touch the map forwards; the drag test expects only ACTION_UP
         * here.
         */
        final List<Integer> touches = new ArrayList<>();
        /**
         * Set last in onMapReady, so open returns only after the overlays have been flushed.
         */
        boolean ready;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            FrameLayout mapBox = new FrameLayout(this);
            mapBox.setId(View.generateViewId());
            FrameLayout gpsBox = new FrameLayout(this);
            gpsBox.setId(View.generateViewId());
            root.addView(gpsBox);
            // The GPS box comes first, and the map box gets a fixed height of 800 px, so the map
            // has a real size for tiles and touch coordinates.
            root.addView(mapBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 800));
            setContentView(root);
            // Starts at zoom 16, the level that the online tile request and the zoom-button test
            // check against.
            map = MapFragment.newInstance(LAT, LON, (byte) 16);
            gps = new GpsFragment();
            getSupportFragmentManager().beginTransaction().add(mapBox.getId(), map).add(gpsBox.getId(), gps).commit();
        }

        @Override
        public void onMapReady() {
            map.zoomToFit();
            OverlayManager overlays = map.getPositionObserver();
            // Clears the existing overlays, then adds the pipe, the leak and the red sensor in
            // that order; the marker test expects the layers in exactly this order.
            overlays.clearLayers();
            overlays.addPipe(new LatLong(LAT, LON - 0.001), new LatLong(LAT, LON + 0.001), false);
            overlays.addOverlay(OverlayType.LEAK, new LatLong(LAT, LON));
            overlays.addMarker(OverlayType.RED_SENSOR, new LatLong(LAT, LON - 0.001), "4711",
                    MapFileUtil.getTypeColor(OverlayType.RED_SENSOR));
            overlays.flushLayers();
            ready = true;
        }

        @Override
        public void onMapTouch(MotionEvent e, MapView mapView) {
            touches.add(e.getActionMasked());
        }

        @Override
        public void onLocationChanged(Location loc) {
        }

        @Override
        public void onGpsStatusChanged(GpsStatus status) {
            statuses.add(status);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private StubServer server;
    private ActivityController<MapScreen> controller;

    /** The app as it starts, with the tile server setting pointed at the stand-in. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the map's draw thread stops at the first tile drawn, after the tiles are in the cache
        AppReset.keepLegacyGraphicsFaultsFromCrashHandler();
        server = new StubServer();
        // The online tile test checks the token value, expecting access_token=test-token in the
        // request.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MapboxTileSource.ADDRESS_PREF, server.address())
                .putString(MapboxTileSource.TOKEN_PREF, "test-token").commit();
        // each test on a fresh database, opened as the application opens it
        AppReset.clear();
        app.deleteDatabase(PrefUtils.getDatabaseName(app));
        ProjectState.init(app);
        ProjectState.getInstance().ensureProject(new DefaultProjectNameProvider());
        ProjectState.getInstance().setArea("Default");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Runs only when the test opened the screen, and takes the activity through pause,
            // stop and destroy before the server closes.
            controller.pause().stop().destroy();
        }
        server.close();
        AppReset.clear();
    }

    private MapScreen open() {
        // setup() takes the activity through create, start and resume; the wait then lasts until
        // onMapReady has set ready.
        controller = Robolectric.buildActivity(MapScreen.class).setup();
        waitFor(() -> controller.get().ready);
        return controller.get();
    }

    /**
     * Runs the main looper and shows the map's frames until the condition holds: a device's
     * display draws each frame, which lets the map draw the next one; Robolectric draws no views.
     */
    private void waitFor(BooleanSupplier condition) {
        // A display that does nothing: the proxy answers false to each boolean method and null to
        // the rest, so a frame can be drawn without a real canvas.
        GraphicContext display = (GraphicContext) Proxy.newProxyInstance(GraphicContext.class.getClassLoader(),
                new Class<?>[]{GraphicContext.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        // At most 300 rounds of 50 ms looper time and 20 ms sleep, about 6 s of real waiting
        // before the final assertion fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The frame buffer is drawn only once the fragment's map container exists among the
            // screen's views; before that, mapView has nothing to read.
            if (controller != null && controller.get().findViewById(ViewIds.mapContainer) != null) {
                mapView(controller.get()).getFrameBuffer().draw(display);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // waitFor declares no checked exception, so an interrupt fails the test instead.
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private static MapView mapView(MapScreen screen) {
        // The MapView is taken as the first child of the fragment's map container.
        return (MapView) ((android.view.ViewGroup) screen.findViewById(ViewIds.mapContainer)).getChildAt(0);
    }

    /**
     * Returns the first layer of the given type, or null when the list has none;
     * assertShowsCentreTile rejects null.
     */
    private static <T extends Layer> T layer(MapScreen screen, Class<T> type) {
        for (Layer layer : mapView(screen).getLayerManager().getLayers()) {
            if (type.isInstance(layer)) {
                return type.cast(layer);
            }
        }
        return null;
    }

    /** Waits until the tile under the map's centre is in the tile layer's cache. */
    private void assertShowsCentreTile(MapScreen screen, TileLayer<?> tiles) throws Exception {
        assertNotNull(tiles);
        // The centre tile is computed at the current zoom. At zoom 16, for example, longitude
        // 13.392 gives tile x = floor(193.392 / 360 × 65536) = 35205.
        IMapViewPosition position = mapView(screen).getModel().mapViewPosition;
        int tileSize = mapView(screen).getModel().displayModel.getTileSize();
        LatLong centre = position.getCenter();
        byte zoom = position.getZoomLevel();
        Tile tile = new Tile(MercatorProjection.longitudeToTileX(centre.longitude, zoom),
                MercatorProjection.latitudeToTileY(centre.latitude, zoom), zoom, tileSize);
        // createJob is reached by reflection with setAccessible. It builds the same job the layer
        // builds for that tile, and that job is the key used for the cache lookup below.
        Method createJob = TileLayer.class.getDeclaredMethod("createJob", Tile.class);
        createJob.setAccessible(true);
        Job job = (Job) createJob.invoke(tiles, tile);
        // getImmediately returns null until the tile's bitmap is in the cache, so this waits for
        // the tile to be downloaded, read or rendered.
        waitFor(() -> tiles.getTileCache().getImmediately(job) != null);
    }

    @Test
    public void showsOnlineTilesFromTheTileServerOfTheSettings() throws Exception {
        MapScreen screen = open();
        // The online source must appear as a TileDownloadLayer, with its tiles fetched from the
        // local server.
        assertShowsCentreTile(screen, layer(screen, TileDownloadLayer.class));
        // The request must use zoom 16, the @2x suffix and the token from setUp. On failure, the
        // message lists every request the server saw.
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(request ->
                request.matches("/styles/v1/mapbox/streets-v11/tiles/16/\\d+/\\d+@2x\\?access_token=test-token")));
    }

    @Test
    public void showsOfflineRasterTilesFromAZip() throws Exception {
        File zip = MapFiles.rasterZip(folder.newFile("city.zip"), LAT, LON, (byte) 16);
        ProjectState.getInstance().storeProjectSetting(SettingKeys.MAP_FILE_PATH, "file://" + zip.getPath());
        MapScreen screen = open();
        assertShowsCentreTile(screen, layer(screen, TileStoreLayer.class));
    }

    @Test
    public void rendersAnOfflineVectorMap() throws Exception {
        // A vector map with one road, built by MapFiles; with it selected, a TileRendererLayer is
        // expected to supply the centre tile.
        File map = MapFiles.vectorMap(folder.newFile("city.map"), LAT, LON);
        ProjectState.getInstance().storeProjectSetting(SettingKeys.MAP_FILE_PATH, "file://" + map.getPath());
        MapScreen screen = open();
        assertShowsCentreTile(screen, layer(screen, TileRendererLayer.class));
    }

    @Test
    public void placesTheMarkersAndPipeLinesThatTheScreenAdds() {
        MapScreen screen = open();
        List<String> placed = new ArrayList<>();
        for (Layer layer : mapView(screen).getLayerManager().getLayers()) {
            // Only route lines and markers are collected, in layer order, so other layers do not
            // affect the list.
            if (layer instanceof RouteLine || layer instanceof MarkerOverlay) {
                placed.add(layer.getClass().getSimpleName() + " " + ((TypedOverlay) layer).getType());
            }
        }
        assertEquals(Arrays.asList("RouteLine PIPE_SEGMENT", "MarkerOverlay LEAK", "MarkerOverlay RED_SENSOR"), placed);
        // After zoomToFit, the centre is expected to stay on the point the fragment was created
        // with.
        assertEquals(new LatLong(LAT, LON), mapView(screen).getModel().mapViewPosition.getCenter());
    }

    @Test
    public void drawsThePipeNetworkOfTheProjectInView() {
        ViewSource<Date> pipes = ProjectState.getInstance().getDateRange();
        DatabaseHelper db = ProjectState.getDatabase().getDb();
        // Two nodes 0.004° of longitude apart, both 0.001° north of the centre. They are joined by
        // one segment and stored before the screen opens.
        PipeNode west = (PipeNode) pipes.createPipeNode(new GeoPoint(LAT + 0.001, LON - 0.002), null);
        PipeNode east = (PipeNode) pipes.createPipeNode(new GeoPoint(LAT + 0.001, LON + 0.002), null);
        db.getPipeNodeDao().create(west);
        db.getPipeNodeDao().create(east);
        db.getPipeSegmentDao().create((PipeSegment) pipes.newPipeSegment(west, east, null));
        MapScreen screen = open();
        Layers layers = mapView(screen).getLayerManager().getLayers();
        // The stored pipes are expected in a PIPE_SEGMENT LayerGroup at index 1 of the layer list,
        // which may still be empty when open returns, so the test waits for content.
        waitFor(() -> layers.get(1) instanceof LayerGroup
                && ((LayerGroup) layers.get(1)).getType() == OverlayType.PIPE_SEGMENT
                && !((LayerGroup) layers.get(1)).getLayers().isEmpty());
        // Exactly one drawn layer is expected for the one stored segment.
        assertEquals(1, ((LayerGroup) layers.get(1)).getLayers().size());
    }

    @Test
    public void zoomButtonsStayWithinTheLimitsOfTheSource() {
        MapScreen screen = open();
        IMapViewPosition position = mapView(screen).getModel().mapViewPosition;
        // The source spans zoom 0 to 20. 25 clicks are more than needed to reach either limit from
        // 16, so the checks show the level stays inside them.
        assertEquals(0, position.getZoomLevelMin());
        assertEquals(20, position.getZoomLevelMax());
        View zoomIn = screen.findViewById(ViewIds.zoomInButton);
        View zoomOut = screen.findViewById(ViewIds.zoomOutButton);
        for (int i = 0; i < 25; i++) {
            zoomIn.performClick();
        }
        assertTrue(position.getZoomLevel() > 16 && position.getZoomLevel() <= 20);
        for (int i = 0; i < 25; i++) {
            zoomOut.performClick();
        }
        assertTrue(position.getZoomLevel() < 16 && position.getZoomLevel() >= 0);
    }

    @Test
    public void draggingTheMapReportsOneTouchWhenTheFingerLifts() {
        MapScreen screen = open();
        MapView map = mapView(screen);
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        // One press at the centre, two moves of 100 px left in 500 ms steps, and a release 200 px
        // left at t + 1000: a drag lasting one second.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 2; step++) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 500, MotionEvent.ACTION_MOVE, x - step * 100, y, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x - 200, y, 0));
        // DOWN and MOVE events are not forwarded to the listener; only the release is.
        assertEquals(Arrays.asList(MotionEvent.ACTION_UP), screen.touches);
    }

    @Test
    public void gpsTrackingOnAndOffChangesItsStatus() {
        // With the permission granted and the GPS provider enabled before opening, tracking is
        // expected to start enabled.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MapScreen screen = open();
        View trackingButton = screen.findViewById(ViewIds.trackingButton);
        assertTrue(screen.gps.getGpsController().isTrackingEnabled());

        trackingButton.performClick();
        assertFalse(screen.gps.getGpsController().isTrackingEnabled());
        assertEquals(GpsStatus.TRACKING_DISABLED, screen.statuses.get(screen.statuses.size() - 1));
        // The tracking icon follows the state: INVISIBLE when tracking is disabled, VISIBLE when
        // it is enabled.
        assertEquals(View.INVISIBLE, screen.gps.trackingIcon.getVisibility());

        trackingButton.performClick();
        assertTrue(screen.gps.getGpsController().isTrackingEnabled());
        assertEquals(GpsStatus.TRACKING_ENABLED, screen.statuses.get(screen.statuses.size() - 1));
        assertEquals(View.VISIBLE, screen.gps.trackingIcon.getVisibility());

        // Turning the provider off while tracking is expected to drop the status to UNAVAILABLE
        // and disable tracking once the looper has run.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GpsStatus.UNAVAILABLE, screen.gps.getGpsController().getStatus());
        assertFalse(screen.gps.getGpsController().isTrackingEnabled());
    }

    @Test
    public void gpsStaysUnavailableWithoutTheLocationPermission() {
        // The provider is on but no location permission is granted, so even a click on the
        // tracking button leaves GPS unavailable.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MapScreen screen = open();
        screen.findViewById(ViewIds.trackingButton).performClick();
        assertEquals(GpsStatus.UNAVAILABLE, screen.gps.getGpsController().getStatus());
        assertFalse(screen.gps.getGpsController().isTrackingEnabled());
    }

    @Test
    public void aDialogAskedForFromAnotherThreadIsNotShownOnceItsFragmentIsRemoved() throws InterruptedException {
        MapScreen screen = open();
        Dialog before = ShadowDialog.getLatestDialog();
        // The call is made off the main thread and joined before the fragment is removed. The
        // looper is idled only afterwards, so any work queued for the main thread runs with the
        // fragment already gone.
        Thread caller = new Thread(() -> screen.gps.showSimpleDialog("enable_location"));
        caller.start();
        caller.join();
        screen.getFragmentManager().beginTransaction().remove(screen.gps).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is unchanged, so no dialog was shown after the removal.
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
