/*
 * Shows a subclass-chosen splash image and calls onSplashDone on the UI thread 500 ms after a
 * resume that has the required permissions. Pausing cancels the pending call and each resume
 * schedules a fresh one. As a result, onSplashDone runs only after an uninterrupted half second in
 * the foreground.
 */
package app.ui.setup;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;
import app.ui.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SplashActivity extends BaseActivity {

    abstract public int getImageResId();

    abstract public void onSplashDone();

    private Timer timer;

    private void scheduleDelayedFinish() {

        // show the splash briefly, then notify the subclass
        if (timer != null) {
            timer.cancel();
        }
        final Timer current = new Timer();
        timer = current;
        current.schedule(new TimerTask() {

            private void runDelayed() {

                // The identity check drops a task that was already posted to the UI thread before
                // its timer was cancelled or replaced. For example, a pause between the timer
                // firing and runDelayed running leaves timer null, so onSplashDone is skipped.
                if (timer != current) {
                    return;
                }
                current.cancel();
                timer = null;
                onSplashDone();
            }

            @Override
            public void run() {

                runOnUiThread(() -> runDelayed());
            }
        }, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ACTIVITY_SPLASH);
        ((ImageView) findViewById(ViewIds.SPLASH_IMAGE)).setImageResource(getImageResId());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        log.info("onRequestPermissionsResult " + hasRequiredPermissions());

        // onResume will now be called
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without the permissions nothing is scheduled, so the splash stays up until a later
        // resume finds them granted.
        if(hasRequiredPermissions()) {
            scheduleDelayedFinish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
