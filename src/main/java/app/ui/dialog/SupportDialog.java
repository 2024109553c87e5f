/*
 * Shows a title-less dialog of support buttons and routes each click through onClick to one
 * action. The actions are: send a log report, send or save the database, open the About dialog,
 * open a web page, or notify the caller through DismissListener. Every action dismisses this
 * dialog first and then works with getContext(), which still returns the dialog's context after
 * dismissal. The diagnostics button is made visible and gets its listener only when
 * MeasurementHelper.isSpecialCompany returns true.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import app.export.MeasurementHelper;
import app.leak.calc.PrefUtils;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

/**
 * Dialog offering the support actions: log report, database export, about and website.
 */
public class SupportDialog extends Dialog implements View.OnClickListener {
    /**
     * notifyListener calls this when the diagnostics button is clicked, and it is used without a
     * null check. It must therefore not be null whenever that button can be shown.
     */
    public DismissListener listener;

    public interface DismissListener {
        void onAction();
    }

    public SupportDialog(Context context, DismissListener listener) {
        super(context);
        this.listener = listener;
    }

    private void closeDialog() {
        dismiss();
    }

    private void showAbout() {
        closeDialog();
        // The About dialog is created with this dialog's context and is shown after this one has
        // been dismissed.
        AboutDialog dialog = new AboutDialog(getContext());
        dialog.show();
    }

    private void openWebsite() {
        closeDialog();
        Uri webUri = Uri.parse("http://www.vendor.example/connect/kontakt/");
        Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
        getContext().startActivity(intent);
    }

    private void notifyListener() {
        closeDialog();
        listener.onAction();
    }

    private void saveDatabase() {
        closeDialog();
        Context context = getContext();
        String databaseName = PrefUtils.getDatabaseName(context);
        String databaseVersion = PrefUtils.getDatabaseVersion();
        // The toast is shown only when saveDB returns true; otherwise this method shows nothing.
        // For a database named db at version 5, the text reads "db_5 saved to Downloads-->DB
        // directory successfully."
        if (CommonAndroidUtil.saveDB(context, databaseName, databaseVersion)) {
            StringBuilder s = new StringBuilder();
            s.append(databaseName);
            s.append("_");
            s.append(databaseVersion);
            s.append(" ");
            s.append("saved to Downloads-->DB directory successfully.");
            Toast.makeText(context, s.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendDatabase() {
        closeDialog();
        Context context = getContext();
        String dbName = PrefUtils.getDatabaseName(context);
        CommonAndroidUtil.sendDB(context, dbName);
    }

    private void sendLogReport() {
        closeDialog();
        Context context = getContext();
        CommonAndroidUtil.sendLogReport(context);
    }

    @Override
    public void onClick(View v) {
        // Ids that match no button fall through every branch and are ignored.
        int id = v.getId();
        if (id == ViewIds.SEND_LOG_BUTTON) {
            sendLogReport();
        } else if (id == ViewIds.SEND_DB_BUTTON) {
            sendDatabase();
        } else if (id == ViewIds.ABOUT_BUTTON) {
            showAbout();
        } else if (id == ViewIds.WEBSITE_BUTTON) {
            openWebsite();
        } else if (id == ViewIds.SAVE_DB_BUTTON) {
            saveDatabase();
        } else if (id == ViewIds.DIAGNOSTICS_BUTTON) {
            notifyListener();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null)
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(LayoutIds.SUPPORT_DIALOG);

        Button btnSendLog = (Button) findViewById(ViewIds.SEND_LOG_BUTTON);
        Button btnSendDB = (Button) findViewById(ViewIds.SEND_DB_BUTTON);
        Button btnAbout = (Button) findViewById(ViewIds.ABOUT_BUTTON);
        Button btnWebsite = (Button) findViewById(ViewIds.WEBSITE_BUTTON);
        Button btnDiagnostics = (Button) findViewById(ViewIds.DIAGNOSTICS_BUTTON);

        Button btnSaveDb = (Button) findViewById(ViewIds.SAVE_DB_BUTTON);
        btnSaveDb.setOnClickListener(this);

        btnWebsite.setOnClickListener(this);
        btnSendLog.setOnClickListener(this);
        btnSendDB.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        // Only when this check passes is the diagnostics button made visible and given a listener.
        // In every other case its clicks never reach onClick.
        if (MeasurementHelper.isSpecialCompany(getContext())) {
            btnDiagnostics.setVisibility(View.VISIBLE);
            btnDiagnostics.setOnClickListener(this);
        }
    }

}
