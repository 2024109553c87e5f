/*
 * Holds a repeater device's state, serial number, scanner type, version and times in the shape
 * VersionedRecord expects. Setters that take Object cast to Date and pass on to the typed
 * overloads. Colour, signal strength and minor version are not stored: their getters return null
 * or 0 and their setters do nothing.
 */
package eu.alvavan.common.android.model.db;

import app.device.type.Color2;
import app.device.type.DeviceState;
import app.device.type.LegacyScanner;
import app.measurement.logger.VersionedRecord;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Database model for a repeater device.
 */
public class Repeater
	implements VersionedRecord<Date, Date> {

	@DatabaseField
	private DeviceState deviceState;
	@DatabaseField(dataType = DataType.DATE_STRING)
	private Date deviceTime;
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Saved as HH:mm:ss text, so only the time of day survives a save and reload; the date part is
	 * dropped, and the same holds for the stop time.
	 */
	@DatabaseField(dataType = DataType.DATE_STRING, format = "HH:mm:ss")
	private Date operateStartTime;
	@DatabaseField(dataType = DataType.DATE_STRING, format = "HH:mm:ss")
	private Date operateStopTime;
	/**
	 * Serial numbers are unique, so the database rejects a second repeater with the same number.
	 */
	@DatabaseField(canBeNull = false, unique = true, uniqueIndexName = "idx_logger_no")
	private int serialNo;
	@DatabaseField
	private LegacyScanner type;
	@DatabaseField
	private int version;

	public DeviceState getDeviceState() {
		return this.deviceState;
	}

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public Integer getMinorVersion() {
		return 0;
	}

	@Override
	public int getSerialNo() {
		return serialNo;
	}

	@Override
	public LegacyScanner getType() {
		return this.type;
	}

	@Override
	public Integer getVersion() {
		return version;
	}

	public void setDeviceState(DeviceState deviceState) {
		this.deviceState = deviceState;
	}

	public void setDeviceTime(Object deviceTime) {
		// The argument must be a Date or null, or the cast throws; the cast selects the Date
		// overload rather than calling this method again.
		this.setDeviceTime((Date) deviceTime);
	}

	public void setOperateStartTime(Object operateStartTime) {
		this.setOperateStartTime((Date) operateStartTime);
	}

	public void setOperateStopTime(Object operateStopTime) {
		this.setOperateStopTime((Date) operateStopTime);
	}

	public void setSerialNo(int serialNo) {
		this.serialNo = serialNo;
	}

	public void setType(LegacyScanner type) {
		this.type = type;
	}

	public void setVersion(Integer value) {
		// Unboxes into an int field, so a null value throws NullPointerException.
		this.version = value;
	}

	@SuppressWarnings("unused")
	public Repeater() {
	}

	public Repeater(int serialNo) {
		this.setSerialNo(serialNo);
	}

	@Override
	public Date getDeviceTime() {
		return this.deviceTime;
	}

	@Override
	public Date getOperateStartTime() {
		return this.operateStartTime;
	}

	@Override
	public Date getOperateStopTime() {
		return this.operateStopTime;
	}

	public void setDeviceTime(Date deviceTime) {
		this.deviceTime = deviceTime;
	}

	public void setOperateStartTime(Date operateStartTime) {
		this.operateStartTime = operateStartTime;
	}

	public void setOperateStopTime(Date operateStopTime) {
		this.operateStopTime = operateStopTime;
	}

	@Override
	public Color2 getDeviceColor() {
		return null;
	}

	public Integer getRssi() {
		return null;
	}

	@Override
	public void setDeviceColor(Color2 color) {
	}

	public void setMinorVersion(Integer minorVersion) {
	}

	public void setRssi(Integer rssi) {
	}

}
