/*
 * Wraps android.os.CountDownTimer: the caller sets a duration and a tick interval in seconds, then
 * starts it, and start, tick and finish events go to each registered TimerListener. Calls must go
 * setTimer, then start, because start only logs a warning unless setTimer has armed the timer.
 * Ticks arrive as "mm:ss" strings. A finished countdown clears the armed flag, so setTimer must be
 * called again before the next start.
 */
package app.ui.timer;

import android.os.CountDownTimer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Timer for counting down in minutes and seconds and notifying the listeners when finished.
 */
public class CountdownTimer {

    private CountDownTimer timer;
    private Logger log = LoggerFactory.getLogger(CountdownTimer.class);
    private boolean running;
    
    private long durationSeconds;
    private long intervalSeconds;
    
    /**
     * Before each notification the listeners are copied to an array under the list's lock. A
     * callback can therefore add or remove listeners without disturbing the loop in progress.
     */
    private final List<TimerListener> listeners = Collections.synchronizedList(new ArrayList<TimerListener>()); 
    private boolean armed = false;
    
    
    private void notifyFinished() {
        log.info("On Timer Finish");
        
        TimerListener[] listeners_arr = null;
        synchronized (listeners) {
            if (listeners.size() > 0) {
                listeners_arr = listeners.toArray(new TimerListener[listeners.size()]);
            }
        }
        if (listeners_arr == null) {
            return;
        }

        for (TimerListener l : listeners_arr) {
            log.debug("Active timer listener " + l.toString());
            l.onFinish();
        }

    }

    private void notifyTick(long millis) {
        TimerListener[] listeners_arr = null;
        synchronized (listeners) {
            if (listeners.size() > 0) {
                listeners_arr = listeners.toArray(new TimerListener[listeners.size()]);
            }
        }
        if (listeners_arr == null) {
            return;
        }

        for (TimerListener l : listeners_arr) {
            l.onTick(formatTime(millis));
        }
    }

    private void notifyStart(long time) {
        TimerListener[] listeners_arr = null;
        synchronized (listeners) {
            if (listeners.size() > 0) {
                listeners_arr = listeners.toArray(new TimerListener[listeners.size()]);
            }
        }
        if (listeners_arr == null) {
            return;
        }

        for (TimerListener l : listeners_arr) {
            // Each listener gets onStart with the full duration in milliseconds, then an immediate
            // tick showing that full time.
            l.onStart(time);
            l.onTick(formatTime(time));
        }
    }

    private String formatTime(long time) {
        // Minutes are not capped at 59. For example, 125000 ms gives 2 minutes and 125 - 120 = 5
        // seconds, shown as "02:05", while 3725000 ms gives "62:05".
        return String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(time),
                TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
    }

    
    private void startCountdown(long durationMillis, long intervalMillis) {
        // Any earlier countdown is cancelled, so only one timer drives the listeners.
        if (timer != null) {
            timer.cancel();
        }
        running = true;
        notifyStart(durationMillis);
        
        timer = new CountDownTimer(durationMillis, intervalMillis) {
            public void onTick(long millisUntilFinished) {
                notifyTick(millisUntilFinished);
            }
            public void onFinish() {
                // Stopping before notifying means that isRunning() is already false, and armed
                // already cleared, when the listeners' onFinish runs.
                stopCountdown();    
                notifyFinished();
            }
        }.start();
    }
    
    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            running = false;
            armed = false;
            timer = null;

            log.info("Timer shut down");
        }
    }

    public void addListener(TimerListener l) {
        synchronized (this.listeners) {
            // Null and already-registered listeners are ignored. The check and the add share one
            // lock, so they cannot interleave with another addListener.
            if (l != null && !this.listeners.contains(l)) {
                this.listeners.add(l);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void removeListener(TimerListener l) {
        this.listeners.remove(l);
    }

    public void setTimer(long durationSeconds, long intervalSeconds) {
        if (this.running) {
            stopCountdown();
        }

        this.durationSeconds = durationSeconds;
        this.intervalSeconds = intervalSeconds;
        this.armed = true;
    }

    public void start() {
        if (armed) {
            // Seconds become milliseconds here; for example, setTimer(30, 1) runs a 30000 ms
            // countdown that ticks every 1000 ms.
            startCountdown(durationSeconds * 1000, intervalSeconds * 1000);
        } else {
            log.warn("Timer not Armed, please set Timer");
        }

    }
}
