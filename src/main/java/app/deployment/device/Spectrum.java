/*
 * Spectrum with a sampling rate; data is written as double[] but read back as float[].
 */
package app.deployment.device;

import app.device.model.Identifiable;

public interface Spectrum extends Identifiable {

    float[] getSpectrumData();

    void setSpectrumData(double[] data);

    double getSamplingRate();

    void setSamplingRate(double rate);
}
