/*
 * Shows a dialog with no title where the user names a correlation and picks an area from a
 * spinner, then passes both to the host context through SaveCorrelationListener. setDefaultName
 * and setPreselectId must be called before the dialog is created, because onCreate fills in the
 * name and selects the area from them. addArea appends to the shared list, refreshes the adapter
 * and selects the new entry, so it needs onCreate to have run. onStop keeps the listener and
 * context.
 */
package eu.alvavan.easyscan.correlation.communication;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import app.deployment.Named;

import eu.alvavan.easyscan.R;

import java.util.List;

public class SaveCorrelationDialog extends Dialog implements android.view.View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	public interface SaveCorrelationListener {
        public void onNewAreaRequested();
		public void onSaveCorrelation(String name, Named area);
	}

	private EditText nameInput;
	private Spinner areaSpinner;
    private ArrayAdapter<Named> areaAdapter;
	private Context context;
	private SaveCorrelationListener listener;
    private String defaultName;
	private Integer preselectId;
    /**
     * The list given to the constructor backs the adapter directly, so entries that addArea
     * appends show up in the spinner.
     */
    private List<Named> areas;

	public SaveCorrelationDialog(Context context, List<Named> areas) {
		super(context);
		this.context	= context;
        this.areas = areas;
	}

    /**
     * Any non-empty text counts, including whitespace alone. The prefilled default name plus its
     * space always passes.
     */
    private boolean isNameEntered() {
        return nameInput.getText() != null && !String.valueOf(nameInput.getText()).isEmpty();
    }

    public void addArea(Named area) {
        areas.add(area);
        areaAdapter.notifyDataSetChanged();
        selectArea(area.getId());
    }

	/**
	 * Scans the adapter for the first entry with this id and selects it with animation. An unknown
	 * id leaves the selection unchanged.
	 */
	private void selectArea(int preselect) {
		for(int j = 0; j < areaAdapter.getCount(); j++){
			Named entry = areaAdapter.getItem(j);
			if(entry != null && preselect == entry.getId()){
				areaSpinner.setSelection(j, true);
				break;
			}
		}
	}

	private void showToast(String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}



	public void setPreselectId(Integer preselectId) {
		this.preselectId = preselectId;
	}

	/**
	 * A null argument falls back to "Correlation". onCreate calls concat on this field, so a
	 * dialog created before this setter runs throws there.
	 */
	public void setDefaultName(String defaultName) {
		this.defaultName = "Correlation";
		if(defaultName != null)
			this.defaultName = defaultName;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
        if(id == R.id.bNewArea){
            if(listener != null)
                listener.onNewAreaRequested();
        } else if(id == R.id.bSaveCorrelation){
			if (!isNameEntered()) {
                if (context != null)
                    showToast(context.getResources().getString(R.string.Please_Enter_Name));
            } else {
                // The name is passed untrimmed, including the trailing space from the prefill.
                if (listener != null)
                    listener.onSaveCorrelation(nameInput.getText().toString(), areaAdapter.getItem(areaSpinner.getSelectedItemPosition()));
                this.dismiss();
            }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// First load the layout xml file
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_save_result);
		//Make background transparent
		Window window = getWindow();
		if(window != null)
			window.setBackgroundDrawableResource(android.R.color.transparent);
		// Then get handles to the EditText, Spinner and Button elements
		nameInput = (EditText) findViewById(R.id.etCorrelationName);
		areaSpinner = (Spinner) findViewById(R.id.tvAreaName);
		Button okButton = (Button) findViewById(R.id.bSaveCorrelation);
		// A space is appended to the default name and the cursor is placed after it.
		nameInput.setText(defaultName.concat(" "));
		nameInput.setSelection(nameInput.getText().length());

		ImageButton newAreaButton = (ImageButton) findViewById(R.id.bNewArea);
        newAreaButton.setOnClickListener(this);

        areaAdapter = new ArrayAdapter<Named>(getContext(), R.layout.simple_spinner_item, areas);
        areaAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        areaSpinner.setAdapter(areaAdapter);
		// Throws ClassCastException if the context given to the constructor does not implement
		// SaveCorrelationListener.
		listener = (SaveCorrelationListener) context;
		okButton.setOnClickListener(this);

		areaSpinner.setOnItemSelectedListener(this);
		if(preselectId != null)
			selectArea(preselectId);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		// listener and context are kept, so the dialog can be shown again after a dismiss.
	}
}
