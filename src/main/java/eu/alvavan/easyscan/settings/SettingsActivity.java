/*
 * Hosts the settings screen and swaps three fragments in one container: the settings view, the map
 * list and the map download view. Map choices reach the shared ProjectState under MAP_PATH from
 * several places: a document picked with the system file picker, the online-maps warning dialog,
 * or a list entry passed to selectMap. The unit choice goes to UnitFormatter and to a stored
 * preference, which onCreate reads back into the settings fragment before showing it. Back
 * navigation and aborted downloads relaunch this activity from its own intent, so the new instance
 * opens on the settings fragment again.
 */
package eu.alvavan.easyscan.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import app.device.UnitSystem;
import c.a.a.g.units.UnitFormatter;
import app.main.data.mapdownload.ListEntry;
import app.mapsupport.MapFileUtil;
import app.mapsupport.MapSourceType;
import app.client.common.mobile.core.settings.SettingKeys;
import app.download.DownloadStatus;
import app.core.ProjectState;
import app.ui.base.BaseActivity;
import app.dialogs.ChoiceDialog;
import app.ui.setup.SetupActivity;
import app.ui.setup2.MapDownloadFragment;
import app.ui.setup2.MapListFragment;

import eu.alvavan.common.android.ui.upload.AccountSettingsActivity;
import eu.alvavan.common.android.util.helper.CommonAndroidUtil;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.settings.fragment.SettingsFragment;
import eu.alvavan.easyscan.setup.ESInitializeEquipmentActivity;
import eu.alvavan.easyscan.setup.MenuActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SettingsActivity extends BaseActivity implements SettingsFragment.Callbacks, MapListFragment.MapSelectionListener, MapDownloadFragment.MapDownloadListener, ChoiceDialog.ChoiceListener {
	private MapListFragment mapsFragment;
	private MapDownloadFragment downloadFragment;
	private SettingsFragment settingsFragment;
	private DownloadStatus selectedMap;

	/**
	 * Each fragment is created once per activity instance and reused by every replace, so fields
	 * set on it, such as the unit or the selected download item, persist across swaps.
	 */
	public SettingsActivity() {
		this.downloadFragment = new MapDownloadFragment();
		this.settingsFragment = new SettingsFragment();
		this.mapsFragment = new MapListFragment();
		this.selectedMap = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// Request code 1 matches the one used by openFilePicker. Only a URI that MapFileUtil
		// accepts as a map is stored. Storing it also resets the online-warning-hidden flag to
		// false.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (resultData != null) {
				Uri uri = resultData.getData();
				if (uri != null) {
					if (MapFileUtil.isValidMapFile(this, uri.toString())) {
						ProjectState.getInstance().storeProjectSetting(SettingKeys.MAP_PATH, uri.toString());
						ProjectState.getInstance().storeProjectSetting(SettingKeys.ONLINE_WARNING_HIDDEN, Boolean.FALSE.toString());
						settingsFragment.updateMapLabel(uri.toString());
					} else {
						Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.Invalid_Map_File), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	private void openMenu() {
		Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
		// CLEAR_TOP removes any activities stacked above an existing MenuActivity, and finish
		// closes this screen as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void restartActivity() {
		// Relaunching with the same intent and then finishing gives a fresh instance whose
		// onCreate shows the settings fragment.
		startActivity(this.getIntent());
		finish();
	}

	private void openEquipmentSetup() {
		Intent intent = new Intent(getApplicationContext(), ESInitializeEquipmentActivity.class);
		intent.putExtra(SetupActivity.restartExtra, true);
		startActivity(intent);
		finish();
	}

	private void saveMapSelection(ListEntry entry) {
		if (getString(R.string.Online).equalsIgnoreCase(entry.getName())) {
			ProjectState.getInstance().storeProjectSetting(SettingKeys.MAP_PATH, MapSourceType.ONLINE.getLabel());
		}
		ProjectState.getInstance().storeProjectSetting(SettingKeys.MAP_PATH, entry.getPath());
	}

	@Override
	public void onBackPressed() {
		// While the map list or download fragment is shown, back relaunches this activity to
		// return to settings. Only from the settings fragment does back lead to the menu.
		if (settingsFragment == null || !settingsFragment.isVisible()) {
			restartActivity();
		} else {
			openMenu();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		setActionBarTitleRes(eu.alvavan.easyscan.R.string.Settings);
		// The unit must reach the fragment before the commit creates its views, because bindViews
		// uses it to pick the unit spinner index.
		String savedUnit = CommonAndroidUtil.getPreferenceValue(this, "selectedMeasuringUnit");
		settingsFragment.setUnit(savedUnit);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(eu.alvavan.easyscan.R.id.settings_fragment_container, settingsFragment);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(eu.alvavan.easyscan.R.menu.menu_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			openMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.selectedMap != null && downloadFragment.isVisible()) {
			downloadFragment.updateStatus(selectedMap);
		}
	}

	@Override
	public void onPrimaryClick(String flag) {
		super.onPrimaryClick(flag);
		// The primary button confirms the online-maps warning: online maps become the map path,
		// the warning is marked hidden and the label is refreshed. The secondary button opens the
		// map list instead.
		if (flag.equals("online_maps_warning")) {
			ProjectState.getInstance().storeProjectSetting(SettingKeys.MAP_PATH, MapSourceType.ONLINE.getLabel());
			ProjectState.getInstance().storeProjectSetting(SettingKeys.ONLINE_WARNING_HIDDEN, Boolean.TRUE.toString());
			settingsFragment.updateMapLabel(MapSourceType.ONLINE.getLabel());
		}
	}

	@Override
	public void onSecondaryClick(String flag) {
		super.onSecondaryClick(flag);
		if (flag.equals("online_maps_warning")) {
			showMapsFragment();
		}
	}

	@Override
	public void changeUnit(String unit) {
		// The unit string must equal a UnitSystem constant name, otherwise valueOf throws
		// IllegalArgumentException before the preference is saved.
		UnitFormatter.getInstance().setSystemFromUnit(UnitSystem.valueOf(unit));
		CommonAndroidUtil.setPreferenceValue(this, "selectedMeasuringUnit", unit);
	}

	@Override
	public void onAbort() {
		// After 1000 ms the Timer thread hands the restart to the UI thread, because the activity
		// must be relaunched from the main thread. Every call starts its own Timer.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				SettingsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SettingsActivity.this.restartActivity();
					}
				});
			}
		}, 1000L);
	}

	@Override
	public void openGearSettings() {
		openEquipmentSetup();
	}

	@Override
	public void openCloudSettings() {
		startActivity(new Intent(this, AccountSettingsActivity.class));
	}

	@Override
	public void openAdditionalMapsDownload() {
		showMapsFragment();
	}

	public void openFilePicker() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Any MIME type may be picked. Whether the file is a map is checked only in
		// onActivityResult.
		intent.setType("*/*");
		startActivityForResult(intent, 1);
	}

	@Override
	public void onMapSelected(ListEntry item) {
		// The item is handed to the download fragment before it is swapped in, so it has its entry
		// when its views are created.
		downloadFragment.setSelectedItem(item);
		setActionBarTitleRes(eu.alvavan.easyscan.R.string.Download_New_Maps);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(eu.alvavan.easyscan.R.id.settings_fragment_container, downloadFragment);
		fragmentTransaction.commit();
	}

	public void showMapsFragment() {
		setActionBarTitleRes(eu.alvavan.easyscan.R.string.Download_New_Maps);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(eu.alvavan.easyscan.R.id.settings_fragment_container, mapsFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onOpenMap() {
		restartActivity();
	}

	@Override
	public void loadMapSelection() {
		String selectedPath = (String) ProjectState.getInstance().getSetting(SettingKeys.MAP_PATH);
		// Below API 29 the fragment lists local map files in a spinner. From API 29 on it shows a
		// label instead and stores the online source when the saved path is not a valid map file.
		if (Build.VERSION.SDK_INT < 29) {
			settingsFragment.loadMaps(selectedPath);
		} else {
			settingsFragment.applySelectedMap(selectedPath);
		}
	}

	@Override
	public void selectMap(ListEntry entry) {
		saveMapSelection(entry);
	}

	@Override
	public void onChoiceSelected(boolean isFirst) {
		// The first choice shows the online-maps warning, whose buttons arrive in onPrimaryClick
		// or onSecondaryClick. The other choice opens the file picker.
		if (isFirst) {
			showMessage("online_maps_warning");
		} else {
			openFilePicker();
		}
	}

	@Override
	public void openMapPicker() {
		new ChoiceDialog(this, this).show();
	}
}
