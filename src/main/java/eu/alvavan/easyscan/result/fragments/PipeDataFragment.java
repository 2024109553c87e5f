/*
 * Lets the user pick a pipe material and a diameter from two spinners and type a segment length,
 * then reports the choice to the host activity through Callbacks. The host seeds the form with
 * setSegmentLength, setDiameter and setMaterial before the view is built. onCreate creates the
 * diameter model source, and onCreateView then fills both spinners and restores the seeded values.
 * Spinner selections update the material and selectedDiameter fields, and picking the custom
 * diameter entry opens a dialog that writes its number into that entry. The save button checks the
 * length and the selection before calling onPipeDataSaved.
 */
package eu.alvavan.easyscan.result.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialogs.ValueInputDialog;
import app.garlaza.DiameterModels;
import app.garlaza.DiameterModels.DiameterOption;
import app.garlaza.MaterialAdapter;
import app.garlaza.PipeMaterialLabels;
import app.ui.pipe.MeasurementFragment;

import c.a.a.g.units.UnitFormatter;

import melbetix.pipe.PipeDiameter;
import melbetix.pipe.PipeMaterial;

import eu.alvavan.easyscan.R;

import java.util.EnumSet;

/**
 * Provides an interface for entering pipe data. The chosen values are passed to the activity
 * through the callbacks.
 */
public class PipeDataFragment extends MeasurementFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Host activity, cast in onAttach and cleared in onDetach; the click handler dereferences it,
	 * so it relies on the fragment being attached.
	 */
	private Callbacks callbacks;

	/**
	 * Seeded diameter value from setDiameter, used only in initViews to find and preselect the
	 * matching option; spinner selections do not write back to it.
	 */
	private Double diameter;
	private Spinner diameterSpinner;
	private EditText lengthInput;

	/**
	 * Seeded by setMaterial and afterwards overwritten whenever the material spinner reports a
	 * selection.
	 */
	private PipeMaterial material;
	private Spinner materialSpinner;

	private ArrayAdapter<PipeMaterial> materialAdapter;
	private ArrayAdapter<DiameterOption> diameterAdapter;
	private DiameterModels diameterRepository;

	/**
	 * Option shown in the diameter spinner; it stays null until a diameter is seeded or selected,
	 * and validateSelection reports that case to the user.
	 */
	private DiameterOption selectedDiameter;

	public PipeDataFragment() {
	}

	/**
	 * Checks material before diameter, so when both are missing only the material message is
	 * shown; returns true only when both are set.
	 */
	private boolean validateSelection() {
		if (material == null) {
			showToast(getString(R.string.select_material));
			return false;
		} else if (selectedDiameter == null) {
			showToast(getString(R.string.select_diameter));
			return false;
		}
		return true;
	}

	/*
	 * Set up the material and diameter spinner adapter and bindings
	 */
	private void setupSpinners() {
		EnumSet<PipeMaterial> materialsSet = PipeMaterial.KNOWN_MATERIALS;
		PipeMaterial[] materialArray = materialsSet.toArray(new PipeMaterial[materialsSet.size()]);

		PipeMaterialLabels.applyMaterialNames(getActivity(), materialArray);

		materialAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, materialArray);
		materialAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		materialSpinner.setAdapter(materialAdapter);

		diameterAdapter = new MaterialAdapter(getActivity(), R.layout.simple_spinner_item, diameterRepository.getModels());
		diameterAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		diameterSpinner.setAdapter(diameterAdapter);
	}

	/**
	 * Stores the dialog value in the currently selected option itself, then refreshes the adapter
	 * so the spinner redraws that option's label.
	 */
	private void onCustomDiameterEntered(double customDiameter) {
		selectedDiameter.setDiameter(customDiameter);
		diameterAdapter.notifyDataSetChanged();
	}

	public DiameterOption getSelectedDiameter() {
		return selectedDiameter;
	}

	public PipeMaterial getMaterial() {
		return material;
	}

	public Double getSegmentLength() {
		return currentValue;
	}

	public void initViews(View view) {
		Button savePipeData = (Button) view.findViewById(R.id.bSavePipeData);
		Button mixedPipeMode = (Button) view.findViewById(R.id.bMixedPipeMode);
		materialSpinner = (Spinner) view.findViewById(R.id.spPipeMaterialSingle);
		diameterSpinner = (Spinner) view.findViewById(R.id.spPipeDiameterSingle);
		lengthInput = (EditText) view.findViewById(R.id.etSinglePipeLength);

		// The adapters must exist before the seeded material and diameter can be looked up by
		// position below.
		setupSpinners();

		if (this.referenceValue != null) {
			lengthInput.setText(UnitFormatter.getInstance().formatLengthValue(this.referenceValue));
		}

		if (material != null) {
			materialSpinner.setSelection(materialAdapter.getPosition(material));
		}

		// Maps the seeded number back to a diameter option; for the custom option the exact number
		// is also written into it, so the spinner shows the seeded value.
		if (diameter != null) {
			selectedDiameter = diameterRepository.findModel(diameter);

			if (selectedDiameter.getMaterial() == PipeDiameter.DIAM_CUSTOM) {
				selectedDiameter.setDiameter(diameter);
			}

			diameterSpinner.setSelection(diameterAdapter.getPosition(selectedDiameter));
		}

		TextView tvUnitSystem = (TextView) view.findViewById(R.id.tvUnitSystem);
		TextView tvDiamaterUnit = (TextView) view.findViewById(R.id.tvDiameterUnit);
		tvUnitSystem.setText(UnitFormatter.getInstance().getLengthUnit());
		tvDiamaterUnit.setText(UnitFormatter.getInstance().getSmallLengthUnit());

		mixedPipeMode.setText(getString(R.string.Bent_Pipe) + "\n" + getString(R.string.Mixed_Materials));

		// Listeners are registered only after the seeded selections have been applied.
		savePipeData.setOnClickListener(this);
		mixedPipeMode.setOnClickListener(this);
		materialSpinner.setOnItemSelectedListener(this);
		diameterSpinner.setOnItemSelectedListener(this);
	}

	public void setSegmentLength(Double segmentLength) {
		// Sets both the working value and the reference value that initViews uses to fill the
		// length input.
		this.currentValue = segmentLength;
		this.referenceValue = segmentLength;
	}

	public void setDiameter(Double diameter) {
		this.diameter = diameter;
	}

	public void setMaterial(PipeMaterial material) {
		this.material = material;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time with ClassCastException when the host activity does not implement
		// Callbacks.
		try {
			this.callbacks = (Callbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bSavePipeData:
				Double entered = parseToUnit(lengthInput.getText().toString());
				// The negated comparison rejects zero, negative lengths and NaN, since any
				// comparison with NaN is false; for an input of 0 a toast is shown and nothing is
				// reported.
				if (!(entered > 0)) {
					Toast.makeText(getActivity(), R.string.Invalid_Pipe_Segment_Length, Toast.LENGTH_LONG).show();
					return;
				}

				// A significant change of the entered length is reported to the activity
				if (this.isSignificantChange(entered)) {
					callbacks.onCustomDiameterRequired();
				} else {

					if (validateSelection()) {
						// Reports currentValue, the superclass state that setSegmentLength also
						// writes, together with the two spinner choices.
						callbacks.onPipeDataSaved(this.selectedDiameter, this.material, currentValue);
					}

				}

				break;

			case R.id.bMixedPipeMode:
				callbacks.onMixedModeRequested();
				break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here because onCreateView reads it through setupSpinners and initViews.
		diameterRepository = new DiameterModels(getActivity());
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_enter_pipe_data, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int position, long identifier) {
		switch (spinner.getId()) {
			case R.id.spPipeDiameterSingle:
				// Reads the item from the spinner field instead of using position; each time the
				// custom entry is selected, the value dialog opens again.
				selectedDiameter = (DiameterOption) diameterSpinner.getSelectedItem();
				logger.info("PipeDiameter selected: " + selectedDiameter.getMaterial());

				if (selectedDiameter.getMaterial() == PipeDiameter.DIAM_CUSTOM) {
					ValueInputDialog dialog = new ValueInputDialog(getActivity(), (diameter) -> onCustomDiameterEntered(diameter));
					dialog.show();
				}
				break;

			case R.id.spPipeMaterialSingle:
				material = (PipeMaterial) materialSpinner.getSelectedItem();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	/**
	 * Implemented by the host activity; onPipeDataSaved receives the chosen option, the material
	 * and the length.
	 */
	public interface Callbacks {
		void onPipeDataSaved(DiameterOption diameter, PipeMaterial material, Double length);

		void onMixedModeRequested();

		void onCustomDiameterRequired();
	}
}
