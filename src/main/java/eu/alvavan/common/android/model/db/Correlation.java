/*
 * Holds one stored correlation between the sound signals of two logger deployments, with scalar
 * results as columns and the curve, spectrum and coherence spectrum as child rows in foreign
 * collections. Each child collection is read through a private helper that takes only its first
 * row, and public getters turn that row's float array into an ArrayDataCurve with a start and a
 * step. The measurement start keeps only its day, and the compression and sync flags are computed
 * on demand by CorrelationUtil and CorrelationValidator rather than stored.
 */
package eu.alvavan.common.android.model.db;

import androidx.annotation.NonNull;

import app.axis.DateUtil;
import app.chart.ArrayDataCurve;
import app.chart.DataCurve;
import app.convert.ArrayConverter;
import app.deployment.device.Spectrum;
import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.correlation.CorrelationUtil;
import app.deployment.logger.correlation.CorrelationValidator;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.measurement.filter.SpectrumFilter;
import app.measurement.signal.SoundSignal2;
import app.network.pipe.PipeItem;
import geo.model.GeoLocation;
import geo.model.GeoPoint;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Correlation implements SignalPairCorrelation<Date> {
	
	@DatabaseField(generatedId = true)
	private int id;
	
	/**
	 * Both deployments and both sound signals are required and cascade on delete, so removing
	 * either side removes the correlation.
	 */
	@DatabaseField(canBeNull = false, columnDefinition = "integer references loggerDeployment(id) on delete cascade", foreign = true)
	private LoggerDeployment loggerDeployment1;
	@DatabaseField(canBeNull = false, columnDefinition = "integer references loggerDeployment(id) on delete cascade", foreign = true)
	private LoggerDeployment loggerDeployment2;

	/**
	 * Optional link: deleting the connection keeps the correlation and sets this column to null.
	 */
	@DatabaseField(columnDefinition = "integer references loggerConnection(id) on delete set null", foreign = true)
	private LoggerConnection loggerConnection;
	
	@DatabaseField(canBeNull = false, columnDefinition = "integer references soundSignal(id) on delete cascade", foreign = true)
	@ForeignCollectionField(orderColumnName = "minBoundary_Hz")
	private SoundSignal soundSignal1;
	@DatabaseField(canBeNull = false, columnDefinition = "integer references soundSignal(id) on delete cascade", foreign = true)
	private SoundSignal soundSignal2;

	/**
	 * These three collections are filled by ORMLite when the row is loaded; on an instance built
	 * with new they stay null and the private readers below throw NullPointerException.
	 */
	@ForeignCollectionField
	private ForeignCollection<CorrelationCurve> curve;
	@ForeignCollectionField
	private ForeignCollection<CorrelationSpectrum> spectrum;
	@ForeignCollectionField
	private ForeignCollection<CorrelationCoherenceSpectrum> coherenceSpectrum;
	
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING, format="yyy-MM-dd", indexName="idx_corr_date")
	private Date measDate;
	@DatabaseField(canBeNull = false)
	private double quality;
	@DatabaseField(canBeNull = false)
	private double distA;
	@DatabaseField(canBeNull = false)
	private double distB;
	@DatabaseField(canBeNull = false)
	private double latitude, longitude;
	@DatabaseField(canBeNull = false)
	private double samplingRate;
	
	@DatabaseField(canBeNull = false)
	private double maxVal;
	@DatabaseField(canBeNull = false)
	private double maxTime;
	/**
	 * Unlike the primitive result columns, dbMax and the two peak-suppression bounds may be null,
	 * so their getters can return null.
	 */
	@DatabaseField
	private Double dbMax;
	
	@DatabaseField(canBeNull = false)
	private boolean isPipeProvided;
	
	@DatabaseField
	private Double peakSupprMinDt_s;
	@DatabaseField
	private Double peakSupprMaxDt_s;

	/**
	 * Opens a database-backed iterator, returns the first row or null when the collection is
	 * empty, and closes the iterator in finally so the cursor is released even if next() throws.
	 * The two helpers below follow the same pattern.
	 */
	private CorrelationCoherenceSpectrum getCoherenceSpectrum() {
		CloseableIterator<CorrelationCoherenceSpectrum> cit = coherenceSpectrum.closeableIterator();
		try {
			return cit.hasNext() ? cit.next() : null;
		} finally {
			cit.closeQuietly();
		}
	}

	private CorrelationCurve getCurve() {
		CloseableIterator<CorrelationCurve> cit = curve.closeableIterator();
		try {
			return cit.hasNext() ? cit.next() : null;
		} finally {
			cit.closeQuietly();
		}
	}

	private CorrelationSpectrum getSpectrum() {
		CloseableIterator<CorrelationSpectrum> cit = spectrum.closeableIterator();
		try {
			return cit.hasNext() ? cit.next() : null;
		} finally {
			cit.closeQuietly();
		}
	}

	@Override
	public GeoPoint getCoord() {
		return new GeoPoint(latitude, longitude);
	}

	/**
	 * Bins run from zero up to half the child row's sampling rate: with 8000 Hz and 512 values the
	 * step is 8000 / 1024 = 7.8125 Hz. Returns null when there is no child row or it holds no
	 * data.
	 */
	public DataCurve getCorrelationCoherenceSpectrum() {
		Spectrum specData = getCoherenceSpectrum();

		if (specData == null)
			return null;

		float[] fSpectrum = specData.getSpectrumData();
		if (fSpectrum == null)
			return null;

		double[] dSpec = ArrayConverter.floatsToDoubles(fSpectrum);
		return new ArrayDataCurve(dSpec, 0, specData.getSamplingRate() / (fSpectrum.length * 2));
	}

	/**
	 * Uses this row's samplingRate for the spacing, not the child's. With 1000 values at 500 Hz
	 * the curve starts at offset -500 with a 0.002 s step, so sample 500 sits at zero lag; an odd
	 * length of 1001 also gives -500 by integer division.
	 */
	@Override
	public DataCurve getCorrelationCurve() {
		CorrelationCurve cData = getCurve();

		if (cData == null)
			return null;

		float[] fCurve = cData.getCurveData();
		if (fCurve == null)
			return null;

		double[] dCurve = ArrayConverter.floatsToDoubles(fCurve);
		// curve is centred on zero lag
		return new ArrayDataCurve(dCurve, -fCurve.length / 2, 1.0 / getSamplingRate());
	}

	/**
	 * Same conversion as the coherence spectrum, read from the spectrum collection instead.
	 */
	public DataCurve getCorrelationSpectrum() {
		Spectrum specData = getSpectrum();

		if (specData == null)
			return null;

		float[] fSpectrum = specData.getSpectrumData();
		if (fSpectrum == null)
			return null;

		double[] dSpec = ArrayConverter.floatsToDoubles(fSpectrum);
		return new ArrayDataCurve(dSpec, 0, specData.getSamplingRate() / (fSpectrum.length * 2));
	}

	public Double getDbMax() {
		return dbMax;
	}

	@Override
	public double getDistA() {
		return distA;
	}

	@Override
	public double getDistB() {
		return distB;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public double getLatitude() {
		return latitude;
	}

	@Override
	public LoggerConnection getLoggerConnection() {
		return getLoggerConnectionEntity();
	}
	
	public Integer getLoggerConnectionId() {
		return loggerConnection == null ? null : loggerConnection.getId();
	}

	@Override
	public LoggerDeployment getLoggerDeployment1() {
		return loggerDeployment1;
	}
	
	/**
	 * No null check, unlike getLoggerConnectionId: this throws NullPointerException if the first
	 * deployment is unset, and the same holds for the second deployment and both sound signal ids.
	 */
	@Override
	public Integer getLoggerDeploymentId1() {
		return loggerDeployment1.getId();
	}

	@Override
	public LoggerDeployment getLoggerDeployment2() {
		return loggerDeployment2;
	}
	
	@Override
	public Integer getLoggerDeploymentId2() {
		return loggerDeployment2.getId();
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public double getMaxTime() {
		return maxTime;
	}
	
	public double getMaxVal() {
		return maxVal;
	}

	/**
	 * Returns the day stored by setMeasStartTime, not the exact start time.
	 */
	@NonNull
	public Date getMeasStartDate() {
		return measDate;
	}
	
	@NonNull
	@Override
	public Date getMeasStartTime() {
		return getMeasStartDate();
	}
	
	public Double getPeakSupprMaxDt_s() {
		return peakSupprMaxDt_s;
	}

	public Double getPeakSupprMinDt_s() {
		return peakSupprMinDt_s;
	}

	@Override
	public double getQuality() {
		return quality;
	}
	
	public double getSamplingRate() {
		return samplingRate;
	}

	@Override
	public SoundSignal getSoundSignal1() {
		return soundSignal1;
	}
	
	@Override
	public Integer getSoundSignalId1() {
		return soundSignal1.getId();
	}

	@Override
	public SoundSignal getSoundSignal2() {
		return soundSignal2;
	}
	
	@Override
	public Integer getSoundSignalId2() {
		return soundSignal2.getId();
	}

	@Override
	public boolean isPipeProvided() {
		return isPipeProvided;
	}

	@Override
	public void setCoord(GeoPoint coord) {
		setLatitude(coord.getLat());
		setLongitude(coord.getLon());
	}
	
	public void setDbMax(Double dbMax) {
		this.dbMax = dbMax;
	}

	@Override
	public void setDistA(double distA) {
		this.distA = distA;
	}

	@Override
	public void setDistB(double distB) {
		this.distB = distB;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	/**
	 * A null connection passes the cast and clears the optional link; any other PipeItem type
	 * fails with ClassCastException.
	 */
	public void setLoggerConnection(PipeItem loggerConnection) {
		this.loggerConnection = (LoggerConnection) loggerConnection;
	}

	/**
	 * The setters taking interface types accept only the concrete database classes
	 * LoggerDeployment and SoundSignal and fail the cast otherwise.
	 */
	@Override
	public void setLoggerDeployment1(LoggerDeployment2 loggerDeployment1) {
		this.loggerDeployment1 = (LoggerDeployment) loggerDeployment1;
	}

	@Override
	public void setLoggerDeployment2(LoggerDeployment2 loggerDeployment2) {
		this.loggerDeployment2 = (LoggerDeployment) loggerDeployment2;
	}

	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public void setMaxTime(double maxTime) {
		this.maxTime = maxTime;
	}

	@Override
	public void setMaxVal(double maxVal) {
		this.maxVal = maxVal;
	}
	
	public void setPeakSupprMaxDt_s(Double peakSupprMaxDt_s) {
		this.peakSupprMaxDt_s = peakSupprMaxDt_s;
	}

	public void setPeakSupprMinDt_s(Double peakSupprMinDt_s) {
		this.peakSupprMinDt_s = peakSupprMinDt_s;
	}

	@Override
	public void setPipeProvided(boolean isPipeProvided) {
		this.isPipeProvided = isPipeProvided;
	}

	
	@Override
	public void setQuality(double quality) {
		this.quality = quality;
	}

	@Override
	public void setSamplingRate(double samplingRate) {
		this.samplingRate = samplingRate;
	}

	@Override
	public void setSoundSignal1(SoundSignal2 soundSignal1) {
		this.soundSignal1 = (SoundSignal) soundSignal1;
	}

	@Override
	public void setSoundSignal2(SoundSignal2 soundSignal2) {
		this.soundSignal2 = (SoundSignal) soundSignal2;
	}

	public LoggerConnection getLoggerConnectionEntity() {
		return loggerConnection;
	}
	
	/**
	 * Only the day is kept: the time of day is dropped through DateUtil.startOfDay, so
	 * getMeasStartTime gives back that day's start.
	 */
	@Override
	public void setMeasStartTime(@NonNull Date measStartTime) {
		measDate = DateUtil.startOfDay(measStartTime);
	}

	
	/**
	 * Overload for GeoLocation; both overloads split the point into the latitude and longitude
	 * columns, which getCoord recombines.
	 */
	public void setCoord(GeoLocation coord) {
		setLatitude(coord.getLat());
		setLongitude(coord.getLon());
	}
	
	public SpectrumFilter[] getFilterBands() {
		return null;
	}
	
	/**
	 * Delegates to CorrelationUtil.hasNoHighCompression, while isHighCompression below uses
	 * hasHighCompression; both are derived from this row at call time, not stored.
	 */
	public boolean isFrequencyDomain() {
		return CorrelationUtil.hasNoHighCompression(this);
	}
	
	@Override
	public boolean isHighCompression() {
		return CorrelationUtil.hasHighCompression(this);
	}
	
	/**
	 * Sync state is not a column: it is whatever CorrelationValidator.isValid decides for this
	 * correlation when called.
	 */
	@Override
	public boolean isSynced() {
		return CorrelationValidator.isValid(this);
	}
}
