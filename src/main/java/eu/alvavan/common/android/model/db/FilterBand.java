/*
 * Persists one frequency band filter for a single correlation: lower and upper bounds in Hz,
 * active and stop-band flags, a spectrum index, a filter mode and a normalization mode. It
 * implements SpectrumFilter<Date>, but the correlation start time and the two logger deployments
 * are not stored; their getters return null and their setters do nothing. FilterBand2 holds the
 * same band fields but is bound to two logger deployments instead of a correlation. Deleting the
 * correlation removes its bands through the cascading foreign key.
 */
package eu.alvavan.common.android.model.db;

import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.measurement.filter.SpectrumFilter;
import melbetix.spectrum.FilterMode;
import melbetix.spectrum.SpectrumMode;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class FilterBand implements SpectrumFilter<Date> {

  @DatabaseField(generatedId = true)
  private int id;

  /**
   * Neither the setters nor the constructor check that the minimum is below the maximum.
   */
  @DatabaseField(canBeNull = false)
  private double minBoundary_Hz;
 
  @DatabaseField(canBeNull = false)
  private double maxBoundary_Hz;
  
  @DatabaseField(canBeNull = false)
  private boolean isActive;

  @DatabaseField(canBeNull = false)
  private boolean isStopBand;

  /**
   * Stored as given; the class does no range check against the number of spectra.
   */
  @DatabaseField(canBeNull = false)
  private int spectrumIndex;

  /**
   * NONE is the database column default used when a row is inserted without a value; the same
   * applies to filterNormalization.
   */
  @DatabaseField(defaultValue = "NONE")
  private FilterMode filterType;
  
  @DatabaseField(defaultValue = "NONE")
  private SpectrumMode filterNormalization;

  /**
   * Not unique, so one correlation can own many bands.
   */
  @DatabaseField(canBeNull = false, foreign = true, columnDefinition = "integer references correlation(id) on delete cascade")
  private Correlation correlation;

  /**
   * No-arg constructor required by ORMLite to build rows it reads.
   */
  public FilterBand() {}

  /** Not stored for this filter band; always null. */
  @Override
  public Date getCorrStartTime() {
    return null;
  }

  /**
   * Returns the raw Correlation field typed as SignalPairCorrelation<Date>.
   */
  public SignalPairCorrelation<Date> getCorrelation() {
    return correlation;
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

  public void setCorrelation(SignalPairCorrelation correlation) {
    // Casts to Correlation; another SignalPairCorrelation implementation throws
    // ClassCastException.
    this.correlation = (Correlation) correlation;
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
   * Leaves filterType and filterNormalization null, so a row inserted from here takes the NONE
   * column defaults only if those nulls are omitted on insert.
   */
  public FilterBand(double minBoundary_Hz, double maxBoundary_Hz, boolean isActive, boolean isStopBand,
      int spectrumIndex, Correlation correlation) {
    super();
    this.minBoundary_Hz = minBoundary_Hz;
    this.maxBoundary_Hz = maxBoundary_Hz;
    this.isActive = isActive;
    this.isStopBand = isStopBand;
    this.spectrumIndex = spectrumIndex;
    this.correlation = correlation;
  }

  @Override
  public void setCorrStartTime(Date corrStartTime) {
    // not stored for this filter band
  }

  /**
   * Always null here; callers must handle a missing deployment when they work through
   * SpectrumFilter.
   */
  public LoggerDeployment2 getLoggerDeployment1() {
    return null;
  }

  @Override
  public void setLoggerDeployment1(LoggerDeployment2 loggerDeployment) {
    // not stored for this filter band
  }

  /**
   * Always null, as for the first deployment.
   */
  public LoggerDeployment2 getLoggerDeployment2() {
    return null;
  }

  @Override
  public void setLoggerDeployment2(LoggerDeployment2 loggerDeployment) {
    // not stored for this filter band
  }

}
