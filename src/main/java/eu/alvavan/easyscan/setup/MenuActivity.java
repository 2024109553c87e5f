/*
 * Main menu that restores the saved unit system before inflating its layout, then sends each
 * button click to a screen: settings, listening, data browsing, a support dialog or correlation
 * measurement. The support dialog's action imports a database. On API 29 and later the user picks
 * a file through the document picker, and the import runs when that result comes back with request
 * code 2; on older versions the import runs directly. Destroying the menu closes the shared
 * ProjectState.
 */
package eu.alvavan.easyscan.setup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import app.leak.calc.PrefUtils;
import app.core.ProjectState;
import app.ui.dialog.SupportDialog;
import c.a.a.g.units.UnitFormatter;
import c.a.a.g.units.UnitSystem;

import eu.alvavan.common.android.util.helper.CommonAndroidUtil;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.browse.BrowseDataActivity;
import eu.alvavan.easyscan.correlation.ESMeasurementActivity;
import eu.alvavan.easyscan.listening.ESListeningActivity;
import eu.alvavan.easyscan.settings.SettingsActivity;

public class MenuActivity extends Activity implements View.OnClickListener, SupportDialog.DismissListener {

    private void restoreMeasuringUnit() {
        String systemName = CommonAndroidUtil.getPreferenceValue(this, "selectedMeasuringUnit");
        // A missing or empty preference leaves the formatter's current system in place; a stored
        // name must match a UnitSystem constant exactly, because valueOf throws otherwise.
        if(systemName != null && systemName.length() > 0) {
            UnitFormatter.getInstance().setSystem(UnitSystem.valueOf(systemName));
        }
    }

    @Override
    public void onAction() {
        // The request code 2 used here must match the check in onActivityResult.
        if(Build.VERSION.SDK_INT >= 29) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, 2);
        } else {
            CommonAndroidUtil.importDB(this, PrefUtils.getDatabaseName(this), PrefUtils.getDatabaseVersion());
        }
    }

    public void initButtons() {
        Button buttonCorrelation = (Button) findViewById(R.id.menuButtonCorrelation);
        Button buttonListening = (Button) findViewById(R.id.menuButtonListening);
        Button buttonBrowseData = (Button) findViewById(R.id.menuButtonBrowseData);
        ImageButton buttonHelp = (ImageButton) findViewById(R.id.menuButtonHelp);
        ImageButton buttonSettings = (ImageButton) findViewById(R.id.menuButtonSettings);
        buttonCorrelation.setOnClickListener(this);
        buttonListening.setOnClickListener(this);
        buttonBrowseData.setOnClickListener(this);
        buttonHelp.setOnClickListener(this);
        buttonSettings.setOnClickListener(this);
    }

    /**
     * Starts the target without finishing the menu, so Back returns here.
     */
    public void navigateTo(Class o) {
        startActivity(new Intent(getApplicationContext(), o));
    }

    public void openListening() {
        Intent intent = new Intent(getApplicationContext(), ESListeningActivity.class);
        // Tells the listening screen, under the key previousActivity, which class opened it.
        intent.putExtra("previousActivity", getClass().getCanonicalName());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Cancelled picks and other request codes are ignored; only a successful result that
        // carries data reaches the import.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && resultData != null) {
            Uri selectedFile = resultData.getData();
            CommonAndroidUtil.importDB_Q(this, PrefUtils.getDatabaseName(this), PrefUtils.getDatabaseVersion(), selectedFile);
        }
    }

    @Override
    public void onClick(View v) {
        // Unknown view ids fall through with no action.
        switch (v.getId()) {
            case R.id.menuButtonSettings:
                this.navigateTo(SettingsActivity.class);
                break;
            case R.id.menuButtonListening:
                this.openListening();
                break;
            case R.id.menuButtonBrowseData:
                this.navigateTo(BrowseDataActivity.class);
                break;
            case R.id.menuButtonHelp:
                new SupportDialog(this, this).show();
                break;
            case R.id.menuButtonCorrelation:
                this.navigateTo(ESMeasurementActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the unit system is set before any view in the layout
        // exists.
        restoreMeasuringUnit();
        setContentView(R.layout.activity_menu);
        initButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the process-wide ProjectState when the menu goes away, because the splash
        // finishes itself after opening this screen.
        ProjectState.getInstance().close();
    }
}
