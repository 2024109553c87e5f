/*
 * Stores the spectrum computed for one correlation as a byte blob, together with the sampling rate
 * it belongs to. Data can be written from float or double arrays, each encoded through
 * ArrayConverter, and is always read back as floats. The correlation link is cast from the
 * interface type on set, and the database deletes the row with its correlation.
 */
package eu.alvavan.common.android.model.db;

import app.convert.ArrayConverter;
import app.deployment.logger.correlation.CorrelatedSpectrumRecord;
import app.deployment.logger.correlation.SignalPairCorrelation;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CorrelationSpectrum implements CorrelatedSpectrumRecord {
  
  @DatabaseField(generatedId = true)
  private int id;

  /**
   * unique = true limits each correlation to one spectrum row; the column definition cascades
   * deletion from the correlation.
   */
  @DatabaseField(canBeNull = false, columnDefinition = "integer references correlation(id) on delete cascade", foreign = true, unique = true)
  private Correlation correlation;

  @DatabaseField(dataType = DataType.BYTE_ARRAY, canBeNull = false)
  private byte[] data;
  
  /**
   * A primitive double, so an unset rate is stored as 0.0 rather than rejected by the non-null
   * constraint.
   */
  @DatabaseField(canBeNull = false)
  private double samplingRate;
  
  public SignalPairCorrelation getCorrelation() {
    return correlation;
  }

  @Override
  public Integer getId() {
    return id;
  }

  @Override
  public double getSamplingRate() {
    return samplingRate;
  };

  @Override
  public float[] getSpectrumData() {
    return ArrayConverter.toFloats(data);
  }

  @Override
  public void setCorrelation(SignalPairCorrelation correlation) {
    this.correlation = (Correlation) correlation;
  }

  public void setId(int id) {
    this.id = id;
  }
  
  @Override
  public void setSamplingRate(double samplingRate) {
    this.samplingRate = samplingRate;
  }

  public void setSpectrumData(float[] array) {
    data = ArrayConverter.floatsToBytes(array);
  }

  @Override
  public void setSpectrumData(double[] array) {
    data = ArrayConverter.doublesToBytes(array);
  }

}
