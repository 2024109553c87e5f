/*
 * Edits one pipe segment: a typed length, plus a material and a diameter picked from two spinners.
 * Every button click first parses the length. A value not above 0 shows a toast, a change of at
 * least 10 from the reference length sends the clicked id to onMeasure, and any smaller change
 * goes through dispatchAction to the hosting PipeInputCallbacks. The order of calls matters:
 * onCreate builds the diameter catalog, onCreateView binds the views and fills the spinners from
 * it, and onActivityCreated reads the default material and diameter from PipeSettings before
 * calling onDataReady.
 */
package app.ui.pipe;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.leak.calc.PipeSettings;
import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;
import app.dialogs.ValueInputDialog;
import app.garlaza.DiameterModels;
import app.garlaza.DiameterModels.DiameterOption;
import app.garlaza.MaterialAdapter;
import app.garlaza.PipeMaterialLabels;
import melbetix.pipe.PipeDiameter;
import melbetix.pipe.PipeMaterial;
import melbetix.pipe.PipeSegment2;
import c.a.a.g.units.UnitFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PipeInputFragment extends MeasurementFragment
        implements
            AdapterView.OnItemSelectedListener,
            View.OnClickListener
{
    /* See R.id */
    private EditText lengthInput;
    private Spinner materialSpinner;
    private Spinner diameterSpinner;
    private Button confirmButton;
    private Button deleteButton;
    private ImageButton previousButton;
    private ImageButton nextButton;

    /* Pipe info */
    private ArrayAdapter<DiameterOption> diameterAdapter;
    private ArrayAdapter<PipeMaterial> materialAdapter;

    /**
     * Set by the spinners, by showPipe and by the defaults read in onActivityCreated. A custom
     * DiameterOption is changed in place by updateDiameter.
     */
    private DiameterOption pipeDiameter;
    private PipeMaterial material;

    /* Model catalog */
    private DiameterModels diameterCatalog;

    private PipeInputCallbacks callback;
    private Logger log = LoggerFactory.getLogger(PipeInputFragment.class);


    public PipeInputFragment()
    {
    }


    /*
    * ========================
    *   Public behavior
    * ========================
    */

    public DiameterOption getPipeDiameter()
    {
        return pipeDiameter;
    }

    public PipeMaterial getMaterial()
    {
        return material;
    }

    public Double getLength()
    {
        // The last length given to setLength or accepted by a click; null before either has
        // happened.
        return currentValue;
    }

    public void setLength(Double length)
    {
        // Both fields get the same value, so the next click counts as significant only if the
        // typed length rises by 10 or more, or falls by more than 10. A click before any setLength
        // has a null reference, and unboxing it throws NullPointerException.
        this.currentValue = length;
        this.referenceValue = length;
        String value = UnitFormatter.getInstance().formatLengthValue(length);
        lengthInput.setText(value);
    }

    public void showPipe(PipeSegment2 segment)
    {
        // Update Diameter selection
        pipeDiameter = diameterCatalog.findModel(segment.getDiameterMm());
        // A custom catalog entry takes the segment's own diameter, and notifyDataSetChanged makes
        // the spinner redraw its label.
        if (pipeDiameter.getMaterial() == PipeDiameter.DIAM_CUSTOM) {
            pipeDiameter.setDiameter(segment.getDiameterMm());
        }
        diameterAdapter.notifyDataSetChanged();
        // getPosition finds the option through equals and returns -1 when the adapter does not
        // hold it.
        int pos = diameterAdapter.getPosition(pipeDiameter);
        diameterSpinner.setSelection(pos);

        // Update material selection
        material = segment.getMaterial();
        pos = materialAdapter.getPosition(material);
        materialSpinner.setSelection(pos);

        // Update measurement value
        setLength(segment.getPipeLength());
    }


    public void showConfirmButton()
    {
        // bindViews starts with confirm gone and delete visible; this swaps the two.
        deleteButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    public void dispatchAction(final int clickedId)
    {
        // Confirm calls onConfirm, delete calls onRemove and next calls onNext. Ids that match no
        // branch are ignored.
        if (clickedId == ViewIds.VIEW_ID_CONFIRM_BUTTON) {
            callback.onConfirm();
        }
        else if (clickedId == ViewIds.VIEW_ID_DELETE_BUTTON) {
            callback.onRemove();
        }
        else if (clickedId == ViewIds.VIEW_ID_PREVIOUS_BUTTON) {
            callback.onRemove();
        }
        else if (clickedId == ViewIds.VIEW_ID_NEXT_BUTTON) {
            callback.onNext();
        }
    }

    public void updateArrowButtons(int numSegments, Integer selectedSegmentIndex)
    {
        // With one segment or none, both arrows are dimmed and off. Otherwise index 0 enables only
        // previousButton, the last index enables only nextButton, and any index in between enables
        // both; with 3 segments, index 1 enables both. Here selectedSegmentIndex is unboxed, so
        // null throws.
        if (numSegments > 1) {
            if (selectedSegmentIndex == 0) {
                previousButton.setClickable(true);
                previousButton.setAlpha(1.f);
                nextButton.setClickable(false);
                nextButton.setAlpha(0.34f);
            }
            else if (selectedSegmentIndex == numSegments-1) {
                nextButton.setClickable(true);
                nextButton.setAlpha(1.f);
                previousButton.setClickable(false);
                previousButton.setAlpha(0.34f);
            }
            else {
                nextButton.setClickable(true);
                nextButton.setAlpha(1.f);
                previousButton.setClickable(true);
                previousButton.setAlpha(1.f);
            }
        }
        else {
            previousButton.setClickable(false);
            previousButton.setAlpha(0.34f);
            nextButton.setClickable(false);
            nextButton.setAlpha(0.34f);
        }
    }


    /*
    * ========================
    *   Callbacks
    * ========================
    */

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize material and pipe diameter
        pipeDiameter = diameterCatalog.findModel(PipeSettings.getPipeDiameter(getActivity()).getDiameterMm());
        material = PipeSettings.getPipeMaterial(getActivity());
        // The views are bound by now, so the host may call showPipe or setLength.
        callback.onDataReady();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without PipeInputCallbacks fails here with ClassCastException.
            callback = (PipeInputCallbacks)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view)
    {
        // Text with no number parses to NaN, and NaN > 0.0 is false, so it gets the toast just
        // like zero or negative input. For example, with reference 100, typing 105 differs by 5
        // and the action is dispatched; typing 115 differs by 15 and goes to onMeasure.
        Double value = parseToUnit(lengthInput.getText().toString());
        if (value > 0.0) {

            // isSignificantChange also stores value as currentValue, so getLength returns the
            // typed length after the click.
            if (isSignificantChange(value)) {
                callback.onMeasure(view.getId());
            }
            else if (currentValue != null) {
                dispatchAction(view.getId());
            }
        }
        else {
            Toast.makeText(getActivity(), StringIds.STRING_INVALID_LENGTH, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The catalog is built only while an activity is present. setupSpinners and
        // onActivityCreated dereference it.
        if (getActivity() != null) {
            diameterCatalog = new DiameterModels(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.LAYOUT_PIPE_INPUT, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, a click would reach a null callback.
        callback = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        // The selection is read back from the spinner rather than from the position argument.
        if (adapterView.getId() == ViewIds.VIEW_ID_MATERIAL_SPINNER) {
            material = (PipeMaterial)materialSpinner.getSelectedItem();
            log.info("Material selected: " + material.toString());
        }
        else if (adapterView.getId() == ViewIds.VIEW_ID_DIAMETER_SPINNER) {
            pipeDiameter = (DiameterOption)diameterSpinner.getSelectedItem();
            log.info("PipeDiameter selected: " + pipeDiameter.getMaterial());
            // Choosing the custom entry opens ValueInputDialog, and the value entered there is
            // written into that same option by updateDiameter.
            if (pipeDiameter.getMaterial() == PipeDiameter.DIAM_CUSTOM) {

                ValueInputDialog dialog = new ValueInputDialog(getActivity(), value ->updateDiameter(value));
                dialog.show();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /*
    * ========================
    *   Private methods
    * ========================
    */

    private void bindViews(View rootView) {

        // Buttons
        confirmButton = (Button)rootView.findViewById(ViewIds.VIEW_ID_CONFIRM_BUTTON);
        deleteButton = (Button)rootView.findViewById(ViewIds.VIEW_ID_DELETE_BUTTON);
        previousButton = (ImageButton)rootView.findViewById(ViewIds.VIEW_ID_PREVIOUS_BUTTON);
        nextButton = (ImageButton)rootView.findViewById(ViewIds.VIEW_ID_NEXT_BUTTON);

        materialSpinner = (Spinner)rootView.findViewById(ViewIds.VIEW_ID_MATERIAL_SPINNER);
        materialSpinner.setOnItemSelectedListener(this);
        diameterSpinner = (Spinner)rootView.findViewById(ViewIds.VIEW_ID_DIAMETER_SPINNER);
        diameterSpinner.setOnItemSelectedListener(this);

        confirmButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        lengthInput = (EditText)rootView.findViewById(ViewIds.VIEW_ID_LENGTH_INPUT);
        TextView primaryUnit = (TextView)rootView.findViewById(ViewIds.VIEW_ID_LENGTH_UNIT);
        TextView secondaryUnit = (TextView)rootView.findViewById(ViewIds.VIEW_ID_SMALL_LENGTH_UNIT);

        // Show length units in interface
        primaryUnit.setText(UnitFormatter.getInstance().getLengthUnit());
        secondaryUnit.setText(UnitFormatter.getInstance().getSmallLengthUnit());

        // Set OnClick listeners
        confirmButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        setupSpinners();
    }

    private void setupSpinners()
    {
        // The known materials are copied into one array, which applyMaterialNames receives before
        // the adapter wraps that same array.
        PipeMaterial[] materials = PipeMaterial.KNOWN_MATERIALS.toArray(new PipeMaterial[PipeMaterial.KNOWN_MATERIALS.size()]);
        PipeMaterialLabels.applyMaterialNames(getActivity(), materials);
        materialAdapter = new ArrayAdapter<PipeMaterial>(getActivity(), LayoutIds.SPINNER_ITEM, materials);
        materialAdapter.setDropDownViewResource(LayoutIds.SPINNER_DROPDOWN_ITEM);
        materialSpinner.setAdapter(materialAdapter);

        // The diameter list comes from the catalog, so diameterCatalog must already exist when the
        // views are bound.
        diameterAdapter = new MaterialAdapter(getActivity(), LayoutIds.SPINNER_ITEM, diameterCatalog.getModels());
        diameterAdapter.setDropDownViewResource(LayoutIds.SPINNER_DROPDOWN_ITEM);
        diameterSpinner.setAdapter(diameterAdapter);
    }

    private void updateDiameter(double value)
    {
        // This changes the shared option object itself, then refreshes the adapter so the spinner
        // shows the new diameter.
        pipeDiameter.setDiameter(value);
        diameterAdapter.notifyDataSetChanged();
    }

    /*
    * ========================
    *   Callback interfaces
    * ========================
    */

    public interface PipeInputCallbacks {

        /**
         * Called at the end of onActivityCreated, after the default material and diameter are set.
         */
        void onDataReady();

        void onRemove();

        void onConfirm();

        void onNext();

        /**
         * Receives the id of the clicked view, so the host knows which action the click asked for
         * once it has handled the new length.
         */
        void onMeasure(Integer clickedId);
    }
}
