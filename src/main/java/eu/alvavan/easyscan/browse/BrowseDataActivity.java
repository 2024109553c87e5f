/*
 * Shows the current project's correlations and listening events in one list, filtered by the area
 * chosen in the action-bar drop-down. It also lets the user edit, delete, open, share or upload
 * them. onCreate only builds helpers and attaches BrowseFragment; once the fragment calls
 * onListReady, the spinner is filled and items load. Every later selection, save or delete reloads
 * through reloadItemsForArea. Edits go through SaveCorrelationDialog or EventDialog and come back
 * through listener callbacks, which rely on selectedItem set in onEditItem. While items load,
 * records whose area name is empty are moved to the project's "Default" area.
 */
package eu.alvavan.easyscan.browse;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import app.task.ui.ProgressTask;
import app.core.ProjectState;
import app.leak.calc.PrefUtils;
import app.ui.base.BaseActivity;
import app.correlation.logic.CorrelationRepository;
import app.export.MeasurementHelper;
import melbetix.status.EventStatus;
import app.device.type.Color2;
import app.deployment.Named;
import app.measurement.deployment.Deployment;
import app.deployment.logger.correlation.CorrelationRecord;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.measurement.signal.Measurement2;
import app.schedule.source.DateSource;

import com.google.android.material.snackbar.Snackbar;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.Correlation;
import eu.alvavan.common.android.model.db.CorrelationMetaInfo;
import eu.alvavan.common.android.model.db.Event;
import eu.alvavan.common.android.model.db.Logger;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.SoundSignal;
import eu.alvavan.common.android.ui.listening.EditMode;
import eu.alvavan.common.android.ui.listening.session.ListeningDataStore;
import eu.alvavan.common.android.ui.listening.soundbars.EventDialog;
import eu.alvavan.common.android.ui.upload.AccountSettingsActivity;
import eu.alvavan.common.android.ui.upload.DateRangeDialog;
import eu.alvavan.common.android.ui.util.PrefsHelper;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.browse.list.BrowseFragment;
import eu.alvavan.easyscan.browse.model.BrowseItem;
import eu.alvavan.easyscan.browse.model.CorrelationItem;
import eu.alvavan.easyscan.browse.model.ListeningItem;
import eu.alvavan.easyscan.correlation.communication.CommunicationDialog;
import eu.alvavan.easyscan.correlation.communication.SaveCorrelationDialog;
import eu.alvavan.easyscan.listening.ESListeningActivity;
import eu.alvavan.easyscan.result.ResultActivity;
import eu.alvavan.easyscan.setup.MenuActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BrowseDataActivity extends BaseActivity implements
		CommunicationDialog.CommunicationDialogListener,
		ActionBar.OnNavigationListener, BrowseFragment.BrowseActionListener,
		SaveCorrelationDialog.SaveCorrelationListener,
		EventDialog.EventDialogListener {

	/**
	 * Items passed to onDeleteItems and removed later in onPrimaryClick.
	 */
	private List<BrowseItem> browseItems;
	private ActionBar actionBar;
	private ArrayAdapter<Named> areaAdapter;
	private BrowseFragment browseFragment = new BrowseFragment();
	/**
	 * Current area filter; the synthetic entry labelled All_Areas, made in setupAreaSpinner,
	 * stands for no filter.
	 */
	private Named selectedArea;
	private ListeningDataStore itemDeleter;

	/**
	 * The project's area named "Default", looked up once in onCreate; if it is null, records
	 * without an area are left unchanged.
	 */
	private Named defaultArea;

	/**
	 * Upload needs all four server preferences; any of them being an empty string makes this
	 * false.
	 */
	private boolean hasServerSettings() {
		String pname = PrefUtils.readString(this, "server.project");
		String url = PrefUtils.readString(this, "server.address");
		String user = PrefUtils.readString(this, "server.user");
		String password = PrefUtils.readString(this, "server.password");
		return !(pname.isEmpty() || url.isEmpty() || user.isEmpty() || password.isEmpty());
	}

	/**
	 * Refreshes the correlation from the database, then builds a row. The row uses the comment as
	 * name and the first sound signal's start time as date, left unset if that signal is not
	 * found. Quality is rounded to an int percent, e.g. 72.6 becomes 73.
	 */
	private CorrelationItem createCorrelationItem(SignalPairCorrelation<Date> it, String comment) {
		ProjectState.getDatabase().getDb().getCorrelationDao().refresh((Correlation) it);
		CorrelationItem item = new CorrelationItem(it.getId());
		item.setName(comment);
		SoundSignal s = (SoundSignal) ProjectState.getInstance().getSoundStore().getSoundSignalById(it.getSoundSignal1().getId());
		if (s != null) {
			item.setDate(s.getMeasStartTime());
		}
		item.setPercent((int) Math.round(it.getQuality()));

		return item;
	}

	/**
	 * Builds the drop-down from a first entry named with the All_Areas label, which has no stored
	 * id, followed by every area the repository lists. Only the first call selects that entry,
	 * since later calls keep the current selection. Without an action bar no adapter is set.
	 */
	private void setupAreaSpinner() {
		List<Named> areas = new ArrayList<>();
		Named e = new Area();
		e.setName(getString(R.string.All_Areas));
		areas.add(e);
		areas.addAll(areaManager.listNamed());
		if (selectedArea == null) {
			selectedArea = e;
		}

		if (actionBar != null) {
			Context context = actionBar.getThemedContext();
			this.areaAdapter = new ArrayAdapter<>(context, R.layout.actionbar_spinner_item, areas);
			areaAdapter.setDropDownViewResource(R.layout.actionbar_spinner_dropdown_item);
			actionBar.setListNavigationCallbacks(areaAdapter, this);
		}
	}

	/**
	 * Gives null, meaning no area limit for the date-range dialogs, when nothing is selected or
	 * the All_Areas entry is selected (compared ignoring case); otherwise the area id.
	 */
	private Integer getSelectedAreaId() {
		return (selectedArea == null) ? null
			: (getResources().getString(R.string.All_Areas).equalsIgnoreCase(selectedArea.getName())) ? null
			: selectedArea.getId();
	}

	private void openAccountSettings(Snackbar snackbar, View v) {
		snackbar.dismiss();
		startActivity(new Intent(this, AccountSettingsActivity.class));
	}

	/**
	 * Correlations come first, then events; both loaders filter by area name, not id.
	 */
	private void reloadItemsForArea(Named area) {
		List<BrowseItem> items = new ArrayList<>();

		items.addAll(loadCorrelationItems(area.getName()));

		items.addAll(loadEventItems(area.getName()));

		browseFragment.showItems(items);
	}

	/**
	 * Correlations without an area are moved to the default area first.
	 *
	 * @param areaName name of the area to show, or the "all areas" label
	 * @return list with browse items for the correlations
	 */
	private List<BrowseItem> loadCorrelationItems(String areaName) {
		// Lists correlation records for the current project id; a null result gives an empty list.
		// A record whose area name is empty is moved to defaultArea and its area re-read. The
		// All_Areas label is compared exactly and disables filtering; other names match ignoring
		// case, e.g. "default" matches "Default".
		List<BrowseItem> result = new ArrayList<>();
		List<? extends CorrelationRecord> l = areaManager.listForDeployment(ProjectState.getInstance().getProjectId());
		if (l != null) {
			for (CorrelationRecord correlationRecord : l) {
				SignalPairCorrelation<Date> it = (SignalPairCorrelation<Date>) correlationRecord.getCorrelation();
				Named named = ProjectState.getInstance().getMeasurementStore().getAreaForCorrelation(it.getId());
				if (named.getName().isEmpty()) {
					if (defaultArea != null) {
						// Refreshed so assignArea works on the stored state of the correlation.
						ProjectState.getDatabase().getDb().getCorrelationDao().refresh((Correlation) it);
						areaManager.assignArea(it, defaultArea);
						named = ProjectState.getInstance().getMeasurementStore().getAreaForCorrelation(it.getId());
                        log.info("Moved correlation with id " + it.getId() + " to area " + defaultArea.getName());
					}
				}
				if (!getResources().getString(R.string.All_Areas).equals(areaName)) {
					if (!areaName.equalsIgnoreCase(named.getName())) {
						continue;
					}
				}
				result.add(createCorrelationItem(it, correlationRecord.getComment()));
			}
		}

		return result;
	}

	/**
	 * Follows loadCorrelationItems for listening events. An event whose refreshed area has an
	 * empty name is moved to defaultArea and saved before the area filter is applied. Each row
	 * takes the event comment as name and its creation time as date. When the event has
	 * measurements, the first one's sound-signal minimum amplitude level, cast to int, becomes the
	 * rating.
	 */
	private List<BrowseItem> loadEventItems(String areaName) {
		List<BrowseItem> result = new ArrayList<>();
		List<? extends Deployment> l = ProjectState.getInstance().getDateStore().findEventsForProject(ProjectState.getInstance().getProjectId());
		for (Deployment listeningEvent : l) {
			Event event = (Event) listeningEvent;
			Area area = event.getArea();
			// The event's area is refreshed so its name is loaded before it is tested.
			ProjectState.getDatabase().getDb().getAreaDao().refresh(area);
			if (area.getName().isEmpty()) {
				if (defaultArea != null) {
					event.setArea(defaultArea);
					ProjectState.getDatabase().getDb().getEventDao().update(event);
					area = event.getArea();
					ProjectState.getDatabase().getDb().getAreaDao().refresh(area);
                    log.info("Moved event with id " + event.getId() + " to area " + defaultArea.getName());
				}
			}
			if (!getResources().getString(R.string.All_Areas).equals(areaName)) {
				if (!areaName.equalsIgnoreCase(area.getName())) {
					continue;
				}
			}
			ListeningItem item = new ListeningItem(event.getId());
			item.setName(event.getComment());
			item.setDate(event.getCreated());
			List ms = ProjectState.getInstance().getDateStore().getMeasurementsForEvent(
				event.getId());
			if (!ms.isEmpty()) {
				Measurement2 m = (Measurement2) ms.get(0);
				ProjectState.getDatabase().getDb().getMeasurementDao().refresh((Measurement) m);
				item.setRating((int) m.getSoundSignal().getMinAmpLvl());
			}
			result.add(item);
		}
		return result;
	}

	public BrowseDataActivity() {
		super();
	}

	@Override
	public void onBackPressed() {
		returnToMenu();
	}

	/**
	 * CLEAR_TOP removes activities above an existing MenuActivity, and finish() ends this one, so
	 * Back and Home both land on the menu.
	 */
	private void returnToMenu() {
		Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_data);

		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		}

		// Looked up once; records found later without an area are moved here.
		defaultArea = ProjectState.getInstance().getDataStore()
			.findAreaByProjectAndName(ProjectState.getInstance().getProjectId(), "Default");

		areaManager = new CorrelationRepository();
		itemDeleter = new ListeningDataStore();

		// Only the fragment is attached here; the spinner and the items are loaded when it calls
		// onListReady.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.browseData_fragment_container, browseFragment);
		transaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_browse_data, menu);
		return true;
	}

	/**
	 * Indefinite length keeps the snackbar until it is dismissed or its action opens account
	 * settings.
	 */
	private void showEnableAccountSnackbar() {
		View v = findViewById(android.R.id.content);
		if (v != null) {
			Snackbar snackbar = Snackbar.make(v, R.string.Enable_Account_Settings,
				Snackbar.LENGTH_INDEFINITE);

			int enable = R.string.Enable;
			snackbar.setAction(enable, v2 -> openAccountSettings(snackbar, v2)).show();
		}
	}

	/**
	 * ProgressTask runs in mode 1 and, on success, opens the date-range dialog for the current
	 * project and area filter; no action is taken on error.
	 */
	private void showUploadDialog() {
		new ProgressTask(this)
			.setMode(1)
			.setListener(new ProgressTask.TaskListener() {
				@Override
				public void onSuccess() {
					DialogFragment newInstance = DateRangeDialog
						.newInstance(
							BrowseDataActivity.this,
							ProjectState.getInstance().getProjectId(),
							getSelectedAreaId());
					if (newInstance != null) {
						newInstance
							.show(getFragmentManager(), DateRangeDialog.class.getName());
					}
				}

				@Override
				public void onError(String errorMsg) {

				}
			}).execute();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == android.R.id.home) {
			returnToMenu();
			return true;
		}
        // Share runs ProgressTask in mode 2 and then opens the other date-range dialog with the
        // same project and area filter.
        if (i == R.id.action_share) {
			new ProgressTask(this)
				.setMode(2)
				.setListener(new ProgressTask.TaskListener() {
					@Override
					public void onSuccess() {
						DialogFragment newInstance = c.a.a.a.dates.ui.DateRangeDialog.newInstance(
							BrowseDataActivity.this,
							ProjectState.getInstance().getProjectId(),
							getSelectedAreaId());
						if (newInstance != null) {
							newInstance
								.show(getFragmentManager(), c.a.a.a.dates.ui.DateRangeDialog.class.getName());
						}
					}

					@Override
					public void onError(String errorMsg) {

					}
				}).execute();
			return true;
		}
        if (i == R.id.action_upload) {
			if (hasServerSettings()) {
				// On the first upload the stored password is replaced by
				// MeasurementHelper.encodeValue's result and a flag is set. The flag keeps later
				// uploads from encoding it again.
				if (!PrefUtils.getBoolean(this, "server.password.hashed")) {
					String v = PrefUtils.readString(this, "server.password");
					PrefUtils.putString(this, "server.password", MeasurementHelper.encodeValue(this, v));
					PrefsHelper.setBooleanPref(this, "server.password.hashed", true);
					log.info("password is hashed successfully");
				}
				showUploadDialog();
			} else {
				showEnableAccountSnackbar();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called for each spinner choice, including the All_Areas entry; returning false reports the
	 * event as not consumed.
	 */
	@Override
	public boolean onNavigationItemSelected(int position, long itemId) {
		selectedArea = areaAdapter.getItem(position);
		reloadItemsForArea(selectedArea);
		return false;
	}

	/**
	 * The item being edited. onSaveCorrelation and onSaved cast it to their item type, and
	 * onAreaNameEntered uses its type to pick the dialog that gets a new area.
	 */
	private BrowseItem selectedItem;

	/**
	 * A correlation opens SaveCorrelationDialog with its stored comment and current area
	 * preselected. Any other item is treated as a listening item and opens EventDialog in EDIT
	 * mode with the event's area, comment and status. If the event is not found, no dialog is
	 * shown.
	 */
	@Override
	public void onEditItem(BrowseItem item) {
		selectedItem = item;
		if (item instanceof CorrelationItem) {
			correlationDialog = new SaveCorrelationDialog(this, areaManager.listNamed());
			CorrelationItem corrItem = (CorrelationItem) selectedItem;
			CorrelationMetaInfo findMetaInfoByCorrelationId = (CorrelationMetaInfo) areaManager.findMetaInfoByCorrelationId(corrItem.getCorrelationId());
			if (findMetaInfoByCorrelationId != null) {
				correlationDialog.setDefaultName(findMetaInfoByCorrelationId.getComment());
			}
			Named named = ProjectState.getInstance().getMeasurementStore().getAreaForCorrelation(corrItem.getCorrelationId());
			if (named != null) {
				correlationDialog.setPreselectId(named.getId());
			}
			correlationDialog.show();
		} else {
			ListeningItem listeningItem = (ListeningItem) item;
			Deployment listeningEvent = ProjectState.getInstance().getDateStore().getEventById(listeningItem.getEventId());
			if (listeningEvent != null) {
				Event evt = (Event) listeningEvent;
				Area area = evt.getArea();
				ProjectState.getDatabase().getDb().getAreaDao().refresh(area);
				listeningDialog = new EventDialog(this, EditMode.EDIT, areaManager.listNamed());
				if (area != null) {
					listeningDialog.setItemId(area.getId());
				}
				listeningDialog.setComment(listeningEvent.getComment());
				listeningDialog.setLeakType(listeningEvent.getStatus());
				listeningDialog.show();
			}
		}
	}

	private SaveCorrelationDialog correlationDialog;
	private EventDialog listeningDialog;
	private CorrelationRepository areaManager;

	/**
	 * Uses a fresh repository. For a name not yet present, findByName's result is added to the
	 * open dialog and the spinner is rebuilt so the area appears there too. A name that exists
	 * only shows a toast.
	 */
	@Override
	public void onAreaNameEntered(String name) {
		CorrelationRepository areaManager2 = new CorrelationRepository();
		if (!areaManager2.containsName(name)) {
			Named byName = areaManager2.findByName(name);
			if (selectedItem instanceof CorrelationItem) {
				correlationDialog.addArea(byName);
			} else {
				listeningDialog.addItem(byName);
			}
			setupAreaSpinner();
		} else {
			Toast.makeText(this, R.string.Area_Already_Exists, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Updates the comment on existing meta info or creates it, then assigns the chosen area. The
	 * reload uses the current filter, so a correlation moved to another area drops out of the
	 * list.
	 */
	@Override
	public void onSaveCorrelation(String comment, Named selected) {
		CorrelationItem corrItem = (CorrelationItem) selectedItem;
		SignalPairCorrelation<Date> it = ProjectState.getInstance().getMeasurementStore().getCorrelationById(corrItem.getCorrelationId());
		CorrelationMetaInfo findMetaInfoByCorrelationId = (CorrelationMetaInfo) areaManager.findMetaInfoByCorrelationId(corrItem.getCorrelationId());
		if (findMetaInfoByCorrelationId != null) {
			findMetaInfoByCorrelationId.setComment(comment);
			ProjectState.getDatabase().getDb().getCorrelationMetaInfoDao().update(findMetaInfoByCorrelationId);
		} else {
			areaManager.createMetaInfo(it, comment);
		}
		areaManager.assignArea(it, selected);
		browseFragment.finishActionMode();


		reloadItemsForArea(selectedArea);
	}

	@Override
	public void onSecondaryClick(String key) {
		super.onSecondaryClick(key);
	}

	@Override
	public void onNewAreaRequested() {
		onCancelled();
	}

	/**
	 * Opens CommunicationDialog with 0; onNewAreaRequested also goes through here.
	 */
	@Override
	public void onCancelled() {
		new CommunicationDialog(
			this,
			0).show();
	}

	/**
	 * Deletes each item from the last onDeleteItems call, correlations through the repository and
	 * listening events through ListeningDataStore, then closes action mode and reloads.
	 */
	@Override
	public void onPrimaryClick(String key) {
		super.onPrimaryClick(key);
		for (BrowseItem browseItem : browseItems) {
			if (browseItem instanceof CorrelationItem) {
				CorrelationItem corrItem = (CorrelationItem) browseItem;
				areaManager.deleteCorrelation(corrItem.getCorrelationId());
			}
			if (browseItem instanceof ListeningItem) {
				ListeningItem listeningItem = (ListeningItem) browseItem;
				itemDeleter.deleteEvent(listeningItem.getEventId());
			}
		}

		browseFragment.finishActionMode();
		reloadItemsForArea(selectedArea);
	}

	/**
	 * Correlations open ResultActivity with their id and name; other items open
	 * ESListeningActivity with the event id and this class's name as previousActivity. This
	 * activity finishes either way.
	 */
	@Override
	public void onItemOpened(BrowseItem item) {
		if (item instanceof CorrelationItem) {
			CorrelationItem corrItem = (CorrelationItem) item;
			ProjectState ps = ProjectState.getInstance();

			SignalPairCorrelation<Date> c = ps.getMeasurementStore().getCorrelationById(corrItem.getCorrelationId());
			if (c != null) {
				Integer id1 = ps.getCorrelationStore().getLoggerSerialNoForDeployment(c.getLoggerDeploymentId1());
				Integer id2 = ps.getCorrelationStore().getLoggerSerialNoForDeployment(c.getLoggerDeploymentId2());
				if (id1 != null && id2 != null) {
					Logger a = (Logger) ps.getRangeStore().findLoggerBySerialNo(id1);
					Logger b = (Logger) ps.getRangeStore().findLoggerBySerialNo(id2);
					if (a != null && b != null) {
						// Colors are set only when either logger lacks one. The logger of the
						// lower deployment id gets RED and the other BLUE, e.g. deployment ids 7
						// and 4 make a BLUE and b RED; equal ids leave a RED. Both loggers are
						// then saved.
						if (a.getDeviceColor() == null || b.getDeviceColor() == null) {
							a.setDeviceColor(Color2.RED);
							b.setDeviceColor(Color2.BLUE);
							if (c.getLoggerDeploymentId1() > c.getLoggerDeploymentId2()) {
								a.setDeviceColor(Color2.BLUE);
								b.setDeviceColor(Color2.RED);
							}
							ps.getRangeStore().updateLogger(a);
							ps.getRangeStore().updateLogger(b);
						}
					}
				}
			}

			Intent intent = new Intent(this, ResultActivity.class);
			intent.putExtra("correlationId", corrItem.getCorrelationId());
			intent.putExtra("correlationName", corrItem.getName());
			startActivity(intent);
			finish();
		} else {
			ListeningItem listeningItem = (ListeningItem) item;
			Intent intent = new Intent(this, ESListeningActivity.class);
			intent.putExtra("previousActivity", getClass().getCanonicalName());
			intent.putExtra("eventId", listeningItem.getEventId());
			startActivity(intent);
			finish();
		}
	}

	/**
	 * setupAreaSpinner runs first so selectedArea is set before the first load.
	 */
	@Override
	public void onListReady() {
		setupAreaSpinner();
		reloadItemsForArea(selectedArea);
	}

	/**
	 * Only EDIT mode is handled. The event is updated and re-read, and its measurements get the
	 * same area before the list reloads.
	 */
	@Override
	public void onSaved(EditMode editMode, String comment,
						EventStatus leakType, Named area) {
		if (editMode == EditMode.EDIT) {
			ListeningItem listeningItem = (ListeningItem) selectedItem;
			DateSource<Date> eventStore = ProjectState.getInstance().getDateStore();
			eventStore.updateEvent(listeningItem.getEventId(), comment, leakType, area);
			Deployment listeningEvent = eventStore.getEventById(listeningItem.getEventId());
			areaManager.assignAreaToMeasurements(listeningEvent, area);
			browseFragment.finishActionMode();
			reloadItemsForArea(selectedArea);
		}
	}

	/**
	 * Only stores the items and shows the confirmation message; the deletion runs in
	 * onPrimaryClick.
	 */
	@Override
	public void onDeleteItems(List<BrowseItem> items) {
		this.browseItems = items;
		showMessage("delete_browseitems");
	}
}
