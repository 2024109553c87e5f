/*
 * Shows a title-less About dialog with the app name and version, a close button and an underlined
 * license link. onCreate sets the layout and then calls initViews, which routes both clickable
 * views to this dialog's onClick. The link opens a second dialog whose WebView loads a license
 * page from the assets.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import app.res.ids.ColorIds;
import app.res.ids.LayoutIds;
import app.res.ids.StyleIds;
import app.res.ids.ViewIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

/**
 * Class shows up a dialog that contains information about the app.
 */
class AboutDialog extends Dialog implements View.OnClickListener {
    
    private static Logger log = LoggerFactory.getLogger(AboutDialog.class);

    AboutDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Read only by initViews during onCreate, and set to null in onStop, so code that reads it
     * after the dialog stops gets null.
     */
    private Context context;

    private void initViews() {
        // The header is the name, two spaces, then the version; for example, an app called Name at
        // version 1.2 gives "Name  1.2".
        StringBuilder s = new StringBuilder();
        s.append(CommonAndroidUtil.getAppName(context));
        s.append("  ");
        s.append(CommonAndroidUtil.getAppVersion(context));
        ((TextView) findViewById(ViewIds.APP_NAME_VERSION))
            .setText(s.toString());
        ((Button) findViewById(ViewIds.CLOSE_BUTTON))
            .setOnClickListener(this);

        TextView tv_license = (TextView) findViewById(ViewIds.LICENSE_LINK);
        SpannableString content = new SpannableString("Open Source Licenses");
        // The span runs from 0 to the text length, so the whole label is underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(),
            0);
        tv_license.setText(content);
        tv_license.setTextColor(getContext().getResources().getColor(
            ColorIds.LINK_COLOR));
        tv_license.setOnClickListener(this);
    }

    /**
     * Reads the license XML and the XSL stylesheet from the assets folder and returns the HTML the
     * stylesheet produces from the XML.
     */
    private String loadLicenseHtml() {
        String licenseFilePath = "license/dependency-license.xml";
        String xmlLicense = CommonAndroidUtil.loadAssetsFile(getContext(), licenseFilePath);
        
        String xslFilePath = "license/license.xsl";
        String xmlToHtmlXslMapping = CommonAndroidUtil.loadAssetsFile(getContext(), xslFilePath);
        
        return CommonAndroidUtil.transformXmlToHtml(xmlToHtmlXslMapping, xmlLicense);
    }

    private void showLicenses(Context context) {
        // The view is inflated with no parent because AlertDialog.Builder.setView attaches it to
        // the alert's layout.
        WebView wv_license = (WebView) LayoutInflater.from(context)
            .inflate(LayoutIds.LICENSE_WEB_VIEW, null);
        loadLicenseHtml();
        String pathToLicense = "file:///android_asset/license/dependency-license.html";
        wv_license.loadUrl(pathToLicense);
        
        // The OK button has no listener, so pressing it only closes the alert.
        new AlertDialog.Builder(context, StyleIds.ALERT_DIALOG_THEME)
            .setTitle("Open Source Licenses").setView(wv_license)
            .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.CLOSE_BUTTON) {
            dismiss();
        } else if (v.getId() == ViewIds.LICENSE_LINK) {
            showLicenses(getContext());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        }
        setContentView(LayoutIds.ABOUT_DIALOG);
        // This runs after setContentView so that findViewById can find the views.
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        context = null;
    }
}
