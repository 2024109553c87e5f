package app.ui.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.ProjectState;
import app.res.ids.StringIds;
import app.dialogs.UserInteractionDialog;
import app.fragments.BaseFragment;

import com.google.android.material.snackbar.Snackbar;

import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity.
 * Provides helpers related to UI, permissions and fragment handling
 *
 */
public class BaseActivity extends AppCompatActivity
    implements UserInteractionDialog.ButtonListener,
    FragmentManager.OnBackStackChangedListener
{

  /**
   * Handles fragments in the main content activity
   */
  protected FragmentManager fragmentManager = getSupportFragmentManager();
  /**
   * Logger for lifecycle messages
   */
  protected org.slf4j.Logger log = LoggerFactory.getLogger(getClass());

  /**
   * Required permissions for the start of the app.
   */
  private static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.ACCESS_FINE_LOCATION };

  /**
   * Loading-Dialog to display with text to user
   */
  protected UserInteractionDialog loadingDialog;


  /**
   * Holds the nested children added by showFragmentWithChildren. The next showFragment or
   * showFragmentWithChildren call removes them in its own transaction, so children do not outlive
   * their parent.
   */
  private List<BaseFragment> fragments = new ArrayList<>();

  /**
   * Needed for logging
   *
   * @return describing string
   */
  private String describe() {
    return toString();
  }

  /**
   * Checks for given app-permission
   *
   * @return true when granted; false otherwise
   */
  private boolean hasPermissions(Context context, String... permissions) {
    // Starts true, so below Android M, or with a null context or array, every permission counts as
    // granted. Each denied permission is logged, because the loop does not stop at the first one.
    boolean allPermissionsGranted = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
      for (String permission : permissions) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
          log.info(permission + " denied");
          allPermissionsGranted = false;
        }
      }
    }
    return allPermissionsGranted;
  }

  /**
   * Opens the app-settings screen (we need to enable the permissions manually because we requested
   * them before and the user denied it
   */
  private void openAppSettings(final Snackbar snackbar, View view) {
    // The snackbar is indefinite, so it is dismissed here or it would still be showing when the
    // user returns. The "package:" URI opens this app's own details page.
    snackbar.dismiss();
    Intent i = new Intent();
    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.setData(Uri.parse("package:" + getPackageName()));
    // These flags keep the settings screen out of this app's task, back stack and recent-tasks
    // list.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    startActivity(i);
  }

  /**
   * Displays a loading dialog with custom message
   *
   * @param title    the dialog title
   * @param owner    the context, which owns the dialog
   * @param cancelOnTouchOutside whether the dialog is cancelable
   * @param message  the message to display
   */
  private void showDialog(String title, Context owner, boolean cancelOnTouchOutside, String message) {
    // Nothing is shown once the activity is finishing. Only one loading dialog exists at a time,
    // so the previous one is dismissed before it is replaced.
    if (! isFinishing()) {
      if (loadingDialog != null) {
        loadingDialog.dismiss();
      }
      // This activity is the button listener, so onPrimaryClick and onSecondaryClick dismiss this
      // instance.
      loadingDialog = new UserInteractionDialog(title, owner, this);
      loadingDialog.setCancelable(cancelOnTouchOutside);
      loadingDialog.setSubtitle(message);
      loadingDialog.show();
    }
  }

  /**
   * Requests the given app-permissions if they are not granted yet
   */
  public void requestAppPermissions(String... permissions) {
    if (! hasPermissions(this, permissions)) {
      // The request code 123 must match the one checked in onRequestPermissionsResult. No system
      // prompt appears when everything is already granted.
      ActivityCompat.requestPermissions(this, permissions, 123);
    }
  }

  /**
   * Determines if all app-permissions required at startup are granted
   */
  public boolean hasRequiredPermissions() {
    return hasPermissions(this, PERMISSIONS);
  }

  /**
   * Dismisses the dialog when its secondary button is clicked
   *
   * @param s text of the dialog
   */
  @Override
  public void onSecondaryClick(String s) {
    loadingDialog.dismiss();
  }

  /**
   * Shows a fragment within an activity
   *
   * @param containerViewId the container view to host the fragment
   * @param fragment        the fragment to display
   * @param addToBackStack  indicates whether to add this fragment to the back stack
   * @param allowStateLoss  sets the boolean to allow state loss within the fragment commit action
   */
  protected void showFragment(int containerViewId, BaseFragment fragment, boolean addToBackStack, boolean allowStateLoss) {

    // Old children are removed in the same transaction as the replace. Both changes commit
    // together and form one back-stack entry when addToBackStack is set.
    FragmentTransaction transaction = this.fragmentManager.beginTransaction();

    if (!this.fragments.isEmpty()) {
      for (BaseFragment f : this.fragments) {
        transaction.remove(f);
      }
      this.fragments.clear();
    }
    transaction.replace(containerViewId, fragment);

    if (addToBackStack) {
      transaction.addToBackStack(null);
    }
    // commit() throws IllegalStateException after onSaveInstanceState. The state-loss variant
    // still commits, but the change can be lost on restore.
    if (allowStateLoss) {
      transaction.commitAllowingStateLoss();
    }
    else {
      transaction.commit();
    }
  }

  /**
   * Show a fragment with multiple nested fragments, within the activity.
   *
   * @param containerViewId the container view to host the parent fragment
   * @param parentFragment the parent fragment to display
   * @param addToBackStack indicates whether to add this fragment to the back stack
   * @param allowStateLoss sets the boolean to allow state loss within the fragment commit action
   * @param childFragments the children fragments, which will be added as nested
   */
  protected void showFragmentWithChildren(int containerViewId, BaseFragment parentFragment, boolean addToBackStack, boolean allowStateLoss, BaseFragment... childFragments) {
    FragmentTransaction transaction = this.fragmentManager.beginTransaction();

    if (!this.fragments.isEmpty()) {
      for (BaseFragment f : this.fragments) {
        transaction.remove(f);
      }
      this.fragments.clear();
    }

    // The parent is placed first. The children are then added to the same container above it, in
    // argument order. A null array adds none. Only the children are tracked for later removal.
    transaction.replace(containerViewId, parentFragment);

    if (childFragments != null) {
      for (BaseFragment childFragment : childFragments) {
        transaction.add(containerViewId, childFragment);
        this.fragments.add(childFragment);
      }
    }

    if (addToBackStack) {
      transaction.addToBackStack(null);
    }
    if (allowStateLoss) {
      transaction.commitAllowingStateLoss();
    }
    else {
      transaction.commit();
    }
  }

  /**
   * Checks whether the fragmentManager has no back stack entries.
   *
   * @return true if the back stack is empty
   */
  protected boolean isAtRootScreen() {
    // A null fragmentManager counts as not being at the root.
    return this.fragmentManager != null && fragmentManager.getBackStackEntryCount() <= 0;
  }

  /**
   * Dismisses the dialog when its primary button is clicked
   *
   * @param text text of the dialog
   */
  @Override
  public void onPrimaryClick(String text) {
    loadingDialog.dismiss();
  }

  /**
   * sets the action-bar title (shown through toolbar) from a string resource
   */

  public void setActionBarTitleRes(int resId) {
    setActionBarTitle(getString(resId));
  }

  /**
   * sets the action-bar title (shown through toolbar) to custom Title
   */
  public void setActionBarTitle(String title) {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // The custom view is turned off so that the plain title text is what shows.
      actionBar.setDisplayShowCustomEnabled(false);
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setTitle(title);
    }
  }

  /**
   * Displays custom toast message in short length.
   */
  public void showToast(String msg) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
  }

  /**
   * Displays custom dialog message and dismiss button.
   *
   * @param text text to display
   */
  public void showMessage(String text) {
    // The text goes into the title slot with an empty message, and touching outside may cancel the
    // dialog.
    showDialogOnUiThread(text, "", true);
  }

  /**
   * Displays custom dialog with two texts and dismiss button.
   *
   * @param text  first dialog text
   * @param title second dialog text, set as message
   */
  public void showMessageWithTitle(String text, String title) {
    // text fills the title slot and title fills the message slot.
    showDialogOnUiThread(text, title, true);
  }

  /**
   * Displays a loading-dialog on the main-ui-thread
   *
   * @param message to display
   */

  public void showDialogOnUiThread(String title, String message, boolean cancelOnTouchOutside) {

    final BaseActivity activity = this;
    // showDialog creates and shows views, so it must run on the UI thread. Callers may be on any
    // thread.
    runOnUiThread(() -> showDialog(title, activity, cancelOnTouchOutside, message));
  }

  /**
   * Captures onbackpressed events and makes a logging statement. Does nothing more currently.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    log.info("onBackPressed of " + describe());
  }

  /**
   * Called when the back stack changes. Shows the home-as-up button unless the back stack is empty.
   */
  @Override
  public void onBackStackChanged() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // The up arrow is hidden only when the back stack is empty.
      actionBar.setDisplayHomeAsUpEnabled(! isAtRootScreen());
    }
  }

  /**
   * Captures onCreate event to request the required permissions, set a white background and
   * enable the home-as-up button.
   *
   * @param savedInstanceState settings if activity gets nearly destroyed
   */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // This runs on every creation, including recreation after a configuration change. It prompts
    // only for missing permissions.
    requestAppPermissions(PERMISSIONS);

    getWindow().getDecorView().setBackgroundColor(Color.WHITE);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // The up arrow is enabled unconditionally here. onBackStackChanged hides it at the root once
      // the back stack changes.
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    log.info("onCreate of " + describe());
  }

  /**
   * Captures onDestroy events from lifecycle, dismisses any showing dialog and logs it
   */
  @Override
  protected void onDestroy() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }
    super.onDestroy();
    log.info("onDestroy of " + describe());
  }

  /**
   * Capture the user pressing the "home" up arrow and pass it to onBackPressed.
   *
   * @param item - the action bar menu item, such as back
   * @return the result of the super implementation
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      // The home arrow behaves like the back key, popping the fragment back stack or finishing.
      // The super result is still returned.
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Captures onPause event to remove BackStackChangedListener and logs it.
   */
  @Override
  protected void onPause() {
    super.onPause();
    // The listener is paired with the registration in onResume, so back-stack changes while paused
    // do not touch the action bar.
    fragmentManager.removeOnBackStackChangedListener(this);
    log.info("onPause of " + describe());
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    boolean success = true;
    // Results for other request codes are ignored.
    if (requestCode == 123) {

      // An empty result array, as for an interrupted request, leaves success true and shows no
      // snackbar. The arrays are parallel, and the loop stops at the first denial.
      if (grantResults.length > 0) {
        for (int i = 0; i < permissions.length; i++) {
          if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
            log.info("Request for " + permissions[i] + " denied");
            success = false;
            break;
          }
        }
      }
      if (! success) {
        // Without the content root no snackbar is shown. The indefinite snackbar stays until its
        // action is used.
        View parentLayout = findViewById(android.R.id.content);
        if (parentLayout != null) {
          final Snackbar snackbar = Snackbar.make(parentLayout, StringIds.permissionsDenied, Snackbar.LENGTH_INDEFINITE);
          snackbar.setAction(StringIds.openSettings, view -> openAppSettings(snackbar, view)).show();
        }
      }
    }
  }

  /**
   * Captures onRestart and logs it
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    log.info("onRestart of " + describe());
  }

  /**
   * Captures restoring an instance of ui
   *
   * @param savedInstanceState
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    log.info("onRestoreInstanceState of " + describe());
  }

  /**
   * Captures resuming of activity. Registers callback for fragment changing
   */
  @Override
  protected void onResume() {
    super.onResume();
    fragmentManager.addOnBackStackChangedListener(this);
    log.info("onResume of " + describe());
  }

  /**
   * Captures onSaveInstanceState Event and logs it
   *
   * @param outState
   * @param outPersistentState
   */
  @Override
  public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    // This overload is called only for activities with a persistable mode. The one-argument
    // version covers ordinary saves.
    super.onSaveInstanceState(outState, outPersistentState);
    log.info("onSaveInstanceState of " + describe());
  }

  /**
   * Captures onStart events
   */
  @Override
  protected void onStart() {
    super.onStart();
    log.info("onStart of " + describe());
  }

  /**
   * Captures onStop event
   */
  @Override
  protected void onStop() {
    super.onStop();
    // ProjectState is notified on every stop, including when another activity covers this one.
    ProjectState.getInstance().onActivityStopped();
    log.info("onStop of " + describe());
  }

  /**
   * called when saving ui state and logs it
   *
   * @param outState
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    log.info("onSaveInstanceState pre lollipop " + describe());
  }
}
