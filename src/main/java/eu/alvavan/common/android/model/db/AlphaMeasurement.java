/*
 * Holds one stored radio measurement row tied to an AlphaDeployment through a cascading foreign
 * key, so deleting the deployment removes its measurements. The indexed measDate column is never
 * set directly: setMeasStartTime derives it from the start time, which keeps the two in step. The
 * getters and setters for the RAT, data block delay and leap-second values keep no fields here and
 * pass this object to RatHelper instead.
 */
package eu.alvavan.common.android.model.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.axis.DateUtil;
import app.deployment.device.DeviceDeployment;
import app.deployment.device.radio.CommDeployment;
import app.deployment.device.radio.RadioMeasurement;
import app.deployment.device.radio.RatHelper;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class AlphaMeasurement implements RadioMeasurement<Date>  {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = false, columnDefinition = "integer references alphadeployment(id) on delete cascade", foreign = true)
	private AlphaDeployment alphaDeployment;
	/**
	 * Day part of measStartTime, written only by setMeasStartTime through DateUtil.startOfDay and
	 * indexed under idx_meas_date.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING, format = "yyy-MM-dd", indexName = "idx_meas_date")
	private Date measDate;

	/**
	 * Together with readTime this column rejects null, so both must be set before the row is
	 * inserted.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING, indexName="idx_meas_start_time")
	private Date measStartTime;
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
	private Date readTime;
	@DatabaseField
	private int maxHumidity;
	@DatabaseField
	private int battLevel;
	@DatabaseField
	private double battVoltage;
	@DatabaseField
	private double maxHumidityTemp;
	@DatabaseField
	private int minHumidity;
	@DatabaseField
	private double minHumidityTemp;
	@DatabaseField
	private double tempMax;
	@DatabaseField
	private double tempMin;
	@DatabaseField
	private int sensitivity;
	
	/**
	 * The primitive field is boxed on return, so this never returns null and reads 0.0 until set.
	 */
	@Override
	public Double getBattVoltage() {
		return battVoltage;
	}
	
	/**
	 * Returns null while no deployment is attached, instead of failing.
	 */
	@Override
	public Integer getDeploymentId() {
		return alphaDeployment == null ? null : alphaDeployment.getId();
	}
	@Override
	public Integer getId() {
		return id;
	}
	public Date getMeasDate() {
		return measDate;
	}
	@Override
	public Date getReadTime() {
		return getReadTimeDate();
	}
	@Override
	public Double getTempMax() {
		return tempMax;
	}
	@Override
	public Double getTempMin() {
		return tempMin;
	}
	
	/**
	 * Boxed parameters are unboxed into primitive fields, so passing null to this or the other
	 * numeric setters throws NullPointerException.
	 */
	public void setBattVoltage(Double battVoltage) {
		this.battVoltage = battVoltage;
	}
	
	public void setBatteryLevel(Integer battLevel) {
		this.battLevel = battLevel;
	}
	
	/**
	 * Only AlphaDeployment instances are accepted; any other DeviceDeployment fails the cast with
	 * ClassCastException.
	 */
	public void setDeployment(@NonNull DeviceDeployment<?, ?> deployment) {
		this.alphaDeployment = (AlphaDeployment) deployment;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	public void setMaxHumidity(Integer maxHumidity) {
		this.maxHumidity = maxHumidity;
	}
	public void setMaxHumidityTemp(Double maxHumidityTemp) {
		this.maxHumidityTemp = maxHumidityTemp;
	}
	public void setMinHumidity(Integer minHumidity) {
		this.minHumidity = minHumidity;
	}
	public void setMinHumidityTemp(Double minHumidityTemp) {
		this.minHumidityTemp = minHumidityTemp;
	}
	public void setTempMax(Double tempMax) {
		this.tempMax = tempMax;
	}
	public void setTempMin(Double tempMin) {
		this.tempMin = tempMin;
	}

	@Override
	public CommDeployment<Date> getDeployment() {
		return alphaDeployment;
	}

	@Override
	public Date getMeasStartTime() {
		return measStartTime;
	}

	public Date getReadTimeDate() {
		return readTime;
	}

	/**
	 * Sets both the exact start time and the derived measDate, so callers should use this setter
	 * rather than assign either field alone.
	 */
	public void setMeasStartTime(@NonNull Date measStartTime) {
		this.measStartTime = measStartTime;
		this.measDate = DateUtil.startOfDay(measStartTime);
	}

	public void setReadTime(Date readTime) {
		this.readTime = readTime;
	}

	public void setChargedToday_mAh(Integer chargedToday_mAh) {
		// not stored
	}

	public void setDischargedToday_mAh(Integer dischargedToday_mAh) {
		// not stored
	}

	/**
	 * Reads through RatHelper with this measurement as argument; the matching setters below write
	 * through the same helper.
	 */
	@Override
	@Nullable 
	public Integer getDataBlockDelay_ms() {
		return RatHelper.getDataBlockDelay(this);
	}
	
	@Override
	@Nullable 
	public Integer getGpsLeapSecond() {
		return RatHelper.getGpsLeapSecond(this);
	}
	
	@Override
	@Nullable 
	public Integer getLeapSecondToTimeStatus() {
		return RatHelper.getLeapSecondToTimeStatus(this);
	}
	
	@Override
	@Nullable 
	public Integer getRat() {
		return RatHelper.getRat(this);
	}
	
	/**
	 * Text form of the RAT value, produced by RatHelper rather than stored in a column.
	 */
	public String getRatAsString() {
		return RatHelper.getRatDescription(this);
	}
	
	public void setDataBlockDelay_ms(@Nullable Integer dataBlockDelay_ms) {
		RatHelper.setDataBlockDelay(this, dataBlockDelay_ms);
	}

	public void setGpsLeapSecond(@Nullable Integer gpsLeapSecond) {
		RatHelper.setGpsLeapSecond(this, gpsLeapSecond);
	}
	
	public void setLeapSecondToTimeStatus(@Nullable Integer leaptSecondToTimeStatus) {
		RatHelper.setLeapSecondToTimeStatus(this, leaptSecondToTimeStatus);
	}
	
	public void setRat(@Nullable Integer rat) {
		RatHelper.setRat(this, rat);
	}
}
