/*
 * Decides whether a listening measurement may start for a sensor by keeping a rolling record of
 * past start times, and passes the listening client's callbacks on to one registered listener.
 * Each start request goes through allowStart. It loads the stored history when the sensor id
 * changes, counts the starts in the last hour and in the last six minutes, prunes old entries and
 * records the new start before the client is configured. Each sensor's history is kept in default
 * shared preferences as a semicolon-terminated list of epoch milliseconds. setListener must be
 * called before the client delivers callbacks, because most of them are passed straight to the
 * listener.
 */
package eu.alvavan.common.android.ui.listening.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.galnezo.CommUtils;
import app.galnezo.ConnectionListener;
import app.galnezo.ListeningClient;
import app.galnezo.ResultCode;

import app.dravevo.LinkEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.ui.listening.FilterType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles start/stop of listening measurements.
 * Takes restrictions on number of listening measurements in particular time period into account.
 */
public class DutyCycleController implements ConnectionListener {

    private Context context;

    private Logger logger = LoggerFactory.getLogger(DutyCycleController.class);
    /**
     * Start times in epoch milliseconds for currentSensorId, in the order allowStart appended
     * them; pruning from the head relies on the oldest coming first.
     */
    private LinkedList<Long> startTimes = new LinkedList<>();
    private ListeningClient service;
    private ConnectionListener listener;
    /**
     * Zero means no history is loaded yet, and allowStart never saves a history under it.
     */
    private int currentSensorId = 0;
    private List<Integer> recentIds = new ArrayList<>();

    public DutyCycleController(Context context) {
        this.context = context;
        service = new ListeningClient(context, this);
    }


    /**
     * Each time is written followed by ';' under a key suffixed with the current sensor id, so
     * three starts give "t1;t2;t3;".
     */
    public void saveStartTimes() {
        String times = "";
        for (Long t : startTimes) {
            times += t.toString() + ";";
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefs.edit().putString("listening.start.times_" + currentSensorId, times).apply();
    }

    @Override
    public void onDataRate(int bps) {
        listener.onDataRate(bps);
    }

    @Override
    public void onMeasurement(int signalStrength, double threshold) {
        listener.onMeasurement(signalStrength, threshold);
    }

    @Override
    public void onResult(ResultCode result, LinkEvent event) {
        listener.onResult(result, event);
    }

    @Override
    public void onRepeaterSelected(int repeaterAddress) {
        listener.onRepeaterSelected(repeaterAddress);
    }

    @Override
    public void onSignalLevel(int signalLevel) {
        // Signal levels go through CommUtils with this controller passed along, not straight to
        // the listener.
        CommUtils.notifyStatus(this, signalLevel);
    }

    @Override
    public void onStarted() {
        listener.onStarted();
    }

    @Override
    public void onStatusText(String text) {
    }

    @Override
    public void onStopped() {
        listener.onStopped();
    }

    @Override
    public void onTestResult(int success) {
        listener.onTestResult(success);
    }

    /**
     * Empty pieces from the trailing ';' or a missing key are skipped, and an unparsable piece is
     * logged and dropped without losing the rest.
     */
    private void loadStartTimes(int sensorId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        String times = prefs.getString("listening.start.times_" + sensorId, "");
        String[] parts = times.split(";");
        startTimes.clear();
        for (String text : parts) {
            if (text.length() > 0) {
                try {
                    long t = Long.parseLong(text);
                    startTimes.add(t);
                } catch (NumberFormatException e) {
                    logger.error(e.getMessage());
                }
            }
        }
        currentSensorId = sensorId;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Checks whether a new listening measurement can be started. The checked restrictions are:
     * - max. 72 measurements per hour
     * - max. 30 measurements per 6 minutes
     *
     * @return <code>true</code> if measurement can be started, otherwise <code>false</code>
     */
    private boolean allowStart(int sensorId) {
        // On a sensor switch the previous history is saved first so its limits persist; nothing is
        // saved while that history is empty or no sensor is loaded.
        if (sensorId != currentSensorId) {
            if (startTimes.size() > 0 && currentSensorId > 0) {
                saveStartTimes();
            }
            loadStartTimes(sensorId);
        }

        Calendar hourAgo = GregorianCalendar.getInstance();
        hourAgo.add(GregorianCalendar.HOUR, -1);
        long hourAgoMillis = hourAgo.getTimeInMillis();
        Calendar sixMin = GregorianCalendar.getInstance();
        sixMin.add(GregorianCalendar.MINUTE, -6);
        long sixMinutesAgoMillis = sixMin.getTimeInMillis();
        Date now = new Date();
        int hourCount = 0;
        int sixCount = 0;
        // Times later than now are not counted, and every start inside the six-minute window also
        // counts toward the hour.
        for (Long t : startTimes) {
            if (t > now.getTime()) {
                continue;
            }
            if (t >= hourAgoMillis) {
                hourCount++;
            }
            if (t >= sixMinutesAgoMillis) {
                sixCount++;
            }
        }

        // Entries older than an hour can no longer affect either limit, so they are removed from
        // the front up to the first newer one.
        Long t = startTimes.peekFirst();
        while (t != null && t < hourAgoMillis) {
            startTimes.pop();
            t = startTimes.peekFirst();
        }

        // Example: 29 starts within six minutes still allow one more, which is recorded; the next
        // request sees 30 and is refused without being recorded.
        boolean allow = (hourCount < 72) && (sixCount < 30);
        if (allow) {
            startTimes.add(now.getTime());
        }

        return allow;
    }

    /**
     * Once allowed, the start counts even if the client or the filter type is missing, and true is
     * then returned without configuring anything.
     */
    public boolean startMeasurement(int sensorId, FilterType filterType) {
        if (allowStart(sensorId)) {
            if (service != null && filterType != null) {
                service.configure(sensorId, filterType.getCutoff(), filterType.getDuration(), true);
            }
            return true;
        } else {
            logger.warn("duty cycle limit reached");
            return false;
        }
    }

    public void ensureStarted() {
        if (!service.isConnected()) {
            service.startListening();
        }
    }

    public ListeningClient getService() {
        return service;
    }

    public void stopListening() {
        if (service != null) {
            service.stopListening();
        }
    }

    public void releaseService() {
        if (service != null) {
            service.unbind();
        }
    }

}
