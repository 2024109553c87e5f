/*
 * Persists a connection between two logger deployments, with an optional pipe length and dtPath
 * value. A flag marks the connection chosen between the two loggers, and shiftWhenSelected holds
 * the time shift recorded for it. The connection owns its correlations and its entries, which
 * ORMLite loads as foreign collections from rows pointing back here; the entries are ordered by
 * segment number. Deleting either deployment row deletes the connection through the cascading
 * foreign keys.
 */
package eu.alvavan.common.android.model.db;

import app.network.pipe.PipeItem;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class LoggerConnection implements PipeItem {

  @ForeignCollectionField
  private ForeignCollection<Correlation> correlations;
  /**
   * Boxed Double, so null can stand for a value that was never set; pipeLength and
   * shiftWhenSelected work the same way.
   */
  @DatabaseField
  private Double dtPath;
  @DatabaseField(generatedId = true)
  private int id;
  /**
   * Entries come back in ascending segmentNo order, the ORMLite default when no direction is
   * given.
   */
  @ForeignCollectionField(orderColumnName = "segmentNo")
  private ForeignCollection<LoggerConnectionEntry> loggerConnectionEntries;
  /**
   * Both deployment columns cascade, so removing either deployment removes the connection.
   */
  @DatabaseField(canBeNull = false, foreign = true, columnDefinition = "integer references loggerDeployment(id) on delete cascade")
  private LoggerDeployment loggerDeployment1;
  @DatabaseField(canBeNull = false, foreign = true, columnDefinition = "integer references loggerDeployment(id) on delete cascade")
  private LoggerDeployment loggerDeployment2;
  @DatabaseField
  private Double pipeLength;
  /** Marks this connection as the active connection between the two loggers. */
  @DatabaseField(canBeNull = false)
  private boolean selected;
  /** Time shift stored for a selected connection. */
  @DatabaseField
  private Double shiftWhenSelected;

  public LoggerConnection() {

  }

  public ForeignCollection<Correlation> getCorrelations() {
    return correlations;
  }

  public Double getDtPath() {
    return dtPath;
  }

  @Override
  public Integer getId() {
    return id;
  }

  public ForeignCollection<LoggerConnectionEntry> getLoggerConnectionEntries() {
    return loggerConnectionEntries;
  }

  public LoggerDeployment getLoggerDeployment1() {
    return loggerDeployment1;
  }

  public LoggerDeployment getLoggerDeployment2() {
    return loggerDeployment2;
  }

  public Double getPipeLength() {
    return pipeLength;
  }

  public Double getShiftWhenSelected() {
    return shiftWhenSelected;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setDtPath(Double dtPath) {
    this.dtPath = dtPath;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setLoggerDeployment1(LoggerDeployment loggerDeployment1) {
    this.loggerDeployment1 = loggerDeployment1;
  }

  public void setLoggerDeployment2(LoggerDeployment loggerDeployment2) {
    this.loggerDeployment2 = loggerDeployment2;
  }

  public void setPipeLength(Double pipeLength) {
    this.pipeLength = pipeLength;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void setShiftWhenSelected(Double shiftWhenSelected) {
    this.shiftWhenSelected = shiftWhenSelected;
  }

  /**
   * Always returns 0, so callers cannot tell a real zero from an unknown maximum time.
   */
  public double getMaxTime() {
    // max time is not stored
    return 0;
  }

  /**
   * The value is discarded and getMaxTime keeps returning 0.
   */
  public void setMaxTime(double maxTime) {
    // max time is not stored
  }

}
