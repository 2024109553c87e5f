/*
 * Holds a free-text comment attached to a correlation, stored in the column called name.
 * getComment and setComment read and write that column, and getCorrelationId reads the id through
 * the linked Correlation.
 */
package eu.alvavan.common.android.model.db;

import app.deployment.logger.correlation.CorrelationRecord;
import app.deployment.logger.correlation.SignalPairCorrelation;

import com.j256.ormlite.field.DatabaseField;

public class CorrelationMetaInfo  implements CorrelationRecord {
  
  @DatabaseField(generatedId = true)
  private int id;
  
  /**
   * There is no unique constraint, so one correlation may carry several of these rows; all of them
   * go when the correlation row is deleted.
   */
  @DatabaseField(canBeNull = false, columnDefinition = "integer references correlation(id) on delete cascade", foreign = true)
  private Correlation correlation;
  
  @DatabaseField
  private String name;

  @Override
  public String getComment() {
    return name;
  }

  @Override
  public Integer getCorrelationId() {
    // Throws NullPointerException if no correlation has been set.
    return correlation.getId();
  }

  @Override
  public Integer getId() {
    return id;
  }

  @Override
  public void setComment(String comment) {
    name = comment;
  }

  @Override
  public void setCorrelation(SignalPairCorrelation correlation) {
    this.correlation = (Correlation) correlation;
  }

  @Override
  public Correlation getCorrelation() {
    return correlation;
  }

}
