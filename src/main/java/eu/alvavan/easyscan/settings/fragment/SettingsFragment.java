package eu.alvavan.easyscan.settings.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.device.UnitSystem;
import app.main.data.mapdownload.ListEntry;
import app.mapsupport.MapFileUtil;
import app.mapsupport.MapSourceType;
import app.client.common.mobile.core.settings.SettingKeys;
import app.core.ProjectState;
import app.fragments.BaseFragment;

import eu.alvavan.common.android.util.helper.CommonAndroidUtil;
import eu.alvavan.common.android.util.helper.CommonUtilConstants;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.settings.UnitOption;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings view for map source, measuring unit and sampling rate. The hosting activity must
 * implement Callbacks.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private Callbacks listener;
	private TextView mapTypeView;
	private Spinner mapSpinner, unitSpinner, samplingRateSpinner;
	private ArrayAdapter mapAdapter;
	private List<ListEntry> mapItems;
	/**
	 * Stays imperial until setUnit is called before the views are bound.
	 */
	private String unit = UnitSystem.IMPERIAL.toString();

	/**
	 * The fragment's callbacks to the hosting activity.
	 */
	public interface Callbacks {
		/**
		 * Callback that opens the equipment setup.
		 */
		public void openGearSettings();

		/**
		 * Callback that opens the cloud account settings.
		 */
		public void openCloudSettings();

		/**
		 * Callback that opens the list of available additional maps.
		 */
		public void openAdditionalMapsDownload();

		/**
		 * Load the map selection from the project state.
		 */
		public void loadMapSelection();

		/**
		 * Store a map selection.
		 *
		 * @param selectedItem The item to store.
		 */
		public void selectMap(ListEntry selectedItem);

		/**
		 * Change the measuring unit to imperial/metric.
		 *
		 * @param unit The selected unit.
		 */
		public void changeUnit(String unit);

		/**
		 * Opens the map picker.
		 */
		void openMapPicker();
	}

	/**
	 * Build the list entries for the locally stored map files.
	 *
	 * @return The map entries, sorted.
	 */
	private List<ListEntry> listMapFiles() {
		List<File> foundMaps = MapFileUtil.listVectorMaps();
		List<ListEntry> mapEntries = new ArrayList<>();
		for (File mapFile : foundMaps) {
			MapSourceType source = MapSourceType.fromFileName(mapFile.getName());
			ListEntry entry = new ListEntry(this.stripExtension(mapFile.getName(), source), source.getExtension(), mapFile.getAbsolutePath(), false, 0, null);
			mapEntries.add(entry);
		}
		// Ordered by ListEntry's own natural ordering.
		Collections.sort(mapEntries);
		return mapEntries;
	}

	/**
	 * Get the short name of a map file.
	 *
	 * @param selectedMapPath The path of the map file to process.
	 * @return The map name without extension, the online label for online maps, or null if no path is given.
	 */
	private String getMapLabel(String selectedMapPath) {
		String label = null;
		if (selectedMapPath != null) {
			MapSourceType source = MapSourceType.fromFileName(
					MapFileUtil.getFileName(getContext(), selectedMapPath)
			);
			// Online maps are labelled by the source label rather than by a file name.
			if (source == MapSourceType.ONLINE) {
				label = source.getLabel();
			} else {
				label = this.stripExtension(MapFileUtil.getFileName(getContext(), selectedMapPath), source);
			}
		}
		return label;
	}

	/**
	 * Get the index of the selected measuring unit.
	 *
	 * @return The index of the selected measuring unit, zero if the index could not be determined.
	 */
	private int findUnitIndex() {
		int index = 0;
		for (int i = 0, j = this.unitSpinner.getAdapter().getCount(); i < j; i++) {
			UnitOption option = (UnitOption)this.unitSpinner.getAdapter().getItem(i);
			// Matching against the enum names ignores case. Without a match, the first entry is
			// selected.
			if (unit.equalsIgnoreCase(option.getUnit().toString())) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Strip the map file extension for a map file name.
	 *
	 * @param fileName The map file name.
	 * @param type The determined map source type.
	 * @return The remaining label for the map lacking the file type extension.
	 */
	private String stripExtension(String fileName, MapSourceType type) {
		// The name must contain the extension; the label is everything before its first
		// occurrence. For example, "city.map.map" with extension ".map" gives "city".
		return fileName.substring(0, fileName.indexOf(type.getExtension()));
	}

	/**
	 * Update the selected map item in the dropdown spinner.
	 *
	 * @param selectedName The name of the map to select.
	 */
	private void selectMapByName(String selectedName) {
		// The loop does not stop at a match, so the last entry with that name ends up selected.
		for (ListEntry item : this.mapItems) {
			if (item.getName().equals(selectedName)) {
				int selectedIndex = this.mapAdapter.getPosition(item);
				this.mapSpinner.setSelection(selectedIndex);
			}
		}
	}

	/**
	 * Bind individual views and configure them.
	 *
	 * @param v The view to bind.
	 */
	public void bindViews(View v) {
		Button gearSettingsButton = (Button)v.findViewById(R.id.bChangeGear);
		Button downloadMapsButton = (Button)v.findViewById(R.id.bDownloadAdditionalMaps);
		// Only one of mapSpinner and mapTypeView is ever bound. Below API 29 mapTypeView stays
		// null, and from 29 on mapSpinner stays null.
		if (Build.VERSION.SDK_INT < 29) {
			TextView mapTypeTitle = (TextView)v.findViewById(R.id.tvChangeMap);
			mapTypeTitle.setVisibility(View.VISIBLE);
			this.mapSpinner = (Spinner)v.findViewById(R.id.spMaps);
			this.mapSpinner.setVisibility(View.VISIBLE);
			this.mapSpinner.setOnItemSelectedListener(this);
		} else {
			this.mapTypeView = (TextView)v.findViewById(R.id.tvMapType);
			this.mapTypeView.setVisibility(View.VISIBLE);
			Button mapChangeButton = (Button)v.findViewById(R.id.bChangeMap);
			mapChangeButton.setVisibility(View.VISIBLE);
			mapChangeButton.setOnClickListener(this);
		}
		this.unitSpinner = (Spinner)v.findViewById(R.id.spUnits);
		this.populateUnits();
		this.unitSpinner.setSelection(this.findUnitIndex());
		this.samplingRateSpinner = (Spinner)v.findViewById(R.id.spSamplingRate);
		String samplingRate = CommonAndroidUtil.getPreferenceValue(this.getActivity(), CommonUtilConstants.SELECTED_SAMPLING_RATE);
		this.populateSamplingRates();
		// The stored value is a spinner position, such as "0" or "1". An empty value means nothing
		// was saved yet.
		if (!samplingRate.isEmpty()) {
			this.samplingRateSpinner.setSelection(Integer.parseInt(samplingRate));
		}
		Button cloudSettingsButton = (Button)v.findViewById(R.id.bCloudSettings);
		// Listeners are attached only after the initial selections are set.
		gearSettingsButton.setOnClickListener(this);
		downloadMapsButton.setOnClickListener(this);
		cloudSettingsButton.setOnClickListener(this);
		this.unitSpinner.setOnItemSelectedListener(this);
		this.samplingRateSpinner.setOnItemSelectedListener(this);
	}

	/**
	 * Populate the map spinner.
	 *
	 * @param maps The list of map entries to add to the list.
	 * @param selectedName The name of the currently selected map.
	 */
	public void populateMaps(List<ListEntry> maps, String selectedName) {
		this.mapItems = maps;
		Activity activity = this.getActivity();
		// Without an activity or a selected name, the adapter is left unchanged and only the list
		// reference is updated.
		if (activity != null && selectedName != null) {
			this.mapAdapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_item, this.mapItems);
			this.mapAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			this.mapSpinner.setAdapter(this.mapAdapter);
			this.selectMapByName(selectedName);
		}
	}

	/**
	 * Populate the measuring unit spinner.
	 */
	public void populateUnits() {
		List<UnitOption> items = new ArrayList<>();
		Resources resources = this.getResources();
		for (UnitSystem system : UnitSystem.values()) {
			// Only IMPERIAL and METRIC get entries. Any other constant is left out of the spinner.
			switch (system) {
				case IMPERIAL:
					items.add(new UnitOption(system, resources.getString(R.string.Imperial)));
					break;
				case METRIC:
					items.add(new UnitOption(system, resources.getString(R.string.Metric)));
					break;
			}
		}
		if (this.getActivity() != null) {
			ArrayAdapter<UnitOption> unitAdapter = new ArrayAdapter<>(this.getActivity(), R.layout.simple_spinner_item, items);
			unitAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			this.unitSpinner.setAdapter(unitAdapter);
		}
	}

	/**
	 * Populates the sampling rates.
	 */
	public void populateSamplingRates() {
		if (this.getActivity() != null) {
			Resources resources = this.getResources();
			// The position is what gets persisted. 0 is standard resolution and 1 is high
			// resolution, and onItemSelected maps each position to a factor.
			String[] rates = new String[] {resources.getString(R.string.Standard_Resolution), resources.getString(R.string.High_Resolution)};
			ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getActivity(), R.layout.simple_spinner_item, rates);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			this.samplingRateSpinner.setAdapter(adapter);
		}
	}

	/**
	 * Remember the current measuring unit selection.
	 *
	 * @param unit The unit to set.
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Show the selected map, falling back to online maps if the stored map is not valid.
	 *
	 * @param selectedPath The path of the map that was selected.
	 */
	public void applySelectedMap(String selectedPath) {
		// An invalid stored path is replaced in the project state by the online source, so the
		// setting and the label stay in sync.
		if (MapFileUtil.isValidMapFile(this.getContext(), selectedPath)) {
			this.updateMapLabel(selectedPath);
		} else {
			ProjectState.getInstance().storeProjectSetting(SettingKeys.MAP_PATH, MapSourceType.ONLINE.getLabel());
			this.updateMapLabel(MapSourceType.ONLINE.getLabel());
		}
	}

	/**
	 * Update the map type label.
	 *
	 * @param label The selected map path or the online label.
	 */
	@SuppressLint("SetTextI18n")
	public void updateMapLabel(String label) {
		String mapLabel = this.getMapLabel(label);
		// Below API 29 there is no label view, so this does nothing there.
		if (this.mapTypeView != null) {
			String selectedMap = mapLabel + " " + this.getResources().getString(R.string.Map_Selected);
			this.mapTypeView.setText(selectedMap);
		}
	}

	/**
	 * Load maps from the folder.
	 *
	 * @param selectedPath The currently selected map path, may be null.
	 */
	public void loadMaps(String selectedPath) {
		List<ListEntry> items = new ArrayList<>();
		// The online entry is always first, so the list is never empty and index 0 is always the
		// online entry.
		items.add(new ListEntry(this.getString(R.string.Online), MapSourceType.ONLINE.getExtension(), null, false, 0, null));
		items.addAll(this.listMapFiles());
		if (items.size() > 0) {
			if (selectedPath != null) {
				this.populateMaps(items, this.getMapLabel(selectedPath));
			} else {
				// With no stored path, the online entry is shown and also persisted through the
				// host.
				this.populateMaps(items, items.get(0).getName());
				if (this.listener != null) {
					this.listener.selectMap(items.get(0));
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails early when the host does not implement Callbacks.
			this.listener = (Callbacks)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bChangeMap:
				this.listener.openMapPicker();
				break;
			case R.id.bDownloadAdditionalMaps:
				this.listener.openAdditionalMapsDownload();
				break;
			case R.id.bCloudSettings:
				this.listener.openCloudSettings();
				break;
			case R.id.bChangeGear:
				this.listener.openGearSettings();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings_main, container, false);
		this.bindViews(v);
		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the detached activity is not kept referenced.
		this.listener = null;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.spUnits:
				UnitOption unit = (UnitOption)this.unitSpinner.getSelectedItem();
				this.listener.changeUnit(unit.getUnit().toString());
				break;
			case R.id.spMaps:
				// The position indexes mapItems directly, because the same list backs the map
				// adapter.
				ListEntry selectedMap = this.mapItems.get(position);
				this.listener.selectMap(selectedMap);
				break;
			case R.id.spSamplingRate:
				int selectedSamplingRate = this.samplingRateSpinner.getSelectedItemPosition();
				CommonAndroidUtil.setPreferenceValue(this.getActivity(), CommonUtilConstants.SELECTED_SAMPLING_RATE, Integer.toString(selectedSamplingRate));
				// High resolution (position 1) stores factor "6". Any other position stores "12".
				String factor = selectedSamplingRate == 1 ? "6" : "12";
				CommonAndroidUtil.setPreferenceValue(this.getActivity(), CommonUtilConstants.SELECTED_SAMPLING_FACTOR_PREF_KEY, factor);
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map selection is reloaded on every resume, so changes made while away, such as a
		// picked file, show up here.
		this.listener.loadMapSelection();
	}
}
