/*
 * Identifiable object that exposes its histogram as an int array.
 */
package app.measurement.signal;

import app.device.model.Identifiable;

public interface HistogramSource extends Identifiable {

    int[] getHistogramData();
}
