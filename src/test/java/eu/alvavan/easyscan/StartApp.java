package eu.alvavan.easyscan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import android.preference.PreferenceManager;

import app.core.ProjectState;
import app.main.data.mapdownload.MapDownloader;
import app.tiles.MapboxTileSource;

import eu.alvavan.easyscan.stub.LinkDevice;
import eu.alvavan.easyscan.stub.LinkDeviceShadow;
import eu.alvavan.easyscan.stub.MapCatalogue;
import eu.alvavan.easyscan.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * The README's start command: runs the app under Robolectric as a user starts it. The manifest's
 * application class starts first, then the launcher activity (or the screen named by the system
 * property {@code screen}), with the permissions granted as a user grants them. Every screen that
 * the app opens on its own is followed, and each one reached is printed. The stand-ins are wired
 * in: the link device (serial 1234567, loggers 2000001 and 2000002) on a bonded Bluetooth device,
 * and the HTTP stand-in for tiles, the map catalogue and uploads, to which the settings point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LinkDeviceShadow.class, LinkDeviceShadow.Socket.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LinkDevice link = new LinkDevice(240);
        link.addLogger(2000001, 0, 2);
        link.addLogger(2000002, 0.01, 2);
        LinkDeviceShadow.install(link, "00:11:22:33:44:55", "LINK-1234567");
        StubServer server = new StubServer();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MapboxTileSource.ADDRESS_PREF, server.address())
                .putString(MapDownloader.CATALOGUE_URL_KEY, server.address() + MapCatalogue.PATH + MapCatalogue.CATALOGUE)
                .putString("server.address", server.address()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        System.out.println("application: " + app.getClass().getName());
        System.out.println("project: " + ProjectState.getInstance().getProjectName()
                + ", area: " + ProjectState.getInstance().getAreaName());

        String screen = System.getProperty("screen", "");
        Intent intent = screen.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, screen);
        for (int hop = 0; intent != null && hop < 5; hop++) {
            Activity activity = open(intent);
            System.out.println("screen reached: " + activity.getClass().getName()
                    + (activity.isFinishing() ? " (finished)" : ""));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        ProjectState.getInstance().close();
        server.close();
    }

    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(700);
            ShadowLooper.idleMainLooper(Duration.ofSeconds(1).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
            return activity;
        } catch (ClassNotFoundException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
