/*
 * Static helpers that look up, test and create filter bands for a correlation. Lookups go through
 * the measurement store and are keyed by the two logger deployment ids and the measurement start
 * time of the first sound signal. When that signal cannot be found, they return null and no bands
 * are examined. The first match in the store's order wins.
 */
package app.filter.controller;

import app.core.ProjectState;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.measurement.filter.SpectrumFilter;
import app.measurement.signal.SoundSignal2;
import app.schedule.source.GridSource;
import app.stats.Span;
import melbetix.soundsignal.SoundSignalType;
import melbetix.spectrum.FilterMode;

import eu.alvavan.common.android.model.db.Correlation;
import eu.alvavan.common.android.model.db.FilterBand2;
import eu.alvavan.common.android.model.db.SoundSignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CorrelationFilters {

	/**
	 * Returns the first band whose type is one of types, reloading each band from the database
	 * before reading its type. Returns null when the signal is missing or no band matches.
	 */
	static FilterBand2 findFilterBand(SignalPairCorrelation correlation, FilterMode[] types) {
		SoundSignal soundSignal1 = (SoundSignal) ProjectState.getInstance().getSoundStore().getSoundSignalById(correlation.getSoundSignalId1());
		if (soundSignal1 != null) {
			List<SpectrumFilter<Date>> filters = (List) ProjectState.getInstance().getMeasurementStore().findFilterBandsForDeployments(correlation.getLoggerDeploymentId1(), correlation.getLoggerDeploymentId2(), soundSignal1.getMeasStartTime());
			// Copied into a list so that contains can be used for the type test.
			List<FilterMode> filterTypes = new ArrayList(Arrays.asList(types));
			for(SpectrumFilter filter: filters) {
				FilterBand2 bandFilter = (FilterBand2) filter;
				ProjectState.getDatabase().getDb().getFilterBand2Dao().refresh(bandFilter);
				FilterMode type = bandFilter.getFilterType();
				if (filterTypes.contains(type)) {
					return bandFilter;
				}
			}
		}
		return null;
	}

	/**
	 * True only when the correlation exists and neither of its two signals is HIGH_COMPR; both
	 * signals are reloaded before their types are read.
	 */
	public static boolean isUsable(int correlationId) {
		SignalPairCorrelation correlation = (SignalPairCorrelation) ProjectState.getInstance().getMeasurementStore().getCorrelationById(correlationId);
		if (correlation != null) {
			SoundSignal2 ss1 = correlation.getSoundSignal1();
			ProjectState.getDatabase().getDb().getSoundSignalDao().refresh((SoundSignal) ss1);
			SoundSignal2 ss2 = correlation.getSoundSignal2();
			ProjectState.getDatabase().getDb().getSoundSignalDao().refresh((SoundSignal) ss2);
			SoundSignalType type1 = ss1.getSoundSignalType();
			SoundSignalType type2 = ss2.getSoundSignalType();

			if (type1 != SoundSignalType.HIGH_COMPR && type2 != SoundSignalType.HIGH_COMPR) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the type of the first active band; unlike findFilterBand, the bands are not reloaded
	 * first. Returns null for a null correlation, a missing signal or no active band.
	 */
	public static FilterMode getActiveFilterType(SignalPairCorrelation correlation) {
		if (correlation == null) {
			return null;
		}
		GridSource<Date, Date> measurementStore = ProjectState.getInstance().getMeasurementStore();

		SoundSignal soundSignal1 = (SoundSignal) ProjectState.getInstance().getSoundStore().getSoundSignalById(correlation.getSoundSignalId1());
		if (soundSignal1 != null) {
			List<SpectrumFilter<Date>> filters = (List) measurementStore.findFilterBandsForDeployments(correlation.getLoggerDeploymentId1(), correlation.getLoggerDeploymentId2(), soundSignal1.getMeasStartTime());
			for(SpectrumFilter filter: filters) {
				if (filter.isActive()) {
					return filter.getFilterType();
				}
			}
		}
		return null;
	}

	/**
	 * Builds a pass band (stopBand false) from span.getFirst() to span.getSecond() in Hz, at
	 * spectrum index 0. If the signal is missing, the start time is left unset.
	 */
	static SpectrumFilter newFilterBand(Span span, boolean active, Correlation correlation, FilterMode type) {
		GridSource<Date, Date> measurementStore = ProjectState.getInstance().getMeasurementStore();
		SpectrumFilter filterBand = (SpectrumFilter) measurementStore.newFilterBand();
		filterBand.setMinBoundary_Hz(span.getFirst());
		filterBand.setMaxBoundary_Hz(span.getSecond());
		filterBand.setActive(active);
		filterBand.setStopBand(false);
		filterBand.setSpectrumIndex(0);
		filterBand.setLoggerDeployment1(correlation.getLoggerDeployment1());
		filterBand.setLoggerDeployment2(correlation.getLoggerDeployment2());
		SoundSignal2<Date> soundSignal1 = ProjectState.getInstance().getSoundStore().getSoundSignalById(correlation.getSoundSignalId1());
		if (soundSignal1 != null) {
			filterBand.setCorrStartTime(soundSignal1.getMeasStartTime());
		}
		filterBand.setFilterType(type);
		return filterBand;
	}

	static List<SpectrumFilter<Date>> getAutoFilterBands(Correlation correlation) {
		SoundSignal soundSignal1 = (SoundSignal) ProjectState.getInstance().getSoundStore().getSoundSignalById(correlation.getSoundSignalId1());
		// A missing signal gives null, unlike an empty list, which means no AUTO bands were found.
		if (soundSignal1 == null) {
			return null;
		}
		List<SpectrumFilter<Date>> filters = (List) ProjectState.getInstance().getMeasurementStore().findFilterBandsForDeployments(correlation.getLoggerDeploymentId1(), correlation.getLoggerDeploymentId2(), soundSignal1.getMeasStartTime());
		List<SpectrumFilter<Date>> autoFilters = new ArrayList();
		for(SpectrumFilter<Date> filter: filters) {
			// Null entries are skipped, and only AUTO bands are kept, in store order.
			if (filter != null && filter.getFilterType() == FilterMode.AUTO) {
				autoFilters.add(filter);
			}
		}
		return autoFilters;
	}
}
