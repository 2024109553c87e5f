/*
 * Lets the user pick a from/until date range and starts an upload for it. newInstance computes the
 * initial range and stores each date as year, month and day ints in the arguments bundle under a
 * key prefix. The date buttons open pickers that write back into that bundle, and updateDateLabels
 * redraws both labels from it. The OK button is disabled while until is before from; pressing OK
 * dismisses the dialog and runs UploadTask over the dates between the two ends. Warnings from the
 * task go to the listener when one is set.
 */
package eu.alvavan.common.android.ui.upload;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.axis.DateUtil;
import app.core.ProjectState;
import app.deployment.Deployment;
import app.deployment.Named;
import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;
import app.sync.dates.DateKeys;
import app.task.ui.UploadTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.ui.util.PrefsHelper;
import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateRangeDialog extends DialogFragment implements View.OnClickListener, UploadTask.UploadListener {

    /**
     * Prefixes for the bundle keys: the from date is stored as "fromYear", "fromMonth" and
     * "fromDay".
     */
    private static String FROM_KEY = "from";
    private static String UNTIL_KEY = "until";

    /**
     * Delegates upload results to consumers
     */
    public interface DateRangeListener {

        /**
         * Invoked with the list reported by the upload task
         */
        void onResult(List<String> warnings);
    }

    private Context context;
    /**
     * selectedId may be cleared to null by the revert checkbox; defaultId keeps the value it
     * started with, so unchecking can restore it.
     */
    private Integer targetId, selectedId, defaultId;
    private TextView fromText;
    private TextView untilText;
    private Button okButton;
    private DateRangeListener listener;

    private void disableOkButton(){
        okButton.setEnabled(false);
        okButton.setAlpha(.6f);
    }

    private void enableOkButton() {
        okButton.setEnabled(true);
        okButton.setAlpha(1f);
    }

    private Logger logger = LoggerFactory.getLogger(DateRangeDialog.class);

    /**
     * Returns null if any of the three ints is missing, which the -1 default marks. Callers then
     * skip labels, buttons or the upload. The month uses Calendar's zero-based numbering, where 0
     * is January.
     */
    private Calendar readDate(Bundle args, String prefix) {
        int year = args.getInt(prefix+"Year", -1);
        if (year < 0) {
            return null;
        }
        int month = args.getInt(prefix+"Month", -1);
        if (month < 0) {
            return null;
        }
        int day = args.getInt(prefix+"Day", -1);
        if (day < 0) {
            return null;
        }
        // getInstance starts from the current moment, and set replaces only year, month and day,
        // so the time of day is kept.
        Calendar h = Calendar.getInstance();
        h.set(year, month, day);
        return h;
    }

    /**
     * Starts from the deployment label filled with the project name. If an area exists for
     * selectedId, the named label with the area's name replaces it. A null deployment gives an
     * empty string.
     */
    private String buildLabel(Deployment p) {
        if (p != null) {
            String msg = String.format(getResources().getString(StringIds.STRING_DEPLOYMENT_LABEL), p.getName());
            if (selectedId != null) {
                Named n = ProjectState.getInstance().getDataStore().getAreaById(selectedId);
                if (n != null) {
                    msg = String.format(getResources().getString(StringIds.STRING_NAMED_DEPLOYMENT_LABEL), n.getName());
                }
            }
            return msg;
        }
        return "";
    }

    /**
     * Checking the box drops the area selection, so the label falls back to the deployment name;
     * unchecking restores the id given to newInstance.
     */
    private void onOptionChecked(TextView origin, Deployment deployment, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            selectedId = null;
        }
        else {
            selectedId = defaultId;
        }
        origin.setText(buildLabel(deployment));
    }

    private void savePipesPref(CompoundButton buttonView, boolean isChecked) {
        // Read back by startUpload to decide applyFilters, and by onCreateView to set the
        // checkbox.
        PrefsHelper.setBooleanPref(getActivity(), "upload.pipes.prefs", isChecked);
    }

    private void onDateSet(String key, DatePicker v, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        // Writing into the fragment's arguments, not a field, keeps the picked date when the
        // framework re-creates the dialog.
        putDate(getArguments(), key, c.getTime());
        updateDateLabels();
    }

    private void showDatePicker(String key, Calendar initialDate, View v){
        DatePickerDialog di = new DatePickerDialog(getActivity(),
                (view, year, month, dayOfMonth) -> onDateSet(key, view, year, month, dayOfMonth),
                initialDate.get(Calendar.YEAR), initialDate.get(Calendar.MONTH),
                initialDate.get(Calendar.DAY_OF_MONTH));
        di.show();
    }

    /**
     * Returns null after showing a toast when the project has no full date range, so callers must
     * check the result. Otherwise from is the day after the last upload, or the range start if
     * there was none. until is the range end, raised to from if it would be earlier. Example: if
     * the last upload was the range end itself, from becomes end plus one day, and until is
     * clamped to that same day.
     */
    public static DateRangeDialog newInstance(Context c, Integer targetId, Integer selectedId) {
        DateRangeDialog d = new DateRangeDialog();
        d.context = c;
        d.targetId = targetId;
        d.selectedId = selectedId;
        d.defaultId = selectedId;
        Date[] datesRange = ProjectState.getInstance().getProjectStore().findProjectDateRange(d.targetId);
        if (datesRange != null && datesRange[0] != null && datesRange[1] != null) {
            Date fromDate, untilDate;
            Date previouslyUploadedDate = (Date) ProjectState.getInstance().getSetting(DateKeys.lastUploadDate);
            if (previouslyUploadedDate != null) {
                // set from should be +1
                Calendar c0 = Calendar.getInstance();
                c0.setTime(previouslyUploadedDate);
                c0.add(Calendar.DATE, 1);
                fromDate = c0.getTime();
            } else {
                fromDate = datesRange[0];
            }
            untilDate = datesRange[1];
            if (untilDate.before(fromDate)) {
                untilDate = fromDate;
            }
            Bundle args = new Bundle();
            // These two values let onCreate restore the ids when the framework re-creates the
            // dialog without newInstance.
            args.putSerializable("targetId", targetId);
            args.putSerializable("selectedId", selectedId);
            d.putDate(args, FROM_KEY, fromDate);
            d.putDate(args, UNTIL_KEY, untilDate);
            d.setArguments(args);
            return d;
        }
        Toast.makeText(c, StringIds.STRING_NO_DATES_AVAILABLE, Toast.LENGTH_SHORT).show();
        return null;
    }

    private void putDate(Bundle args, String key, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        args.putInt(key+"Year", c.get(Calendar.YEAR));
        args.putInt(key+"Month", c.get(Calendar.MONTH));
        args.putInt(key+"Day", c.get(Calendar.DAY_OF_MONTH));
    }

    private void bindDateButton(View rv, String key, int ibId) {
        Calendar dateY = readDate(getArguments(), key);
        if (dateY != null) {
            ImageButton fromDate = (ImageButton) rv.findViewById(ibId);
            // The date is read again on each click, so the picker opens at the latest choice
            // rather than the initial one.
            fromDate.setOnClickListener(v -> showDatePicker(key, readDate(getArguments(), key), v));
        }
    }

    private void updateDateLabels() {
        // Enabling first lifts an earlier disable once the range is valid again. Equal dates count
        // as valid, because before is false for them.
        enableOkButton();

        DateFormat formatter = SimpleDateFormat.getDateInstance();
        Calendar start = readDate(getArguments(), FROM_KEY);
        Calendar end = readDate(getArguments(), UNTIL_KEY);
        if (start != null && end != null) {
            String fromResLabel = getResources().getString(StringIds.STRING_FROM_LABEL);
            fromText.setText(
                fromResLabel + ": " + formatter.format(start.getTime())
            );
            String untilResLabel = getResources().getString(StringIds.STRING_UNTIL_LABEL);
            untilText.setText(
                untilResLabel + ": " + formatter.format(end.getTime())
            );

            if (end.before(start)) {
                // until before from, need to warn..
                Toast.makeText(context, "Until date should always be after from date", Toast.LENGTH_LONG).show();
                disableOkButton();
            }
        }
    }

    private void startUpload() {
        if (!CommonAndroidUtil.hasInternetConnection(getActivity())) {
            logger.info("no internet connection");
            Toast.makeText(context, StringIds.STRING_NO_INTERNET, Toast.LENGTH_LONG).show();
            return;
        }
        Calendar fromDate = readDate(getArguments(), FROM_KEY);
        Calendar untilDate = readDate(getArguments(), UNTIL_KEY);
        if (fromDate != null && untilDate != null) {
            // Each Date in the list is passed to the task as one of the execute arguments.
            List<Date> dates = DateUtil.getDatesBetween(fromDate.getTime(), untilDate.getTime());
            boolean applyFilters = PrefsHelper.getBooleanPref(getActivity(), "upload.pipes.prefs");
            UploadTask task = new UploadTask(getActivity(), targetId, selectedId, applyFilters);
            task.setListener(this);
            task.execute(dates.toArray(new Date[]{}));
        }
    }

    @Override
    public void onWarnings(List<String> warnings) {
        // The listener is consulted only when it is non-null, so results are dropped without one.
        if (listener != null) {
            listener.onResult(warnings);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is handled; the dialog is dismissed before the upload starts.
        if (v.getId() == ViewIds.VIEW_ID_OK_BUTTON){
            // start task with params..
            getDialog().dismiss();
            startUpload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.LAYOUT_DATE_RANGE, container, false);
        // Must run before the dialog's content is shown, since window features cannot be requested
        // later.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        Deployment deployment = ProjectState.getInstance().getProjectStore().findProject(targetId);

        TextView selectedLabel = (TextView) v.findViewById(ViewIds.VIEW_ID_SELECTED_LABEL);
        selectedLabel.setText(buildLabel(deployment));

        CheckBox revertDefault = (CheckBox) v.findViewById(ViewIds.VIEW_ID_REVERT_DEFAULT);
        revertDefault.setOnCheckedChangeListener((buttonView, isChecked) -> onOptionChecked(selectedLabel, deployment, buttonView, isChecked));
        CheckBox pipesPrefs = (CheckBox) v.findViewById(ViewIds.VIEW_ID_PIPES_PREFS);
        pipesPrefs.setOnCheckedChangeListener((buttonView, isChecked) -> savePipesPref(buttonView, isChecked));
        // The listener is attached before setChecked, so a state change made here is written back
        // to the same preference.
        pipesPrefs.setChecked(PrefsHelper.getBooleanPrefOrDefault(
                getActivity(), "upload.pipes.prefs", true
        ));

        fromText = (TextView) v.findViewById(ViewIds.VIEW_ID_FROM_TEXT);
        untilText = (TextView) v.findViewById(ViewIds.VIEW_ID_UNTIL_TEXT);
        // set buttons..
        bindDateButton(v, FROM_KEY, ViewIds.VIEW_ID_FROM_DATE_BUTTON);
        bindDateButton(v, UNTIL_KEY, ViewIds.VIEW_ID_UNTIL_DATE_BUTTON);
        // ok click..
        okButton = (Button) v.findViewById(ViewIds.VIEW_ID_OK_BUTTON);
        // updateDateLabels runs after this assignment, because it enables or disables okButton.
        okButton.setOnClickListener(this);
        // first time label.
        updateDateLabels();
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is null only when the framework built this instance without newInstance.
        // defaultId takes the id stored in the arguments, which the checkbox never changes, so it
        // matches the original.
        if (context == null) {
            // Re-created by the framework: restore what newInstance set on the original instance.
            context = getActivity();
            targetId = (Integer) getArguments().getSerializable("targetId");
            selectedId = (Integer) getArguments().getSerializable("selectedId");
            defaultId = selectedId;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Drops the reference so the Context is not held after the dialog is destroyed.
        context = null;
    }


    @Override
    public void onOk() {

    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onResume(){
        super.onResume();
        // Refreshes the labels and the OK state each time the dialog returns to the foreground.
        updateDateLabels();
    }
}
