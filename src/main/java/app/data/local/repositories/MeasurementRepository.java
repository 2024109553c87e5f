/*
 * Turns the stored measurements of a logger deployment into chart data: a daily series of minimum
 * levels, a histogram curve and a chroma fingerprint curve. It also writes edited correlation
 * curves and spectra back to storage. The daily series relies on groupByDate, which buckets
 * measurements by their measurement date and keeps one measurement per day, chosen with
 * MeasurementTimeComparator. All storage access goes through DAOs of the shared project database.
 */
package app.data.local.repositories;

import androidx.annotation.NonNull;

import app.comparators.MeasurementTimeComparator;
import app.core.ProjectState;
import app.deployment.logger.correlation.CurveCorrelation;
import app.measurement.signal.HistogramSource;
import app.schedule.source.CellSource;
import app.fingerprint.ChromaFingerprinter;
import app.axis.DateUtil;
import app.chart.ArrayDataCurve;
import app.chart.DataCurve;
import app.util.collect.DatedPairList;
import app.convert.ArrayConverter;
import c.a.a.g.j.window.KaiserWindow;

import eu.alvavan.common.android.model.db.CorrelationCoherenceSpectrum;
import eu.alvavan.common.android.model.db.CorrelationCurve;
import eu.alvavan.common.android.model.db.CorrelationSpectrum;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.SoundSignal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasurementRepository implements CellSource<Date> {

	/**
	 * Sorts each day's list with MeasurementTimeComparator and keeps the first element, which is
	 * the latest start. For example, start times of 02:00 and 03:00 on one day keep the 03:00
	 * measurement. On equal start times, a measurement without a sound signal comes first. Each
	 * comparison reloads both measurements from the DAO.
	 */
	private HashMap<Date,Measurement> groupByDate(int theDeploymentId,
												  @NonNull Date theFirstDate,
												  @NonNull Date theLastDate) {
		List<Measurement> measurements;

		measurements = ProjectState.getDatabase().getDb().getMeasurementDao()
				.findMeasurementsForLoggerDeploymentBetweenDates(theDeploymentId, theFirstDate, theLastDate);

		HashMap<Date, List<Measurement>> map = new HashMap<>();
		for (Measurement mm : measurements) {
			// The list is created on the first measurement of a date and put back after every add,
			// so each measurement lands in its date's list.
			List<Measurement> lm = map.get(mm.getMeasDate());
			if (lm == null) {
				lm = new ArrayList<>();
			}
			lm.add(mm);
			map.put(mm.getMeasDate(), lm);
		}

		HashMap<Date,Measurement> res = new HashMap<>();
		for (Map.Entry<Date, List<Measurement>> me : map.entrySet()) {
			List<Measurement> lm = me.getValue();
			if (!lm.isEmpty()) {
				Collections.sort(lm, new MeasurementTimeComparator());
				res.put(me.getKey(), lm.get(0));
			}
		}

		return res;
	}

	@Override
	public void saveCurve(@NonNull DataCurve theCurve, int theCurveId) {
		// Precondition: a curve row already exists for this correlation id. Only its data is
		// replaced, and then the row is updated.
		CurveCorrelation cc = ProjectState.getDatabase().getDb().getCorrelationCurveDao().findCorrelationCurveForCorrelation(theCurveId);
		cc.setCurveData(theCurve.getData());
		ProjectState.getDatabase().getDb().getCorrelationCurveDao().update((CorrelationCurve) cc);
	}

	@Override
	public void saveSpectrum(@NonNull DataCurve theSpectrum, int theSpectrumId) {
		// As in saveCurve, the spectrum row stored for the correlation must already exist; its
		// data is replaced and the row updated in place.
		CorrelationSpectrum cs = ProjectState.getDatabase().getDb().getCorrelationSpectrumDao().findCorrelationSpectrumForCorrelation(theSpectrumId);
		cs.setSpectrumData(theSpectrum.getData());
		ProjectState.getDatabase().getDb().getCorrelationSpectrumDao().update(cs);
	}

	@Override
	public void saveCoherenceSpectrum(@NonNull DataCurve theSpectrum, int theSpectrumId) {
		// The coherence spectrum follows the same rule: it is looked up by correlation id and must
		// exist before its data is replaced.
		CorrelationCoherenceSpectrum cs = ProjectState.getDatabase().getDb().getCorrelationCoherenceSpectrumDao().findCorrelationCoherenceSpectrumForCorrelation(theSpectrumId);
		cs.setSpectrumData(theSpectrum.getData());
		ProjectState.getDatabase().getDb().getCorrelationCoherenceSpectrumDao().update(cs);
	}

	@Override
	public ArrayDataCurve loadHistogram(int theHistogramId) {
        // Returns null when the measurement or its histogram is missing. Otherwise the integer
        // bins are copied into doubles and wrapped in a curve built with 0 and 0.5 as its further
        // arguments.
        Measurement m = ProjectState.getDatabase().getDb().getMeasurementDao().queryForId(theHistogramId);
		if (m == null) {
			return null;
		}
		HistogramSource histogram = m.getHistogram();
		if (histogram == null) {
			return null;
		}
		int[] bins = histogram.getHistogramData();
		double[] x = new double[bins.length];
		for (int i = 0; i < x.length; i++) {
			x[i] = bins[i];
		}
		return new ArrayDataCurve(x, 0, 0.5);
	}

	@Override
	public DatedPairList<Double> findDbMinSeries(int theDeploymentId,
												 @NonNull Date theFirstDate,
												 @NonNull Date theLastDate) {
		// Both ends are cut to the start of their day, so every calendar day from first through
		// last gets one entry. A range spanning three calendar days yields three entries.
		Date d1 = DateUtil.startOfDay(theFirstDate);
		Date d2 = DateUtil.startOfDay(theLastDate);
		HashMap<Date,Measurement> refs = groupByDate(theDeploymentId, d1, d2);
		DatedPairList<Double> res = new DatedPairList<>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(d1);
		// The !after test makes the last day inclusive. A day gets a value only when a
		// measurement's getMeasDate exactly equals that day's start as produced by the Calendar.
		while (!cal.getTime().after(d2)) {
			Measurement m = refs.get(cal.getTime());
			Double dbMin = null;
			if (m != null) {
                // A day whose chosen measurement has no histogram keeps a null value, just like a
                // day with no measurement at all.
                if (m.getHistogram() != null) {
                    dbMin = m.getDbMin();
                }
			}
			res.add(cal.getTime(), dbMin);
			cal.add(Calendar.DATE, 1);
		}
		return res;
	}


	private double[] window;
	{
		window = new KaiserWindow().computeWindow(256);
	}

	@Override
	public ArrayDataCurve loadFingerprint(int theMeasId) {
		// Returns null when the measurement or its sound signal is missing. Otherwise the float
		// samples are converted to doubles, fingerprinted with ChromaFingerprinter and copied into
		// a curve built with 0 and 4.0 as its further arguments.
		Measurement m = ProjectState.getDatabase().getDb().getMeasurementDao().queryForId(theMeasId);
		if (m == null) {
			return null;
		}
		SoundSignal sound = m.getSoundSignal();
		if (sound == null) {
			return null;
		}
		float[] floats = sound.getSignalDataAsFloat();

		ChromaFingerprinter fingerprinter = new ChromaFingerprinter();
		double[] output = fingerprinter.computeFingerprint(ArrayConverter.floatsToDoubles(floats));

		sound.getSamplingRate();
		ArrayDataCurve result = new ArrayDataCurve(new double[output.length], 0, 4.0);
		for (int i = 0; i < output.length; i++) {
			result.setValue(i, output[i]);
		}
		return result;
	}
}
