package eu.alvavan.easyscan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.export.MeasurementHelper;
import app.tiles.MapboxTileSource;
import eu.alvavan.easyscan.setup.sensors.AddSensorsFragment;
import eu.alvavan.easyscan.stub.LinkDevice;
import eu.alvavan.easyscan.stub.LinkDeviceShadow;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app as the first-run setup leaves it, for the tests of the screens that reach the sensors
 * through the link device and show a map. Use with
 * {@code @Config(shadows = {LinkDeviceShadow.class, LinkDeviceShadow.Socket.class})}.
 */
public final class FirstRun {

    private FirstRun() {
    }

    /** The user stands at the given place with a GPS fix. */
    public static void gpsFix(Application app, double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
    }

    /**
     * Starts a tile server on this machine that has no tiles, as Robolectric's legacy bitmaps
     * cannot draw the map's opaque tiles, and points the tile setting at it.
     */
    public static HttpServer tileServerWithoutTiles(Application app) throws IOException {
        HttpServer tiles = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tiles.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        tiles.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MapboxTileSource.ADDRESS_PREF, "http://127.0.0.1:" + tiles.getAddress().getPort()).commit();
        return tiles;
    }

    /**
     * Bonds the link device as the setup finds it and assigns the red and blue sensors, then
     * hands the screen the given service when it binds it.
     */
    public static <T extends Service> ServiceController<T> linkAndSensors(Application app, LinkDevice link,
            int red, int blue, Class<T> serviceType) {
        LinkDeviceShadow.install(link, "00:11:22:33:44:55", "LINK-1234567");
        MeasurementHelper.saveLinkKey(app, "1234567");
        new AddSensorsFragment().assignSensors(red, blue);
        ServiceController<T> service = Robolectric.buildService(serviceType).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, serviceType), service.get().onBind(null));
        return service;
    }

    /** Lets the main looper and the app's threads run in steps of 50 ms until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition, int steps) {
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
