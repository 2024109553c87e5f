/*
 * Shows a titleless dialog with a radio group, an OK button and a cancel button, and reports the
 * choice through ChoiceListener. When it is created, it preselects a radio option based on whether
 * the active map file setting in ProjectState points to a valid map file. Pressing OK sends a
 * boolean to the listener, while pressing cancel only closes the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.mapsupport.MapFileUtil;
import app.client.common.mobile.core.settings.SettingKeys;
import app.core.ProjectState;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

public class ChoiceDialog extends Dialog  implements android.view.View.OnClickListener{
	
	public ChoiceDialog(Context aContext, ChoiceListener aListener){
		super(aContext);
		listener = aListener;
	}

	/**
	 * Returns true when MapFileUtil rejects the stored active map path, which makes onCreate
	 * preselect the first option.
	 */
	private boolean isUnset() {
		String activeMapPath = (String) ProjectState.getInstance().getSetting(SettingKeys.ACTIVE_MAP_FILE);
		return !MapFileUtil.isValidMapFile(getContext(), activeMapPath);
	}

	@Override
	public void onClick(View v) {
		
		// The dialog is dismissed before the button is checked, so cancel closes it without
		// calling the listener.
		dismiss();
		
		if (v.getId() == ViewIds.choiceOkButton){
			// The value is false only when the checked button's id equals choiceOption, and true
			// for any other checked button.
			listener.onChoiceSelected(choiceGroup.getCheckedRadioButtonId() != ViewIds.choiceOption);
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window window = getWindow();
		if (window != null){
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}
		
		setContentView(LayoutIds.choiceDialog);
		
		choiceGroup = (RadioGroup) findViewById(ViewIds.choiceGroup);
		
		Button okButton = (Button)findViewById(ViewIds.choiceOkButton);
		Button cancelButton = (Button)findViewById(ViewIds.choiceCancelButton);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// Selects child 0 when no valid map is set and child 1 otherwise, so the group's first two
		// children must be RadioButtons.
		int index = 0;
		if (!isUnset())
			index = 1;
		
		((RadioButton)choiceGroup.getChildAt(index)).setChecked(true);
		
	}



	private RadioGroup choiceGroup;
	private ChoiceListener listener;
	
	public interface ChoiceListener{
		void onChoiceSelected(boolean value);
	}
}
