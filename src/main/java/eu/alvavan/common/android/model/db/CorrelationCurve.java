/*
 * Defines an ORMLite table row that holds one curve of samples for a single correlation, packed
 * into a byte array. Curve values come in as doubles through setCurveData and are read back as
 * floats through getCurveData, both by way of ArrayConverter.
 */
package eu.alvavan.common.android.model.db;

import app.convert.ArrayConverter;
import app.deployment.logger.correlation.CurveCorrelation;
import app.deployment.logger.correlation.SignalPairCorrelation;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CorrelationCurve implements CurveCorrelation {
  @DatabaseField(generatedId = true)
  private int id;

  /**
   * unique = true allows at most one curve row per correlation, and the column definition makes
   * the database drop the curve when its correlation row is deleted.
   */
  @DatabaseField(canBeNull = false, columnDefinition = "integer references correlation(id) on delete cascade", foreign = true, unique = true)
  private Correlation correlation;

  @DatabaseField(dataType = DataType.BYTE_ARRAY, canBeNull = false)
  private byte[] data;

  public SignalPairCorrelation getCorrelation() {
    return correlation;
  }

  public float[] getCurveData() {
    return ArrayConverter.toFloats(data);
  }

  @Override
  public Integer getId() {
    return id;
  }

  @Override
  public void setCorrelation(SignalPairCorrelation correlation) {
    // Casts to Correlation, so any other SignalPairCorrelation implementation throws
    // ClassCastException here.
    this.correlation = (Correlation) correlation;
  }

  @Override
  public void setCurveData(double[] newData) {
    data = ArrayConverter.doublesToBytes(newData);
  }

  public void setId(int id) {
    this.id = id;
  }

}
