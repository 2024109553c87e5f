/*
 * Adds repeater, test result, data rate, start and stop callbacks to the client callbacks.
 */
package app.galnezo;

public interface ConnectionListener extends ClientListener {

    void onRepeaterSelected(int number);

    void onTestResult(int code);

    void onDataRate(int kbPerSecond);

    void onStarted();

    void onStopped();
}
