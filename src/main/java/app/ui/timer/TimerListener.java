/*
 * Callbacks that CountdownTimer sends to each registered listener.
 */
package app.ui.timer;

/**
 * Countdown timer listener.
 */
public interface TimerListener {
    void onTick(String time);
    void onStart(long millis);
    void onFinish();
}
