/*
 * Checks under Robolectric that starting the application on a fresh install leaves an
 * ESApplication running, with its EASYSCAN.db database file created, the project and the area both
 * named Default selected in ProjectState, and a LoggingExceptionHandler installed as the default
 * uncaught-exception handler.
 */
package eu.alvavan.easyscan.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.core.ProjectState;
import eu.alvavan.common.android.ui.exception.LoggingExceptionHandler;
import eu.alvavan.easyscan.AppReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ESApplicationTest {

    @After
    public void tearDown() {
        AppReset.clear();
    }

    @Test
    public void freshInstallOpensDatabaseSelectsDefaultProjectAndAreaAndInstallsCrashHandler() {
        // RuntimeEnvironment.getApplication returns the application Robolectric created for this
        // test, so its onCreate has already run before the first assertion.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ESApplication);
        assertTrue(app.getDatabasePath("EASYSCAN.db").exists());
        assertEquals("Default", ProjectState.getInstance().getProjectName());
        assertEquals("Default", ProjectState.getInstance().getAreaName());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof LoggingExceptionHandler);
    }
}
