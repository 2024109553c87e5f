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
}
