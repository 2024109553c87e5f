/*
 * Shows a dialog with no title that asks for an area name and passes a valid entry to the host
 * context. The constructor stores the context and a mode. onCreate inflates the layout, binds the
 * views, casts the context to the nested listener interface and, for mode 0, sets the instruction
 * text and wires the button. onStop drops both the listener and the context references.
 */
package eu.alvavan.easyscan.correlation.communication;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import eu.alvavan.common.android.ui.util.PrefsHelper;
import eu.alvavan.easyscan.R;

public class CommunicationDialog extends Dialog implements android.view.View.OnClickListener{
	
	@Override
	public void onClick(View v) {
		// The input is trimmed first, so a name of only spaces counts as empty. A name is also
		// refused when PrefsHelper.isIso88591Encodable returns false.
		if(v.getId() == R.id.bUpdateArea){
			String userInput = textInput.getText().toString().trim();
			if(userInput.isEmpty() || !PrefsHelper.isIso88591Encodable(userInput))
				Toast.makeText(context, R.string.Invalid_area_name, Toast.LENGTH_LONG).show();
			else{
				listener.onAreaNameEntered(userInput);
				this.dismiss();
			}
		}		
	}
	
	public interface CommunicationDialogListener{		
		public void onAreaNameEntered(String name);
	}

	/**
	 * Passed to prepareContentView, which handles only 0. Any other value leaves the button
	 * without a click listener.
	 */
	private int mode = 0;

	private TextView instructionText;
	private EditText textInput;
	private Button okButton;
	private Context context;
	private CommunicationDialogListener listener;


	public CommunicationDialog(Context context, int mode) {
		super(context);
		
		this.mode		= mode;
		this.context	= context;
	}

	private void prepareContentView(int configuration){
		// Mode 0 asks for a new area name
		if(configuration == 0){
			instructionText.setText(R.string.Enter_Area_Name);
			okButton.setOnClickListener(this);
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//First load the layout xml file
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_update_area);
		//Then get handles to the EditText, Button and TextView elements
		instructionText = (TextView) findViewById(R.id.tvUpdateArea);
		textInput		= (EditText) findViewById(R.id.etUpdateArea);
		okButton		= (Button) findViewById(R.id.bUpdateArea);
		// Throws ClassCastException if the context given to the constructor does not implement
		// CommunicationDialogListener.
		listener = (CommunicationDialogListener) context;
		prepareContentView(mode);
	}

	@Override
	protected void onStop() {
		super.onStop();
		listener = null;
		context = null;
	}
}
