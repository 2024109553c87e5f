/*
 * Callbacks through which a client reports result codes, signal level, status text and
 * measurements.
 */
package app.galnezo;

import app.dravevo.LinkEvent;

interface ClientListener {
    void onResult(ResultCode resultCode, LinkEvent event);

    void onSignalLevel(int level);

    void onStatusText(String statusLabel);

    void onMeasurement(int current, double score);

}
