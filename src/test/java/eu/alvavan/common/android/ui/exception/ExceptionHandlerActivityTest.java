/*
 * Robolectric tests of ExceptionHandlerActivity: each test builds the activity through setup,
 * clicks its restart or problem-report button, and reads the next started intent and the latest
 * toast from Robolectric's shadows.
 */
package eu.alvavan.common.android.ui.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import eu.alvavan.easyscan.AppReset;
import eu.alvavan.easyscan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerActivityTest {

    @After
    public void tearDown() {
        // Resets ProjectState after each test, as the activity runs in the app's application.
        AppReset.clear();
    }

    @Test
    public void restartRelaunchesTheAppInANewTask() {
        ExceptionHandlerActivity activity = Robolectric.buildActivity(ExceptionHandlerActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.problem_message_text)).getText().toString()
                .startsWith("EASYSCAN"));

        activity.findViewById(R.id.restart_button).performClick();

        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals("eu.alvavan.easyscan.setup.ESSplashActivity", relaunch.getComponent().getClassName());
        // The flags must match exactly, so no other flag may be set; CLEAR_TASK with NEW_TASK
        // starts the splash screen in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, relaunch.getFlags());
        assertEquals(activity.getString(R.string.restart_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aProblemReportWithoutLogFilesStillOpensTheMail() {
        ExceptionHandlerActivity activity = Robolectric.buildActivity(ExceptionHandlerActivity.class).setup().get();
        // Every .log file in the files dir is deleted, so the report has nothing to attach.
        for (File log : activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".log"))) {
            log.delete();
        }
        activity.findViewById(R.id.send_problem_report_button).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, report.getAction());
        // getParcelableArrayListExtra gives null when the extra is missing, so this check also
        // requires the stream list to be present, though empty.
        assertTrue(report.getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
    }

    @Test
    public void restartAfterAProblemReportShowsNoToast() throws Exception {
        ExceptionHandlerActivity activity = Robolectric.buildActivity(ExceptionHandlerActivity.class).setup().get();
        // the log file that logback writes in the files dir, attached to the report
        new File(activity.getFilesDir(), "easyscan.log").createNewFile();
        // The report is sent first, then restart is clicked on the same activity.
        activity.findViewById(R.id.send_problem_report_button).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, report.getAction());
        activity.findViewById(R.id.restart_button).performClick();
        // No toast at all was shown in this test: neither the report nor the restart after it
        // showed one.
        assertNull(ShadowToast.getLatestToast());
    }
}
