/*
 * Persists a frequency band filter bound to a pair of logger deployments and a correlation start
 * time rather than to a correlation. It keeps the same band fields as FilterBand: bounds in Hz,
 * active and stop-band flags, spectrum index, filter mode and normalization. getCorrelation always
 * returns null and setCorrelation does nothing, so code that reaches filters through
 * SpectrumFilter must cope with either binding. Deleting either deployment row deletes the band
 * through the cascading foreign keys.
 */
package eu.alvavan.common.android.model.db;

import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.measurement.filter.SpectrumFilter;
import melbetix.spectrum.FilterMode;
import melbetix.spectrum.SpectrumMode;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class FilterBand2 implements SpectrumFilter<Date> {

  @DatabaseField(generatedId = true)
  private int id;

  /**
   * No check that this lower bound stays below maxBoundary_Hz.
   */
  @DatabaseField(canBeNull = false)
  private double minBoundary_Hz;
 
  @DatabaseField(canBeNull = false)
  private double maxBoundary_Hz;
  
  @DatabaseField(canBeNull = false)
  private boolean isActive;

  @DatabaseField(canBeNull = false)
  private boolean isStopBand;

  @DatabaseField(canBeNull = false)
  private int spectrumIndex;

  /**
   * NONE is the column default applied when a row is inserted without a value; the same holds for
   * filterNormalization.
   */
  @DatabaseField(defaultValue = "NONE")
  private FilterMode filterType;
  
  @DatabaseField(defaultValue = "NONE")
  private SpectrumMode filterNormalization;

  /**
   * Declared non-null, so a start time must be set, in the constructor or through
   * setCorrStartTime, before the row is written.
   */
  @DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
  private Date corrStartTime;
  
  /**
   * Both deployment columns cascade, so deleting either deployment removes the band; nothing stops
   * the two from referring to the same deployment.
   */
  @DatabaseField(canBeNull = false, foreign = true, columnDefinition = "integer references loggerdeployment(id) on delete cascade")
  private LoggerDeployment loggerDeployment1;
  
  @DatabaseField(canBeNull = false, foreign = true, columnDefinition = "integer references loggerdeployment(id) on delete cascade")
  private LoggerDeployment loggerDeployment2;
  
 

  /**
   * No-arg constructor required by ORMLite to build rows it reads.
   */
  public FilterBand2() {}

  @Override
  public Date getCorrStartTime() {
    return corrStartTime;
  }

  /** This filter band is bound to two logger deployments, not to a correlation; always null. */
  @Override
  public Correlation getCorrelation() {
    return null;
  }

  public SpectrumMode getFilterNormalization() {
    return filterNormalization;
  }

  @Override
  public FilterMode getFilterType() {
    return filterType;
  }

  public int getId() {
    return id;
  }

  public LoggerDeployment2 getLoggerDeployment1() {
    return loggerDeployment1;
  }

  public LoggerDeployment2 getLoggerDeployment2() {
    return loggerDeployment2;
  }

  @Override
  public double getMaxBoundary_Hz() {
    return maxBoundary_Hz;
  }

  @Override
  public double getMinBoundary_Hz() {
    return minBoundary_Hz;
  }

  @Override
  public int getSpectrumIndex() {
    return spectrumIndex;
  }

  @Override
  public boolean isActive() {
    return isActive;
  }

  public boolean isStopBand() {
    return isStopBand;
  }

  @Override
  public void setActive(boolean isActive) {
    this.isActive = isActive;
  }
  
  @Override
  public void setFilterNormalization(SpectrumMode filterNormalization) {
    this.filterNormalization = filterNormalization;
  }

  @Override
  public void setFilterType(FilterMode filterType) {
    this.filterType = filterType;
  }

  public void setId(int id) {
    this.id = id;
  }

  @Override
  public void setLoggerDeployment1(LoggerDeployment2 loggerDeployment) {
    // Casts to LoggerDeployment; another LoggerDeployment2 implementation throws
    // ClassCastException, while null passes through the cast.
    this.loggerDeployment1 = (LoggerDeployment) loggerDeployment;
  }

  @Override
  public void setLoggerDeployment2(LoggerDeployment2 loggerDeployment) {
    // Same cast and failure case as setLoggerDeployment1.
    this.loggerDeployment2 = (LoggerDeployment) loggerDeployment;
    
  }

  @Override
  public void setMaxBoundary_Hz(double maxBoundary_Hz) {
    this.maxBoundary_Hz = maxBoundary_Hz;
  }

  @Override
  public void setMinBoundary_Hz(double minBoundary_Hz) {
    this.minBoundary_Hz = minBoundary_Hz;
  }

  @Override
  public void setSpectrumIndex(int spectrumIndex) {
    this.spectrumIndex = spectrumIndex;
  }

  @Override
  public void setStopBand(boolean isStopBand) {
    this.isStopBand = isStopBand;
  }

  

  /**
   * Sets every stored field except id, filterType and filterNormalization, which stay null until
   * set.
   */
  public FilterBand2(double minBoundary_Hz, double maxBoundary_Hz, boolean isActive, boolean isStopBand,
      int spectrumIndex, Date corrStartTime, LoggerDeployment2 loggerDeployment1, LoggerDeployment2 loggerDeployment2) {
    super();
    this.minBoundary_Hz = minBoundary_Hz;
    this.maxBoundary_Hz = maxBoundary_Hz;
    this.isActive = isActive;
    this.isStopBand = isStopBand;
    this.spectrumIndex = spectrumIndex;
    this.corrStartTime = corrStartTime;
    // Both deployment arguments are cast to LoggerDeployment, so other implementations of
    // LoggerDeployment2 fail here.
    this.loggerDeployment1 = (LoggerDeployment) loggerDeployment1;
    this.loggerDeployment2 = (LoggerDeployment) loggerDeployment2;
  }

  @Override
  public void setCorrStartTime(Date corrStartTime) {
    this.corrStartTime = corrStartTime;
    
  }

  /**
   * Does nothing, so a correlation passed in is silently dropped.
   */
  public void setCorrelation(SignalPairCorrelation correlation) {
  }


}
