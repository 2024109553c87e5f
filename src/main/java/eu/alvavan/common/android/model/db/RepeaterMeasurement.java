/*
 * Stores one reading taken from a repeater as an ORMLite row tied to its deployment, holding
 * temperature extremes, sensitivity, battery voltage, the read time and the measurement start
 * time. Setting the start time also sets measDate to the start of that day, keeping the indexed
 * day column in step with the start time. The RSSI reported to callers comes from RssiHelper
 * applied to this object rather than straight from the stored column.
 */
package eu.alvavan.common.android.model.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.axis.DateUtil;
import app.deployment.device.DeviceDeployment;
import app.measurement.logger.ReadOperateRecord;
import app.measurement.logger.RssiHelper;
import app.measurement.logger.RssiSource;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class RepeaterMeasurement implements RssiSource<Date>
{
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Measurements are deleted with their deployment through the cascade; the reference is not
	 * auto-refreshed, so only the deployment id is filled on load.
	 */
	@DatabaseField(canBeNull = false, columnDefinition = "integer references repeaterdeployment(id) on delete cascade", foreign = true)
	private RepeaterDeployment repeaterDeployment;

	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING, indexName = "idx_meas_start_time")
	private Date measStartTime;

	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
	private Date readTime;

	@DatabaseField
	private double tempMax;

	@DatabaseField
	private double tempMin;

	@DatabaseField
	private int sensitivity;

	@DatabaseField
	private double battVoltage;

	/**
	 * Has no setter of its own; it is written only by setMeasStartTime.
	 */
	@DatabaseField(canBeNull = false, format = "yyy-MM-dd", indexName = "idx_meas_date", dataType = DataType.DATE_STRING)
	private Date measDate;

	@SuppressWarnings("unused")
	@DatabaseField
	private int rssi;

	@Override
	public Integer getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public Date getReadTimeValue()
	{
		return readTime;
	}

	public void setReadTime(Date date)
	{
		this.readTime = date;
	}

	public Object getReadTime()
	{
		return getReadTimeValue();
	}

	@Override
	public ReadOperateRecord<Date, Date> getDeployment()
	{
		return repeaterDeployment;
	}

	@Override
	public Integer getDeploymentId()
	{
		return repeaterDeployment == null ? null : repeaterDeployment.getId();
	}

	@Override
	public Double getTempMax()
	{
		return tempMax;
	}

	public void setTempMax(Double tempMax)
	{
		this.tempMax = tempMax;
	}

	@Override
	public Double getTempMin()
	{
		return tempMin;
	}

	public void setTempMin(Double tempMin)
	{
		this.tempMin = tempMin;
	}

	@Override
	public Double getBattVoltage()
	{
		return battVoltage;
	}

	public void setBattVoltage(Double battVoltage)
	{
		this.battVoltage = battVoltage;
	}

	public Date getMeasDate()
	{
		return measDate;
	}

	@Override
	public Date getMeasStartTime()
	{
		return measStartTime;
	}

	public void setMeasStartTime(@NonNull Object time)
	{
		// Casts to Date, so any other type throws ClassCastException.
		setMeasStartTime((Date) time);
	}

	public void setMeasStartTime(@NonNull Date measStartTime)
	{
		this.measStartTime = measStartTime;
		// Both fields change together, so day-based lookups on idx_meas_date match the same start
		// time.
		this.measDate = DateUtil.startOfDay(measStartTime);
	}

	public void setReadTime(Object date)
	{
		setReadTime((Date) date);
	}

	public void setDeployment(@NonNull DeviceDeployment<?, ?> deployment)
	{
		this.repeaterDeployment = (RepeaterDeployment) deployment;
	}

	public void setRssi(Integer rssi)
	{
		// A null leaves the earlier value in place, which stays 0 on a new object.
		if (rssi != null) {
			this.rssi = rssi;
		}
	}

	@Override
	@Nullable
	public Integer getRssi()
	{
		// Delegates to RssiHelper, passing this whole measurement as its input.
		return RssiHelper.rssi(this);
	}
}
