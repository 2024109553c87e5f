/*
 * Maps one device to a database table with ORMLite. Id, serial number, model type, version, device
 * state and device time are stored as columns, with the serial number under a unique index. The
 * communication and histogram accessors required by CommDevice are routed to CommHelper static
 * methods, which receive this object. Colour, timezone offset and last GPS time are not kept:
 * their getters return null and their setters do nothing.
 */
package eu.alvavan.common.android.model.db;

import androidx.annotation.Nullable;

import app.device.type.AlphaModel;
import app.device.type.Color2;
import app.device.type.DeviceState;
import app.deployment.device.radio.CommDevice;
import app.deployment.device.radio.CommHelper;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Alpha implements CommDevice<Date> {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Because of the unique index, the database rejects a second row with the same serial number.
     */
    @DatabaseField(canBeNull = false, unique = true, uniqueIndexName = "idx_logger_no")
    private int serialNo;
    @DatabaseField
    private AlphaModel type;
    @DatabaseField
    private int version;
    @DatabaseField
    private DeviceState deviceState;
    /**
     * Stored as a date string rather than as a number.
     */
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date deviceTime;

    /**
     * ORMLite uses the no-argument constructor when it builds objects from rows.
     */
    public Alpha() {

    }

    public Alpha(int serialNo) {
        setSerialNo(serialNo);
    }

    /**
     * Returns the generated id, which is 0 until the row has been inserted.
     */
    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    @Override
    public AlphaModel getType() {
        return type;
    }

    public void setType(AlphaModel type) {
        this.type = type;
    }

    @Override
    public Integer getVersion() {
        return version;
    }

    /**
     * The Integer is unboxed into an int field, so passing null throws NullPointerException.
     */
    public void setVersion(Integer version) {
        this.version = version;
    }

    public DeviceState getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(DeviceState deviceState) {
        this.deviceState = deviceState;
    }

    @Override public Date getDeviceTime() {
        return this.deviceTime;
    }

    @Override public void setDeviceTime(final Date deviceTime) {
        this.deviceTime = deviceTime;
    }

    /**
     * The last GPS time is accepted and discarded.
     */
    @Override public void setLastGpsTimeLocal(final Date date) {

    }

    @Nullable @Override public String getCommDeviceFixedTo() {
        return CommHelper.getCommTypeName(this);
    }

    @Override public void setCommDeviceFixedTo(@Nullable final String s) {
        CommHelper.setCommTypeName(this, s);
    }

    @Nullable @Override public String getCommDeviceResolvedTo() {
        return CommHelper.getTypeName(this);
    }

    @Override public void setCommDeviceResolvedTo(@Nullable final String s) {
        CommHelper.setTypeName(this, s);
    }

    @Nullable @Override public Integer getCommResolvedState() {
        return CommHelper.getCommResolvedState(this);
    }

    @Override public void setCommResolvedState(@Nullable final Integer mode) {
        CommHelper.setCommResolvedState(this, mode);
    }

    @Nullable @Override public Integer getCommType() {
        return CommHelper.getCommType(this);
    }

    @Override public void setCommType(@Nullable final Integer type) {
        CommHelper.setCommType(this, type);
    }

    @Nullable @Override public Integer getCommTypeFixed() {
        return CommHelper.getCommTypeFixed(this);
    }

    @Override public void setCommTypeFixed(@Nullable final Integer commTypeFixed) {
        CommHelper.setCommTypeFixed(this, commTypeFixed);
    }

    @Nullable @Override public Integer getCommTypeStored() {
        return CommHelper.getCommTypeStored(this);
    }

    @Override public void setCommTypeStored(@Nullable final Integer commTypeStored) {
        CommHelper.setCommTypeStored(this, commTypeStored);
    }

    /**
     * The histogram sample count is read and written through CommHelper's version accessors, the
     * interval through its operating-mode accessors and the start minute through its radio-state
     * accessors.
     */
    @Nullable @Override public Integer getHistogramNumberOfSamples() {
        return CommHelper.getVersion(this);
    }

    @Override public void setHistogramNumberOfSamples(@Nullable final Integer sampleCount) {
        CommHelper.setVersion(this, sampleCount);
    }

    @Nullable @Override public Integer getHistogramSampleInterval() {
        return CommHelper.getOperatingMode(this);
    }

    @Override public void setHistogramSampleInterval(@Nullable final Integer intervalInSeconds) {
        CommHelper.setOperatingMode(this, intervalInSeconds);
    }

    @Nullable @Override public Integer getHistogramStartMinuteOfDay() {
        return CommHelper.getRadioState(this);
    }

    @Override public void setHistogramStartMinuteOfDay(@Nullable final Integer startMinute) {
        CommHelper.setRadioState(this, startMinute);
    }

    /**
     * No colour is kept, so callers always get null.
     */
    @Override
    public Color2 getDeviceColor() {
        return null;
    }

    @Override public void setDeviceColor(final Color2 color2) {

    }

    @Override
    public Integer getTimezoneOffsetMinutes() {
        return null;
    }

    @Override public void setTimezoneOffsetMinutes(final Integer timezoneOffsetMinutes) {

    }

}
