/*
 * Shows a crash screen naming the app, from which the user can send a log report or restart the
 * app. The problemReportSent flag links the two actions, so the restart toast appears only if no
 * report was sent first.
 */
package eu.alvavan.common.android.ui.exception;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.share2.ShareIntents;
import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;
import app.ui.base.BaseActivity;

import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

/**
 * Activity for the Uncaught Exception Handler.
 * 
 */
public class ExceptionHandlerActivity extends BaseActivity {

	private boolean problemReportSent = false;
	private String appName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.exception_handler);
		appName = CommonAndroidUtil.getAppName(this);
		
		// The problem_message string is a format pattern that takes the app name as its argument.
		String troubleMessage = String.format(getResources().getString(StringIds.problem_message), appName);

		((TextView) findViewById(ViewIds.problem_message_text)).setText(troubleMessage);
	}

	public void onRestart(View view) {

		if (!problemReportSent) {
			Toast toast = Toast.makeText(this, StringIds.restart_toast,
					Toast.LENGTH_LONG);
			toast.show();
		}

		Intent mStartActivity = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		// Clearing the task while starting the package's launch activity restarts the app from its
		// entry screen instead of returning to the crashed stack.
		mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(mStartActivity);
		finish();
		
		problemReportSent = false;
	}

	public void onSendProblemReport(View view) {
		Intent shareIntent = ShareIntents.createLogReportIntent(this,
				1, appName + " Problem Report");

		if (shareIntent != null) {
			startActivity(shareIntent);
		}

		// The flag is set even when no share intent could be built, which still suppresses the
		// restart toast.
		problemReportSent = true;
	}

	/** Back navigation is disabled on this screen. */
	@Override
	public void onBackPressed() {
		return;
	}

}
