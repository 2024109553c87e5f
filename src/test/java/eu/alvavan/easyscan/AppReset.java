package eu.alvavan.easyscan;

import app.core.ProjectState;
import eu.alvavan.common.android.model.db.helper.DatabaseManager;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from one test to the next, while each test gets a new
 * application with new files. Clearing the ProjectState singleton after a test lets the next
 * test's ESApplication start as a new process does.
 */
public final class AppReset {

    private AppReset() {
    }

    public static void clear() {
        try {
            if (ProjectState.getInstance() != null) {
                ProjectState.getInstance().close();
            }
        } finally {
            // a test may have left a database that can't be written to
            DatabaseManager.release();
            try {
                Field instance = ProjectState.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Keeps from the app's crash handler what Robolectric's legacy graphics throw where a device
     * draws: an opaque (RGB 565) tile drawn onto a map, or a canvas whose bitmap is gone because
     * a map was destroyed while its draw thread still ran (MapView.destroy does not wait for it).
     * The thread stops there; every other exception still reaches the app's handler. Call it
     * after the application has started, as each test's application installs its own handler.
     */
    public static void keepLegacyGraphicsFaultsFromCrashHandler() {
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (!e.getStackTrace()[0].getClassName().startsWith("org.robolectric.shadows.ShadowLegacy")) {
                crashHandler.uncaughtException(thread, e);
            }
        });
    }
}
