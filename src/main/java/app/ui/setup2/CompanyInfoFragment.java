/*
 * Setup step where the user enters a company name and, unless readOnly is set, a serial, then
 * hands both to the hosting activity once a SerialActivator accepts them. Initial values travel
 * through the arguments bundle built by newInstance, are read in onCreate and are copied into the
 * fields by initViews. The listener is cast from the activity in onAttach and cleared in onDetach.
 */
package app.ui.setup2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.fragments.BaseFragment;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;
import app.ui.validation.SerialActivator;

import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

/**
 * Setup step that collects the company name and, unless read-only, the galnezo serial. The
 * hosting activity must implement CompanyInfoListener.
 */
public class CompanyInfoFragment extends BaseFragment implements View.OnClickListener {
    private org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(CompanyInfoFragment.class);
    /**
     * Must be set through setReadOnly before the view is created, since initViews reads it once to
     * hide the serial field and the disclaimer; onClick also reads it to skip the serial check.
     */
    private boolean readOnly;
    public interface CompanyInfoListener {
        void onCompanyInfoSubmitted(String companyName, String galnezoSerial);
    }
    private boolean fieldsEnabled = true;

    private CompanyInfoListener listener;
    private EditText companyField;
    private EditText serialField;
    private SerialActivator validator;
    private String initialSerial;
    private String initialCompany;

    private void initViews(View rootView) {
        companyField = rootView.findViewById(ViewIds.COMPANY_FIELD);
        companyField.setEnabled(fieldsEnabled);
        companyField.setFocusable(fieldsEnabled);
        serialField = rootView.findViewById(ViewIds.SERIAL_FIELD);
        serialField.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        serialField.setFocusable(!readOnly);
        TextView disclaimer = rootView.findViewById(ViewIds.DISCLAIMER_TEXT);
        disclaimer.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        Button submitButton = rootView.findViewById(ViewIds.SUBMIT_BUTTON);
        submitButton.setOnClickListener(this);
        // A missing or empty initial value leaves the field as the layout inflated it.
        if (initialCompany != null && !initialCompany.isEmpty()) {
            companyField.setText(initialCompany);
        }
        if (initialSerial != null && !initialSerial.isEmpty())
            serialField.setText(initialSerial);
    }

    /**
     * Arguments are attached only when at least one value is non-null; with both null the fragment
     * has no arguments, and onCreate leaves both initial values null.
     */
    public static CompanyInfoFragment newInstance(String companyName, String galnezoSerial){
        CompanyInfoFragment fragment = new CompanyInfoFragment();
        Bundle args = new Bundle();
        if (companyName != null){
            args.putString("companyName", companyName);
            fragment.setArguments(args);
        }
        if (galnezoSerial != null){
            args.putString("galnezoSerial", galnezoSerial);
            fragment.setArguments(args);
        }
        return fragment;
    }



    public String getSerial(){
        String s =  serialField.getText().toString();
        logger.info("Serial no : " + s);
        return s;
    }
    public String getCompanyName(){
        String s = companyField.getText().toString();
        logger.info("Company name : " + s);
        return s;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (CompanyInfoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.SUBMIT_BUTTON) {
            String serial = null;
            String companyName = getCompanyName();
            if (!readOnly) {
                serial = getSerial();
                if (!validator.validateSerial(serial))
                    return;
            }
            if (validator.validateCompany(companyName))
                listener.onCompanyInfoSubmitted(companyName, serial);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onClick relies on this validator, so it depends on onCreate having run first.
        validator = new SerialActivator(getActivity(),null);
        if (getArguments() != null) {
            initialCompany = getArguments().getString("companyName");
            initialSerial = getArguments().getString("galnezoSerial");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The app-name message is skipped when no activity is attached.
        if (getActivity() != null) showMessage(CommonAndroidUtil.getAppName(getActivity()));
        View rootView = inflater.inflate(LayoutIds.FRAGMENT_COMPANY_INFO, container, false);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
