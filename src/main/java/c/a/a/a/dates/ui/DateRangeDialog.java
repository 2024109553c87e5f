/*
 * A dialog that lets the user pick a from/until date range for an entity, and optionally one of
 * its sub-areas, then starts a ShareTask over every day in that range. Both dates live in the
 * arguments Bundle as Year, Month and Day ints under the "from" and "until" prefixes. That Bundle
 * is the state shared by newInstance, the date pickers, updateLabels and fetchRange, and it
 * survives re-creation. newInstance computes the default range, onCreate restores the fields when
 * the framework re-creates the dialog, and onCreateView wires the views and the checkbox that
 * widens the range to the whole entity.
 */
package c.a.a.a.dates.ui;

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

import app.share.ShareTask;
import app.sync.dates.DateKeys;
import app.core.ProjectState;
import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;
import app.deployment.Deployment;
import app.deployment.Named;
import app.axis.DateUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateRangeDialog extends DialogFragment {
  protected Logger logger = LoggerFactory.getLogger(DateRangeDialog.class);
  private Context context;
  private TextView fromLabel, untilLabel;
  private Button applyButton;
  private static String KEY_FROM = "from";
  private static String KEY_UNTIL = "until";
  /**
   * originalSubId keeps the caller's sub-area so that unchecking the unlimited box can restore it.
   */
  private Integer subId, originalSubId, entityId;

  public static DateRangeDialog newInstance(Context context, Integer entityId, Integer subId) {
    DateRangeDialog dialog = new DateRangeDialog();

    dialog.context = context;

    dialog.entityId = entityId;
    dialog.subId = subId;
    dialog.originalSubId = subId;

    ProjectState state = ProjectState.getInstance();

    Date now = new Date();
    Date start;
    // With a stored last share on day D, the range starts on D+1, capped at now when D+1 lies in
    // the future. With no stored share date, both the start and the until date are set from the
    // last project or area bound. If there is no bound, the range is today.
    Date lastExport = (Date) state.getSetting(DateKeys.lastShareDate);
    if (lastExport != null) {
      Calendar next = Calendar.getInstance();
      next.setTime(lastExport);
      next.add(Calendar.DATE, 1);

      Date lastExportNext = next.getTime();
      start = lastExportNext.after(now) ? now : lastExportNext;
    } else {
      Date bounds[] =  dialog.subId != null
          ? state.getProjectStore().findAreaDateRange(subId)
          : state.getProjectStore().findProjectDateRange(entityId);

      if (bounds != null && bounds.length == 2) {
        now = bounds[1];
        start = bounds[1];
      } else {
        start = new Date();
      }
    }

    Date end = now;
    // Raising the end to the start keeps the default range from being inverted.
    if (end.before(start)) {
      end = start;
    }

    Bundle args = new Bundle();
    args.putSerializable("entityId", entityId);
    args.putSerializable("subId", subId);

    dialog.putDate(args, KEY_FROM, start);
    dialog.putDate(args, KEY_UNTIL, end);

    dialog.setArguments(args);

    return dialog;
  }

  /**
   * Any missing part, read as -1, yields null. Month is Calendar's zero-based month, and the time
   * of day is whatever getInstance held.
   */
  private Calendar readDate(Bundle args, String prefix) {
    int year = args.getInt(prefix + "Year",-1);
    if (year < 0) return null;
    int month = args.getInt(prefix + "Month",-1);
    if (month < 0) return null;
    int day = args.getInt(prefix + "Day",-1);
    if (day < 0) return null;

    Calendar date = Calendar.getInstance();
    date.set(year, month, day);

    return date;
  }

  private String buildLabel() {
    String label = "";
    Deployment<Date> deployment = ProjectState.getInstance().getProjectStore().findProject(entityId);
    if (deployment != null) {
      label = String.format(getResources().getString(StringIds.deployment_label_format), deployment.getName());
      if (subId != null) {
        Named sub = ProjectState.getInstance().getDataStore().findAreaByProjectAndId(entityId, subId);
        if (sub != null) {
          label = String.format(getResources().getString(StringIds.sub_label_format), sub.getName());
        }
      }
    }
    return label;
  }

  /**
   * Writes keys such as "fromYear", "fromMonth" and "fromDay", the form readDate reads back.
   */
  private void putDate(Bundle args, String prefix, Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    args.putInt(prefix + "Year", cal.get(Calendar.YEAR));
    args.putInt(prefix + "Month", cal.get(Calendar.MONTH));
    args.putInt(prefix + "Day", cal.get(Calendar.DAY_OF_MONTH));
  }

  private void bindDateButton(View v, String key, int buttonResId) {
    Bundle args = getArguments();
    Calendar date = readDate(args, key);
    // The button is wired only when the date exists. A click re-reads the Bundle, so the picker
    // opens on the latest chosen date rather than the one present at binding time.
    if (date != null) {
      ImageButton b = (ImageButton) v.findViewById(buttonResId);
      b.setOnClickListener(t -> {
        showDatePicker(key, readDate(getArguments(), key), t);
      });
    }
  }

  private void fetchRange() {
    Bundle args = getArguments();
    Calendar from = readDate(args, KEY_FROM);
    Calendar until = readDate(args, KEY_UNTIL);
    if (from != null && until != null) {
      // One Date per day between the two bounds is passed to the ShareTask as its execute
      // arguments.
      List<Date> dates = DateUtil.getDatesBetween(from.getTime(), until.getTime());

      ShareTask task = new ShareTask(getActivity(), entityId, subId);
      task.execute(dates.toArray(new Date[0]));
    }
  }

  private void updateLabels() {
    // Apply is re-enabled first and disabled again only when until precedes from, so correcting
    // either date restores it.
    applyButton.setEnabled(true);
    DateFormat format = SimpleDateFormat.getDateInstance();
    Bundle args = getArguments();
    Calendar from = readDate(args, KEY_FROM);
    Calendar until = readDate(args, KEY_UNTIL);

    if (from != null && until != null) {
      String text = getResources().getString(StringIds.from_label);
      text += ": " + format.format(from.getTime());
      fromLabel.setText(text);

      text = getResources().getString(StringIds.until_label);
      text += ": " + format.format(until.getTime());
      untilLabel.setText(text);

      if (until.before(from)) {
        Toast.makeText(context, StringIds.until_before_from, Toast.LENGTH_LONG).show();
        applyButton.setEnabled(false);
      }
    }
  }

  private void showDatePicker(String key, Calendar date, View view) {
    DatePickerDialog dialog = new DatePickerDialog(getActivity(), (v, y, m, d) -> {
      onDateSet(key, v, y,m, d);
    }, date.get(Calendar.YEAR),date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    dialog.show();
  }

  private void onDateSet(String prefix, DatePicker datePicker, int year, int month, int day) {
    Bundle args = getArguments();
    // This Date constructor takes years since 1900 and a zero-based month, which matches the month
    // DatePicker reports.
    Date date = new Date(year - 1900, month, day);
    putDate(args, prefix, date);
    updateLabels();
  }

  private void onApplyClicked(View v) {
    getDialog().dismiss();
    fetchRange();
  }

  private void onUnlimitedChanged(TextView safeLabel, CompoundButton checkBox, boolean b) {
    // Checked clears subId, so the label and the share cover the whole entity; unchecked restores
    // the original sub-area.
    subId = b ? null : originalSubId;
    safeLabel.setText(buildLabel());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // context is null only when the framework re-created the dialog without newInstance, so the
    // fields are rebuilt from the arguments.
    if (context == null) {
      // Re-created by the framework: restore what newInstance set on the original instance.
      context = getActivity();
      entityId = (Integer) getArguments().getSerializable("entityId");
      subId = (Integer) getArguments().getSerializable("subId");
      originalSubId = subId;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(LayoutIds.date_range_dialog, container, false);
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

    Window window = getDialog().getWindow();
    if (window != null) {
      window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    TextView safeLabel = (TextView) v.findViewById(ViewIds.safeLabel);
    safeLabel.setText(buildLabel());

    CheckBox checkBox = (CheckBox) v.findViewById(ViewIds.unlimitedCheckBox);
    checkBox.setOnCheckedChangeListener((cb, b) -> {
      onUnlimitedChanged(safeLabel, cb, b);
    });

    fromLabel = (TextView) v.findViewById(ViewIds.fromLabel);
    untilLabel = (TextView) v.findViewById(ViewIds.untilLabel);

    bindDateButton(v, KEY_FROM, ViewIds.fromButton);
    bindDateButton(v, KEY_UNTIL, ViewIds.untilButton);

    applyButton = (Button) v.findViewById(ViewIds.applyButton);
    applyButton.setOnClickListener(b -> {
      onApplyClicked(b);
    });
    // Fills both labels from the initial arguments and sets the apply button's starting state.
    updateLabels();

    return v;
  }
}
