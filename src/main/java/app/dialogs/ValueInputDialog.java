package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;
import c.a.a.g.units.UnitFormatter;
import c.a.a.g.units.UnitSystem;

/**
 * Asks for one length and always reports it in millimetres.
 */
public class ValueInputDialog extends Dialog implements android.view.View.OnClickListener{
	
	public ValueInputDialog(Context aContext, ValueListener aListener) {
		super(aContext);
		listener = aListener;
		context = aContext;
	}

	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == ViewIds.valueOkButton){
			String inputString = ((EditText) findViewById(ViewIds.valueInput)).getText().toString();
			// Blank input shows a toast and keeps the dialog open.
			if (!inputString.trim().isEmpty()){
				// Text that is not a number makes parseDouble throw NumberFormatException, which
				// shows the same toast and keeps the dialog open.
				double value;
				try {
					value = Double.parseDouble(inputString);
				} catch (NumberFormatException e) {
					Toast.makeText(getContext(), StringIds.valueRequired, Toast.LENGTH_LONG).show();
					return;
				}
				
				// non-metric input is given in inches and converted to millimetres
				UnitFormatter formatter = UnitFormatter.getInstance();
				// For example, 2 inches becomes 50.8 mm.
				if (formatter.getSystem() != UnitSystem.METRIC)
					value *= 25.4;
				
				// Called before dismiss. The listener must be non-null.
				listener.onValueEntered(value);
				dismiss();
			}
			else {
				Toast.makeText(getContext(), StringIds.valueRequired, Toast.LENGTH_LONG).show();
			}
		}
			
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(LayoutIds.valueInputDialog);

		((TextView) findViewById(ViewIds.valueLabel)).setText(String.format(context.getString(StringIds.valueInputLabel), UnitFormatter.getInstance().getSmallLengthUnit()));
		((Button) findViewById(ViewIds.valueOkButton)).setOnClickListener(this);
	}

	private ValueListener listener;
	
	private Context context;
	
	
	
	/**
     * Interface definition for a callback to be invoked when the user clicks the dialog's OK button.
     */
    public interface ValueListener {
        public void onValueEntered(double aValue);
    }
}
