/*
 * Persists one logger measurement: start, stop and read times, the day it falls on, sampling time,
 * decibel and temperature extremes, battery, amplitude, leak score and value, GPS data and a
 * required link to its logger deployment. It implements Measurement2 with Date as both time types;
 * Object-typed setters cast to Date and forward to the typed overloads. Histogram bytes and the
 * sound signal live in separate tables reached through ORMLite foreign collections, of which only
 * the first row is read. Several accessors, such as RSSI, the NB-IoT record and the transfer
 * setters, delegate to MeasurementHelper rather than to fields here.
 */
package eu.alvavan.common.android.model.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.axis.DateUtil;
import app.deployment.device.DeviceDeployment;
import app.measurement.logger.ReadOperateRecord;
import app.measurement.signal.LoggerRecord;
import app.measurement.signal.Measurement2;
import app.measurement.signal.MeasurementHelper;
import app.deployment.device.radio.CommDeployment;
import melbetix.soundsignal.DeviceType;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Measurement implements Measurement2<Date, Date> {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Kept equal to the start of the day of measStartTime by setMeasStartTime(Date) and indexed
     * for lookups by day; no setter writes it directly.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING, format = "yyy-MM-dd", indexName = "idx_meas_date")
    private Date measDate;
    @DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING, indexName = "idx_meas_start_time")
    private Date measStartTime;
    @DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
    private Date measStopTime;
    @DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
    private Date readTime;
    @DatabaseField(canBeNull = false)
    private int samplingTime;
    @DatabaseField
    private double dbMin;
    @DatabaseField
    private double dbMax;
    @DatabaseField
    private double tempMin;
    @DatabaseField
    private double tempMax;
    @DatabaseField
    private int sensitivity;
    @DatabaseField
    private double battVoltage;
    @DatabaseField
    private double ampLevel;
    /**
     * Boxed Double, unlike the other readings, so the column can hold null.
     */
    @DatabaseField
    private Double leakScore;
    @DatabaseField
    private int gpsQuality;
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;
    @DatabaseField
    private int leakValue;
    /**
     * Required; deleting the logger deployment deletes its measurements, and the deployment is
     * loaded together with this row.
     */
    @DatabaseField(canBeNull = false, columnDefinition = "integer references loggerdeployment(id) on delete cascade", foreign = true, foreignAutoRefresh = true)
    private LoggerDeployment loggerDeployment;
    /**
     * Rows in the MeasurementHistogram and SoundSignal tables that point back to this measurement;
     * getHistogram and getSoundSignal read only the first of each.
     */
    @ForeignCollectionField
    private ForeignCollection<MeasurementHistogram> histogram;
    @ForeignCollectionField
    private ForeignCollection<SoundSignal> soundSignal;

    /**
     * ORMLite uses this constructor for the rows it reads; the start, stop and read times and the
     * deployment are required columns and must be set before saving.
     */
    public Measurement() {

    }

    @Override
    public LoggerDeployment getDeployment() {
        return loggerDeployment;
    }

    @Override
    public Integer getDeploymentId() {
        // Null when no deployment is attached, otherwise the deployment's generated id.
        return loggerDeployment != null ? loggerDeployment.getId() : null;
    }

    @Override
    public Date getMeasStartTime() {
        return measStartTime;
    }

    @Override
    public Date getMeasStopTime() {
        return measStopTime;
    }

    public Date getReadTime() {
        return readTime;
    }

    @Override
    public Double getBattVoltage() {
        // The Double getters box primitive columns, so they never return null; the matching
        // setters unbox and throw NullPointerException on null.
        return battVoltage;
    }

    public Double getDbMax() {
        return dbMax;
    }

    @Override
    public Double getDbMin() {
        return dbMin;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public Date getMeasDate() {
        return measDate;
    }

    @Override
    public int getSamplingTime() {
        return samplingTime;
    }

    @Override
    public Double getTempMax() {
        return tempMax;
    }

    @Override
    public Double getTempMin() {
        return tempMin;
    }

    public void setAmpLevel(Double ampLevel) {
        this.ampLevel = ampLevel;
    }

    public void setBattVoltage(Double battVoltage) {
        this.battVoltage = battVoltage;
    }

    public void setDbMax(Double dbMax) {
        this.dbMax = dbMax;
    }

    public void setDbMin(Double dbMin) {
        this.dbMin = dbMin;
    }

    /**
     * Accepts any device deployment but casts to LoggerDeployment, so other kinds throw
     * ClassCastException.
     */
    public void setDeployment(@NonNull DeviceDeployment<?, ?> deployment) {
        this.loggerDeployment = (LoggerDeployment) deployment;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void setLeakScore(Double leakScore) {
        this.leakScore=leakScore;
    }

    /**
     * Widens the float into dbMin, so getDbMin returns the same value; null throws
     * NullPointerException.
     */
    public void setLowestDecibel(Float lowestDecibel) {
        this.dbMin = lowestDecibel;
    }

    /**
     * Java chooses the Date overload for the forward, so measDate is updated too.
     */
    public void setMeasStartTime(@NonNull Object measStartTime) {
        this.setMeasStartTime((Date) measStartTime);
    }

    public void setMeasStopTime(Object measStopTime) {
        this.setMeasStopTime((Date) measStopTime);
    }

    public void setReadTime(Object readTime) {
        this.setReadTime((Date) readTime);
    }

    public void setSamplingTime(int samplingTime) {
        this.samplingTime = samplingTime;
    }

    public void setTempMax(Double tempMax) {
        this.tempMax = tempMax;
    }

    public void setTempMin(Double tempMin) {
        this.tempMin = tempMin;
    }

    @Override
    public SoundSignal getSoundSignal() {
        // Opens a cursor over the related rows and closes it in finally, even when returning the
        // first row from inside the try; returns null when there are none.
        CloseableIterator iterator = soundSignal.closeableIterator();
        try {
            if (iterator.hasNext()) {
                SoundSignal soundSignal = (SoundSignal) iterator.next();
                return soundSignal;
            }
        } finally {
            iterator.closeQuietly();
        }
        return null;
    }

    @Override
    public Double getAmpLevel() {
        return ampLevel;
    }

    @Override
    public Double getLeakScore() {
        return leakScore;
    }

    @Override
    public Double getBandwidth() {
        return null;
    }

    @Override
    @Nullable
    public Integer getHistMeasCount() {
        return null;
    }

    public void setMeasStartTime(@NonNull Date measStartTime) {
        this.measStartTime = measStartTime;
        // Updating the day here keeps measDate in step; writing measStartTime any other way would
        // leave the indexed day column stale.
        this.measDate = DateUtil.startOfDay(measStartTime);
    }

    public void setMeasStopTime(Date measStopTime) {
        this.measStopTime = measStopTime;
    }

    public void setReadTime(Date readTime) {
        this.readTime = readTime;
    }

    public MeasurementHistogram getHistogram() {
        CloseableIterator iterator = histogram.closeableIterator();
        try {
            if (iterator.hasNext()) {
                MeasurementHistogram histogram = (MeasurementHistogram) iterator.next();
                return histogram;
            }
        } finally {
            iterator.closeQuietly();
        }
        return null;
    }

    @Override
    public byte[] getHistogramData() {
        MeasurementHistogram histogram = this.getHistogram();
        // Raw stored bytes of the first histogram, or null when the measurement has none.
        return histogram != null ? histogram.getRawData() : null;
    }

    @Override
    public int[] getHistogramAsIntArray() {
        // Not read from a column; MeasurementHelper builds the array from this measurement.
        return MeasurementHelper.toHistogramInts(this);
    }

    @Override
    public int getLeakValue() {
        return leakValue;
    }

    public void setLeakValue(int leakValue) {
        this.leakValue = leakValue;
    }

    public Integer getGpsQuality() {
        return gpsQuality;
    }

    public void setGpsQuality(Integer gpsQuality) {
        this.gpsQuality = gpsQuality;
    }

    public Float getPeakDecibel() {
        return null;
    }

    public void setPeakDecibel(Float value) {

    }

    @Override
    @Nullable
    public Integer getRssi() {
        // No RSSI column exists here; the value comes from MeasurementHelper.
        return MeasurementHelper.getRssi(this);
    }

    public void setRssi(Integer value) {

    }

    public void setHistMeasCount(@Nullable Integer value) {

    }

    @Nullable
    @Override
    public LoggerRecord getNbiotLoggerMeasurement() {
        return MeasurementHelper.getNbiotLoggerMeasurement(this);
    }

    public void setNbiotLoggerMeasurement(@Nullable LoggerRecord value) {
        MeasurementHelper.setNbiotLoggerMeasurement(this, value);
    }

    /**
     * No alpha deployment column exists here; MeasurementHelper handles the value.
     */
    public void setAlphaDeployment(CommDeployment deployment) {
        MeasurementHelper.setAlphaDeployment(this, deployment);
    }

    public void setBandwidth(Double value) {

    }

    public void setRepeaterDeployment(ReadOperateRecord deployment) {
        MeasurementHelper.setReadDeployment(this, deployment);
    }

    public void setTransferTime(Object transferTime) {
        MeasurementHelper.setMeasStopTime(this, transferTime);
    }

    public void setTransferUnitNo(Integer transferUnitNo) {
        MeasurementHelper.setHistMeasCount(this, transferUnitNo);
    }

    public void setTransferUnitType(DeviceType transferUnitType) {
        MeasurementHelper.setSoundSignal(this, transferUnitType);
    }

    public void setUserName(String username) {
        MeasurementHelper.setLabel(this, username);
    }

    public void setVersionNo(Integer version) {
        MeasurementHelper.setRssiValue(this, version);
    }

    /**
     * Stored in a primitive column, so an unset coordinate is saved as 0.
     */
    public void setLat(double latitude) {
        this.latitude = latitude;
    }

    public void setLon(double longitude) {
        this.longitude = longitude;

    }
}
