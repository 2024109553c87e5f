package eu.alvavan.common.android.model.db;

import app.device.type.Color2;
import app.device.type.DeviceState;
import app.device.type.ScannerModel;
import app.deployment.logger.LoggerDevice;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Represents a logger device. This class is the database implementation of the LoggerDevice
 * model interface. Each logger gets its identity from its serial number.
 * 
 * 
 */
@DatabaseTable
public class Logger implements LoggerDevice<Date, Date> {

  @DatabaseField(canBeNull = false, defaultValue = "UNDEFINED")
  private Color2 color;

  @DatabaseField
  private DeviceState deviceState;

  /** Date and time stored on the logger device. */
  @DatabaseField(dataType = DataType.DATE_STRING)
  private Date deviceTime;

  /**
   * <b>Database</b> ID.<br>
   * Do not use this id outside of database access. It has not external validity.
   */
  @DatabaseField(generatedId = true)
  private int id;

  /**
   * Deployments come back newest first by deployTime.
   */
  @ForeignCollectionField(orderColumnName = "deployTime", orderAscending = false)
  private ForeignCollection<LoggerDeployment> loggerDeployments;

  @ForeignCollectionField
  private ForeignCollection<LoggerSetEntry> loggerEntries;

  /**
   * Only the time of day is kept, as HH:mm:ss; the date part is lost on a database round trip.
   */
  @DatabaseField(dataType = DataType.DATE_STRING, format = "HH:mm:ss")
  private Date operateStartTime;

  @DatabaseField(dataType = DataType.DATE_STRING, format = "HH:mm:ss")
  private Date operateStopTime;

  /**
   * Serial number is globally unique and solely identifies a single logger device.
   */
  @DatabaseField(canBeNull = false, unique = true, uniqueIndexName = "idx_logger_no")
  private int serialNo;

  @DatabaseField
  private ScannerModel type;

  @DatabaseField
  private int version;

  public Logger() {

  }

  /**
   * Two loggers are equal when their serial numbers match, even if they are different LoggerDevice
   * implementations or have different database ids.
   */
  @Override
  public boolean equals(Object o) {
    return (o instanceof LoggerDevice) && (getSerialNo() == ((LoggerDevice) o).getSerialNo());
  }

  @Override
  public int hashCode() {
    return getSerialNo();
  }

  @Override
  public Color2 getDeviceColor() {
    return color;
  }

  public DeviceState getDeviceState() {
    return deviceState;
  }

  @Override
  public Date getDeviceTime() {
    return deviceTime;
  }

  @Override
  public Integer getId() {
    return id;
  }

  /**
   * Always 0, whatever was passed to setMinorVersion.
   */
  @Override
  public Integer getMinorVersion() {
    // minor version is not stored
    return 0;
  }

  @Override
  public Date getOperateStartTime() {
    return operateStartTime;
  }

  @Override
  public Date getOperateStopTime() {
    return operateStopTime;
  }

  @Override
  public int getSerialNo() {
    return serialNo;
  }

  @Override
  public ScannerModel getType() {
    return type;
  }

  @Override
  public Integer getVersion() {
    return version;
  }

  @Override
  public void setDeviceColor(Color2 color) {
    this.color = color;
  }

  public void setDeviceState(DeviceState deviceState) {
    this.deviceState = deviceState;
  }

  @Override
  public void setDeviceTime(Date date) {
    deviceTime = date;
  }

  public void setId(int id) {
    this.id = id;
  }

  @Override
  public void setOperateStartTime(Date operateStartTime) {
    this.operateStartTime = operateStartTime;

  }

  @Override
  public void setOperateStopTime(Date operateStopTime) {
    this.operateStopTime = operateStopTime;

  }

  public void setSerialNo(int serialNo) {
    this.serialNo = serialNo;

  }

  public void setType(ScannerModel type) {
    this.type = type;

  }

  /**
   * A null firmwareVersion throws NullPointerException when it is unboxed into the int field.
   */
  public void setVersion(Integer firmwareVersion) {
    version = firmwareVersion;
  }

  public Logger(final int serialNo) {
    setSerialNo(serialNo);

    // When the serial number maps to no known model, the logger is stored as a ZS820.
    final ScannerModel type = ScannerModel.fromSerialNumber(serialNo);
    setType(type == null ? ScannerModel.ZS820 : type);
  }

  /**
   * Always null; setRssi does nothing.
   */
  public Integer getRssi() {
    return null;
  }

  public void setMinorVersion(Integer f) {
    // minor version is not stored
  }

  public void setRssi(Integer rssi) {
    // signal strength is not stored
  }

}
