/*
 * Converts records read from a logger (SatelliteRecord, RecordBuffer, SignalHeader, LoggerStatus)
 * into Measurement, SoundSignal, SignalMeasBlock and MeasurementHistogram entities. The create
 * methods build a Measurement and pass it to the sound store's replaceDuplicateMeasurements before
 * returning it. The save methods then attach child entities to that measurement and persist them
 * through DAOs, so a measurement is created before anything is saved against it. The preference
 * helpers keep the link key under "Link_Pref_Key" in both the default shared preferences and the
 * project settings, and read the company name from "company.name".
 */
package app.export;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.axis.DateUtil;
import app.dravevo.LoggerStatus;
import app.dravevo.RecordBuffer;
import app.dravevo.SatelliteRecord;
import app.dravevo.SignalHeader;
import app.convert.ArrayConverter;
import app.core.ProjectState;
import app.deployment.logger.LoggerDeployment2;
import app.hash.StringEncoder;
import melbetix.soundsignal.SoundSignalPurpose;
import melbetix.soundsignal.SoundSignalType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.MeasurementHistogram;
import eu.alvavan.common.android.model.db.SignalMeasBlock;
import eu.alvavan.common.android.model.db.SoundSignal;

import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * Static helpers that turn logger and galnezo records into database entities and save them, plus
 * helpers for the link key and company name kept in the default shared preferences.
 */
public class MeasurementHelper {
	private static final Logger log = LoggerFactory.getLogger(MeasurementHelper.class);

	/**
	 * Calculate the noise interval.
	 * Ensure measurements do not contain more than 360 noise blocks and noise block do not contain
	 * less than 3 seconds of audio data.
	 * @param start Start time or start of list
	 * @param end End time or end of list
	 * @return Seconds for which an average noise block should be calculated.
	 */
	public static int calculateNoiseInterval(Date start, Date end) {
		// The difference is taken as a double so that ceil rounds up partial seconds instead of an
		// integer division truncating them.
		double difference = end.getTime() - start.getTime();
		int seconds = (int) Math.ceil(difference / 1000d);
		// One hour is 3600 s, and 3600 / 360 gives 10. Ten minutes is 600 s, and 600 / 360 gives
		// 1, which the floor raises to 3. An end before the start also yields 3.
		int noiseInterval = Math.max(seconds / 360, 3);
		log.info("calculated noise interval is " + noiseInterval + " sec");
		return noiseInterval;
	}

	/**
	 * Returns null for a null header; otherwise it copies header values into the new SoundSignal
	 * without saving it.
	 */
	public static SoundSignal toSoundSignal(SignalHeader correlationSignal) {
		SoundSignal soundSignal = null;
		if (correlationSignal != null) {
			soundSignal = new SoundSignal();
			soundSignal.setMeasStartTime(correlationSignal.getTime(0));
			soundSignal.setSamplingRate(correlationSignal.getSampleRate());
			soundSignal.setMeasDuration(correlationSignal.getSampleCount());
			soundSignal.setPrepareClockSyncTime(correlationSignal.getEndTime());
			soundSignal.setPrepareTime(correlationSignal.getStopTime());
			soundSignal.setPrepareTimeDiff(correlationSignal.getFrameCount());
			soundSignal.setReadClockSyncTime(correlationSignal.getStartTime());
			soundSignal.setReadTime(correlationSignal.getCreatedDate());
			soundSignal.setReadTimeDiff(correlationSignal.getSerialNumber());
			soundSignal.setSoundSignalType(correlationSignal.getCompression());
			log.info("converted CorrelationSignal to SoundSignal!");
		}
		return soundSignal;
	}

	/**
	 * Every id, including the last, is followed by "&&", e.g. {3, 7} gives "3&&7&&" in set
	 * iteration order; an empty set gives "".
	 */
	public static String joinIds(Set<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids) {
			sb.append(id).append("&&");
		}
		return sb.toString();
	}

	public static Measurement createLoggerMeasurement(LoggerDeployment2 deployment, SatelliteRecord satelliteRecord, int nodeId) {
		Measurement measurement  = new Measurement();
		measurement.setAmpLevel(satelliteRecord.getLatitude());
		measurement.setDeployment(deployment);
		measurement.setBattVoltage(satelliteRecord.getLongitude());
		measurement.setGpsQuality(deployment.getGpsQuality());
		measurement.setMeasStartTime(satelliteRecord.getDate());
		// Overrides the start set on the previous line, so the stored start is the normalized
		// getStartTime value.
		measurement.setMeasStartTime(DateUtil.normalizeTime(satelliteRecord.getStartTime()));
		measurement.setMeasStopTime(satelliteRecord.getEndTime());
		measurement.setReadTime(new Date());
		measurement.setSamplingTime(satelliteRecord.getInterval());
		measurement.setTempMax(satelliteRecord.getSpeed());
		measurement.setTempMin(satelliteRecord.getAltitude());
		measurement.setLeakValue(satelliteRecord.getSensorType());
		// dbMax and dbMin are set only for a non-negative scale; otherwise they keep the
		// Measurement defaults.
		if (satelliteRecord.getScale() >= 0) {
			measurement.setDbMax(satelliteRecord.getPeakFrequency());
			measurement.setDbMin(satelliteRecord.getFirstFrequency());
		}
		// Runs before the return, so the caller receives the measurement after the duplicate
		// replacement has handled it.
		ProjectState.getInstance().getSoundStore().replaceDuplicateMeasurements(measurement);
		log.info("created measurement from logger {} start {} amp level {}",
				nodeId, measurement.getMeasStartTime(), measurement.getAmpLevel());
		return measurement;
	}

	public static Measurement createListeningMeasurement(LoggerDeployment2 deployment, RecordBuffer correlationSignal) {
		// Fields that this listening source has no value for are filled with -1, or with 0 for the
		// integer fields.
		Double minusOne = -1d;
		Measurement measurement  = new Measurement();
		// The amp level comes from the buffer's mode, widened to double.
		measurement.setAmpLevel((double) correlationSignal.getMode());
		measurement.setDeployment(deployment);
		measurement.setBattVoltage(minusOne);
		measurement.setGpsQuality(deployment.getGpsQuality());
		measurement.setMeasStartTime(correlationSignal.getStartTime());
		measurement.setMeasStartTime(DateUtil.normalizeTime(correlationSignal.getStartTime()));
		measurement.setMeasStopTime(correlationSignal.getEndTime());
		measurement.setReadTime(new Date());
		measurement.setSamplingTime(0);
		measurement.setTempMax(minusOne);
		measurement.setTempMin(minusOne);
		measurement.setLeakValue(0);
		measurement.setDbMax(minusOne);
		measurement.setDbMin(minusOne);
		ProjectState.getInstance().getSoundStore().replaceDuplicateMeasurements(measurement);
		log.info("created listening measurement from {}", measurement.getMeasStartTime());
		return measurement;
	}

	public static void saveHistogram(SatelliteRecord satelliteRecord, Measurement measurement) {
		MeasurementHistogram histogram = new MeasurementHistogram();
		histogram.setHistogramData(satelliteRecord.getSpectrum());
		histogram.setMeasurement(measurement);
		ProjectState.getDatabase().getDb().getMeasurementHistogramDao().create(histogram);
	}

	public static Measurement createMeasurementWithoutHistogram(
			LoggerDeployment2 deployment,
			LoggerStatus loggerStatus,
			SignalHeader correlationSignal,
			int nodeId) {

		Measurement measurement = new Measurement();
		measurement.setDeployment(deployment);
		// Battery voltage and temperature come from the status record; min and max temperature are
		// both set to the same reading.
		measurement.setBattVoltage(loggerStatus.voltage);
		measurement.setGpsQuality(deployment.getGpsQuality());
		// offset of the first block: its count scaled by 1/32768
		int gmtMsOffset = (int) Math.round(correlationSignal.getCount(0) * 3.0517578125e-05);
		Date signalStartTime = DateUtil.addOffset(correlationSignal.getTime(0), gmtMsOffset);
		measurement.setMeasStartTime(signalStartTime);
		// The stop time is the computed start plus the header's sample count, passed to the same
		// addOffset helper.
		measurement.setMeasStopTime(DateUtil.addOffset(signalStartTime, correlationSignal.getSampleCount()));
		measurement.setReadTime(new Date());
		measurement.setTempMax(loggerStatus.temperature);
		measurement.setTempMin(loggerStatus.temperature);
		ProjectState.getInstance().getSoundStore().replaceDuplicateMeasurements(measurement);
		log.info("created measurement from logger {} start {} no histogram", nodeId, measurement.getMeasStartTime());
		return measurement;
	}

	/**
	 * The sound signal is created in the DAO first, so the single block can refer to it.
	 */
	public static void saveListeningBlock(RecordBuffer correlationSignal, SoundSignal soundSignal, Measurement measurement) {
		soundSignal.setMeasurement(measurement);
		ProjectState.getDatabase().getDb().getSoundSignalDao().create(soundSignal);
		// A listening buffer is stored as one block with index 0 and count 0; its ints are
		// converted by intsToShortBytes.
		SignalMeasBlock signalMeasBlock = new SignalMeasBlock(
				0,
				correlationSignal.getStartTime(),
				0,
				ArrayConverter.intsToShortBytes(correlationSignal.getBuffer()),
				soundSignal);
		ProjectState.getDatabase().getDb().getSignalMeasBlockDao().create(signalMeasBlock);
	}

	/**
	 * Builds an unsaved PCM 16-bit microphone signal in which every clock and read time equals the
	 * buffer start and both diffs are 0.
	 */
	public static SoundSignal createSoundSignal(RecordBuffer correlationSignal, double sampleRate) {
		SoundSignal soundSignal = new SoundSignal();
		soundSignal.setMeasStartTime(correlationSignal.getStartTime());
		soundSignal.setSamplingRate(sampleRate);
		// The duration is the sample count divided by the rate, rounded, e.g. 16000 samples at
		// 8000 gives 2; sampleRate must be non-zero.
		soundSignal.setMeasDuration((int) Math.round((double) correlationSignal.getBuffer().length / sampleRate));
		soundSignal.setPrepareClockSyncTime(correlationSignal.getStartTime());
		soundSignal.setPrepareTime(correlationSignal.getStartTime());
		soundSignal.setPrepareTimeDiff(0);
		soundSignal.setReadClockSyncTime(correlationSignal.getStartTime());
		soundSignal.setReadTime(correlationSignal.getStartTime());
		soundSignal.setReadTimeDiff(0);
		soundSignal.setSoundSignalPurpose(SoundSignalPurpose.MICROPHONE);
		soundSignal.setSoundSignalType(SoundSignalType.PCM_16BIT);
		return soundSignal;
	}

	/**
	 * The sound signal is persisted before its blocks so each block can reference it.
	 */
	public static void saveCorrelationBlocks(SignalHeader correlationSignal, SoundSignal soundSignal, Measurement measurement) {
		soundSignal.setMeasurement(measurement);
		ProjectState.getDatabase().getDb().getSoundSignalDao().create(soundSignal);
		log.info(correlationSignal.getBlockCount() + " blocks in correlationSignal from " + soundSignal.getMeasStartTime());
		// One block row per header block, carrying that block's index, time, count and data.
		for (int i = 0; i < correlationSignal.getBlockCount(); i++) {
			SignalMeasBlock signalMeasBlock = new SignalMeasBlock(
					i,
					correlationSignal.getTime(i),
					correlationSignal.getCount(i),
					correlationSignal.getBlock(i),
					soundSignal);
			ProjectState.getDatabase().getDb().getSignalMeasBlockDao().create(signalMeasBlock);
		}
	}

	/**
	 * Reads the preference first; a null or whitespace-only value falls back to the project
	 * setting. A non-null fallback is copied back into both stores through saveLinkKey. The result
	 * can be null when neither store has a key, and the cast throws if the setting is not a
	 * String.
	 */
	public static String getLinkKey(Context activityContext) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityContext);
		String linkKey = sharedPreferences.getString("Link_Pref_Key", null);
		if (linkKey == null || linkKey.trim().isEmpty()) {
			linkKey = (String) ProjectState.getInstance().getSetting("Link_Pref_Key");
			if (linkKey != null) {
				saveLinkKey(activityContext, linkKey);
			}
		}
		return linkKey;
	}

	public static String getCompanyName(Context activityContext) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityContext);
		// The "" default means an absent preference reads as empty rather than null.
		return sharedPreferences.getString("company.name", "");
	}

	public static String encodeValue(Context activityContext, String value) {
		StringEncoder linkEncoder = new StringEncoder();
		// A fixed prefix is joined to the value before encoding, so the same value always encodes
		// to the same result.
		linkEncoder.update("SALT_PLACEHOLDER" + value);
		return linkEncoder.encode();
	}

	/**
	 * True only for a non-empty stored company name.
	 */
	public static boolean hasCompanyName(Context activityContext) {
		String companyName = getCompanyName(activityContext);
		return companyName != null && !companyName.isEmpty();
	}

	/**
	 * Uses a null default and an exact, case-sensitive comparison, so an absent name or a
	 * different case gives false.
	 */
	public static boolean isSpecialCompany(Context activityContext) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityContext);
		String companyName = sharedPreferences.getString("company.name", null);
		return companyName != null && companyName.equals(".acme.");
	}

	/**
	 * Build a regular expression pattern for a given macAddress string
	 * @param macAddress macAddress string
	 * @return regular expression pattern
	 */
	public static String buildLinkPattern(Context activityContext, String macAddress) {
		// The trimmed value must have at least two characters, or the substring call below throws.
		macAddress = macAddress.trim();

		// a 7 digit mac, e.g. '1234567', matches anywhere in the link
		if (macAddress.matches("^\\d{7}$")) {
			return ".*" + macAddress + ".*";
		}
		String linkPattern = macAddress;
		// A trailing ".*" turns the pattern into a prefix match when it is used with full-string
		// matching.
		if ( isSpecialCompany(activityContext) ||  macAddress.length() >= 9 ) {
			linkPattern += ".*";
		}
		// For example, "cl12345678" is 10 characters long and first becomes "cl12345678.*", then
		// "(CL|cl)12345678.*". Any case of the first two letters, such as "Cl", is replaced by the
		// same group.
		String macAddrStart = linkPattern.substring(0, 2).toLowerCase(Locale.US);
		if (macAddrStart.equals("cl")) {
			linkPattern = "(CL|cl)" + linkPattern.substring(2);
		}
		if (macAddrStart.equals("zs")) {
			linkPattern = "(ZS|zs)" + linkPattern.substring(2);
		}
		return linkPattern;
	}

	/**
	 * Save the link key both in the shared preferences and the project settings
	 * @param linkKey link key
	 */
	public static void saveLinkKey(Context activityContext, String linkKey) {
		// apply() updates the in-memory preferences at once and writes to disk in the background;
		// the project setting is stored after that.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityContext);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("Link_Pref_Key", linkKey);
		editor.apply();
		ProjectState.getInstance().storeProjectSetting("Link_Pref_Key", linkKey);
	}
}
