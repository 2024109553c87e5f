/*
 * Holds the coherence spectrum of one Correlation as a byte blob plus its sampling rate; the
 * unique cascading foreign key allows one such row per correlation. Arrays are encoded to bytes by
 * ArrayConverter on set and decoded to floats on get, and Correlation reads this row to build a
 * curve whose bin width comes from samplingRate.
 */
package eu.alvavan.common.android.model.db;

import app.convert.ArrayConverter;
import app.deployment.logger.correlation.CorrelatedSpectrum;
import app.deployment.logger.correlation.SignalPairCorrelation;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class CorrelationCoherenceSpectrum implements CorrelatedSpectrum {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = false, columnDefinition = "integer references correlation(id) on delete cascade", foreign = true, unique = true)
	private Correlation correlation;
	@DatabaseField(canBeNull = false, dataType = DataType.BYTE_ARRAY)
	private byte[] data;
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
	}

	@Override
	public float[] getSpectrumData() {
		return ArrayConverter.toFloats(data);
	}

	/**
	 * Only a Correlation is accepted; other SignalPairCorrelation types fail the cast with
	 * ClassCastException.
	 */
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

	/**
	 * Float and double input both end up in the same byte column, through different ArrayConverter
	 * encodings.
	 */
	public void setSpectrumData(float[] data) {
		this.data = ArrayConverter.floatsToBytes(data);
	}
	@Override
	public void setSpectrumData(double[] data) {
		this.data = ArrayConverter.doublesToBytes(data);
	}

}
