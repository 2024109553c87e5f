/*
 * Communication device with model, version and device time, plus comm-type settings kept in fixed,
 * stored and resolved variants, and histogram sampling settings.
 */
package app.deployment.device.radio;

import androidx.annotation.Nullable;

import app.deployment.device.Device;
import app.device.type.AlphaModel;

public interface CommDevice<DT> extends Device<DT> {
    /**
     * Comm type comes in fixed, stored, resolved-state and current forms, each a nullable Integer
     * with its own getter and setter, so null must be handled on read.
     */
    @Nullable
    Integer getCommTypeFixed();
    @Nullable
    Integer getCommTypeStored();

    @Nullable
    Integer getCommResolvedState();
    @Nullable
    Integer getCommType();

    Integer getVersion();
    AlphaModel getType();

    void setDeviceTime(DT deviceTime);

    void setLastGpsTimeLocal(DT date);

    @Nullable
    String getCommDeviceFixedTo();

    void setCommDeviceFixedTo(@Nullable String s);

    @Nullable
    String getCommDeviceResolvedTo();

    void setCommDeviceResolvedTo(@Nullable String s);

    void setCommResolvedState(@Nullable Integer mode);

    void setCommType(@Nullable Integer type);

    void setCommTypeFixed(@Nullable Integer commTypeFixed);

    void setCommTypeStored(@Nullable Integer commTypeStored);

    /**
     * Histogram settings are the sample count, the interval in seconds and the start as minute of
     * day; all are nullable.
     */
    @Nullable
    Integer getHistogramNumberOfSamples();

    void setHistogramNumberOfSamples(@Nullable Integer sampleCount);

    @Nullable
    Integer getHistogramSampleInterval();

    void setHistogramSampleInterval(@Nullable Integer intervalInSeconds);

    @Nullable
    Integer getHistogramStartMinuteOfDay();

    void setHistogramStartMinuteOfDay(@Nullable Integer startMinute);

    Integer getTimezoneOffsetMinutes();

    void setTimezoneOffsetMinutes(Integer timezoneOffsetMinutes);
}
