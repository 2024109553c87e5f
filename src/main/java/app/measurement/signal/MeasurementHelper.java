/*
 * Static helpers over signal Measurement2 objects. Of these, toHistogramInts is the one that reads
 * its argument: it converts the measurement's byte histogram with ArrayConverter.bytesToInts.
 */
package app.measurement.signal;

import androidx.annotation.Nullable;

import app.convert.ArrayConverter;
import app.deployment.device.radio.CommDeployment;
import app.measurement.logger.ReadOperateRecord;
import melbetix.soundsignal.DeviceType;

public final class MeasurementHelper {

    public static void setReadDeployment(Measurement2<?, ?> measurement, ReadOperateRecord<?, ?> readDeployment) {}

    public static void setMeasStopTime(Measurement2<?, ?> measurement, Object measStopTime) {}
    
    public static void setHistMeasCount(Measurement2<?, ?> measurement, Integer histMeasCount) {}
    
    public static void setLabel(Measurement2<?, ?> measurement, String label) {}
    
    public static void setRssiValue(Measurement2<?, ?> measurement, Integer rssiValue) {}

    @Nullable
    public static Integer getRssi(Measurement2<?, ?> measurement) {
        return null;
    }

    public static int[] toHistogramInts(Measurement2<?, ?> measurement) {
        // getHistogramData is called directly, so a null measurement throws NullPointerException.
        // The length and values of the result come from ArrayConverter.bytesToInts.
        return ArrayConverter.bytesToInts(measurement.getHistogramData());
    }

    public static void setSoundSignal(Measurement2<?, ?> measurement, DeviceType histeresisType) {}

    public static void setDbMin(Measurement2<?, ?> measurement, double dbMin) {}

    public static void setBandwidth(Measurement2<?, ?> measurement, double bandwidth) {}

    public static void setAlphaDeployment(Measurement2<?, ?> measurement, CommDeployment<?> saveAlphaDeployment) {}

    public static void setNbiotLoggerMeasurement(Measurement2<?, ?> measurement, LoggerRecord<?> nbiotRecord) {
        // Every call throws UnsupportedOperationException, whatever the arguments.
        throw new UnsupportedOperationException();
    }

    @Nullable
    public static LoggerRecord<?> getNbiotLoggerMeasurement(Measurement2<?, ?> measurement) {
        return null;
    }
}
