/*
 * Holds the sync parameters of one project: radio window, wake-up and interval settings, noise
 * measurement and correlation recording. Both constructors start from initDefaults, and the
 * OperatingType constructor then overlays the defaults for that type. save copies every field into
 * a new CacheStore under fixed string keys and hands it to the project store. load reads the same
 * keys back and overwrites a field only when its key holds a non-null value, so absent keys leave
 * the current, usually default, values in place. Times are Date values on a fixed day, so only
 * hour and minute carry meaning.
 */
package app.galnezo;

import app.cache.store.CacheStore;
import app.core.ProjectState;
import app.device.model.OperatingType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Calendar;
import java.util.Date;

/**
 * Class with the values needed for the sync process, stored per project
 */
public class SyncSettings {

	/**
	 * Default for the standby interval and the wake-up duration
	 */
	public static int DEFAULT_INTERVAL = 30;


	/**
	 * The time-of-day fields are built by makeTime or passed in through setters, and the int
	 * fields are stored and restored unchanged, with no range check in setters or load.
	 */
	private boolean radioWindowEnabled;
	private Date radioStart;
	private Date radioEnd;
	private int activeInterval;
	private int standbyInterval;
	private int wakeupDuration;
	/**
	 * There is no setter for this field, so it changes only through load, yet save still writes
	 * it.
	 */
	private int loggerLockMinutes;
	private boolean noiseEnabled;
	private Date noiseStart;
	private Date noiseEnd;
	private int noiseInterval;
	private boolean correlationRecording;
	private Date correlationStart;
	private int sampleFactor;
	private int correlationTypes;
	private int correlationPause;
	private int correlationDuration;
	private int signalType;
	private boolean linkTime;
	private Logger log = LoggerFactory.getLogger(SyncSettings.class);

	/**
	 * Gives only the plain defaults with no operating-type overlay; stored project values appear
	 * only after load is called.
	 */
	public SyncSettings() {
		initDefaults();
	}

	/**
	 * Sets every field except the logger, so each field has a value before any overlay or load;
	 * the default radio window lasts one minute, 18:00 to 18:01.
	 */
	private void initDefaults() {
		radioWindowEnabled=false;
		radioStart = makeTime(18,  0);
		radioEnd = makeTime(18,  1);
		activeInterval=5;
		loggerLockMinutes=3;
		// DEFAULT_INTERVAL is read at construction time, and since it is not final, a change to it
		// affects only instances created afterwards.
		standbyInterval=DEFAULT_INTERVAL;
		wakeupDuration=DEFAULT_INTERVAL;
		linkTime=false;
		
		noiseEnabled=false;
		noiseStart = makeTime(2,  0);//2 am
		noiseEnd = makeTime(4,  0);//4 am
		noiseInterval = 30;
		
		correlationRecording=false;
		correlationStart = makeTime(3,0);
		sampleFactor=32;
		correlationTypes=1;
		correlationDuration=16;
		// Duration and pause add up to 60, 16 recording plus 44 pause; setCorrelationDuration and
		// setCorrelationPause each change one value without touching the other, so that sum holds
		// only as long as callers keep it.
		correlationPause=60-16;
		
		signalType=0;
	}

	/**
	 * Overlay for DRIVEBY that opens the radio window from 08:00 to 12:00 with activeInterval 6
	 * and switches noise measurement on with interval 20; fields not set here keep their
	 * initDefaults values, so noiseStart and noiseEnd stay 02:00 and 04:00.
	 */
	private void applyDrivebyDefaults() {
		radioWindowEnabled=true;
		radioStart = makeTime(8, 0);
		radioEnd = makeTime(12, 00);
		activeInterval=6;
		noiseEnabled=true;
		noiseInterval=20;
	}

	private void enableNoiseMeasurement() {
		noiseEnabled=true;
	}

	/**
	 * Builds a Date on 1 January 1970 in the default time zone with the given hour and minute and
	 * zero seconds, so makeTime(18, 1) gives 18:01 that day. Calendar is lenient by default, so an
	 * hour of 24 rolls over to 2 January instead of failing.
	 */
	private Date makeTime(int hour, int min) {
		Calendar cal=Calendar.getInstance();
		cal.set(Calendar.YEAR, 1970);
		cal.set(Calendar.DAY_OF_YEAR, 1);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public void setSignalType(int signalType) {
		this.signalType=signalType;
	}
	
	public void setCorrelationStart(Date corrStart) {
		this.correlationStart=corrStart;
	}

	public void setNoiseEnabled(boolean enabled) {
		this.noiseEnabled=enabled;
	}

	public void setNoiseEnd(Date noiseEnd) {
		this.noiseEnd=noiseEnd;
	}

	public void setNoiseInterval(int interval) {
		this.noiseInterval=interval;
	}

	public void setNoiseStart(Date noiseStart) {
		this.noiseStart=noiseStart;
	}

	public void setRadioWindowEnabled(boolean radioWindowEnabled) {
		this.radioWindowEnabled = radioWindowEnabled;
	}
	
	public void setRadioEnd(Date radioEnd) {
		this.radioEnd=radioEnd;
	}

	public void setRadioStart(Date radioStart) {
		this.radioStart=radioStart;
	}

	public void setLinkTime(boolean lt) {
		this.linkTime=lt;
	}

	public void setWakeupDuration(int d) {
		this.wakeupDuration=d;
	}

	/**
	 * A fresh CacheStore is built on each call and every setting is written, so the stored set is
	 * complete; each key string must match the one read in load exactly, or load will not find the
	 * value and keeps the field's current one.
	 */
	public void save(int projectId) {
		CacheStore projectCache = new CacheStore();

		projectCache.put("radio_window_enable", this.radioWindowEnabled);
		projectCache.put("radio_operation_starttime", this.radioStart);
		projectCache.put("radio_operation_endtime", this.radioEnd);
		projectCache.put("sync.loggerlock.minutes",this.loggerLockMinutes);
		
		projectCache.put("noise_measurement_enable", this.noiseEnabled);
		projectCache.put("noise_measurement_starttime", this.noiseStart);
		projectCache.put("noise_measurement_endtime", this.noiseEnd);
		projectCache.put("noise_measurement_interval", this.noiseInterval);
		
		projectCache.put("sync.radiowindow.interval.active", this.activeInterval);
		projectCache.put("sync.radiowindow.interval.standby", this.standbyInterval);
		
		projectCache.put("sync.correlation.recordingactive",this.correlationRecording);
		projectCache.put("correlation_start", this.correlationStart);
		projectCache.put("sync.correlation.recordingduration", this.correlationDuration);
		projectCache.put("sync.correlation.sampfact",this.sampleFactor);
		projectCache.put("correlation_types", this.correlationTypes);
		projectCache.put("correlation_pause",this.correlationPause);
		projectCache.put("sync.correlation.signal.type", this.signalType);
		
		projectCache.put("sync.wakeup.duration",this.wakeupDuration);
		projectCache.put("sync.set.link.time", this.linkTime);
		
		log.debug("SyncSettings save wakeup="+wakeupDuration);
		ProjectState.getInstance().getProjectStore().saveProjectSettings(projectId, projectCache);

	}

	public int getCorrelationPause() {
		return correlationPause;
	}

	public int getCorrelationTypes() {
		return correlationTypes;
	}

	public int getCorrelationDuration() {
		return correlationDuration;
	}
	public int getSampleFactor() {
		return sampleFactor;
	}

	public int getSignalType() {
		return signalType;
	}

	public Date getCorrelationStart() {
		return correlationStart;
	}

	public int getLoggerLockMinutes() {
		return loggerLockMinutes;
	}

	public Date getNoiseEnd() {
		return noiseEnd;
	}

	public int getNoiseInterval() {
		return noiseInterval;
	}

	public Date getNoiseStart() {
		return noiseStart;
	}

	public int getStandbyInterval() {
		return standbyInterval;
	}

	public int getActiveInterval() {
		return activeInterval;
	}

	public Date getRadioEnd() {
		return radioEnd;
	}

	public Date getRadioStart() {
		return radioStart;
	}

	public int getWakeupDuration() {
		return wakeupDuration;
	}

	public boolean isCorrelationRecording() {
		return correlationRecording;
	}

	public boolean isNoiseEnabled() {
		return noiseEnabled;
	}

	public boolean isRadioWindowEnabled() {
		return radioWindowEnabled;
	}
	
	public boolean isLinkTime() {
		return this.linkTime;
	}
	
	/**
	 * Load setup from the project store
	 */
	public void load(int projectId) {
		
		// Each value is cast to the type save wrote, and a stored value of another type makes the
		// cast throw ClassCastException, leaving the fields assigned by earlier steps with their
		// new values.
		CacheStore projectCache = ProjectState.getInstance().getProjectStore().loadProjectSettings(projectId);

		Boolean radioWindowEn = (Boolean)projectCache.getValue("radio_window_enable");
		if (radioWindowEn != null) {
			this.radioWindowEnabled=radioWindowEn;
		}
		Date rStart = (Date)projectCache.getValue("radio_operation_starttime");
		if (rStart != null) {
			this.radioStart=rStart;
		}
		Date rEnd = (Date) projectCache.getValue("radio_operation_endtime");
		if (rEnd != null) {
			this.radioEnd=rEnd;
		}
		Integer intLock = (Integer) projectCache.getValue("sync.loggerlock.minutes");
		if(intLock != null) {
			this.loggerLockMinutes = intLock;
		}
		
		Boolean nEnabled =(Boolean) projectCache.getValue("noise_measurement_enable");
		if (nEnabled != null) {
			this.noiseEnabled=nEnabled;
		}
		Date nStart =(Date) projectCache.getValue("noise_measurement_starttime");
		if (nStart != null) {
			this.noiseStart = nStart;
		}
		Date nEnd =(Date) projectCache.getValue("noise_measurement_endtime");
		if (nEnd != null) {
			this.noiseEnd=nEnd;
		}
		Integer interval =(Integer) projectCache.getValue("noise_measurement_interval");
		if (interval != null) {
			this.noiseInterval = interval;
		}
		
		Integer standBy =(Integer) projectCache.getValue("sync.radiowindow.interval.standby");
		if(standBy != null) {
			this.standbyInterval = standBy;
		}
		
		Integer active = (Integer) projectCache.getValue("sync.radiowindow.interval.active");
		if(active != null) {
			this.activeInterval = active;
		}
		
		// The local variable shares the field's name, so the assignment needs this. to reach the
		// field; the same holds for linkTime further down.
		Integer wakeupDuration = (Integer) projectCache.getValue("sync.wakeup.duration");
		if(wakeupDuration != null) {
			this.wakeupDuration = wakeupDuration;
		}

		Boolean corrRec =(Boolean) projectCache.getValue("sync.correlation.recordingactive");
		if(corrRec != null) {
			this.correlationRecording = corrRec;
		}
		
		Date correlationStartTime = (Date) projectCache.getValue("correlation_start");
		if(correlationStartTime != null) {
			this.correlationStart = correlationStartTime;
		}
		
		Integer corrDuration = (Integer) projectCache.getValue("sync.correlation.recordingduration");
		if(corrDuration != null) {
			this.correlationDuration = corrDuration;
		}
		
		Integer sampFact = (Integer) projectCache.getValue("sync.correlation.sampfact");
		if(sampFact != null) {
			this.sampleFactor = sampFact;
		}
		
		Integer corrTypes = (Integer) projectCache.getValue("correlation_types");
		if(corrTypes != null) {
			this.correlationTypes = corrTypes;
		}
		
		Integer corrPause = (Integer) projectCache.getValue("correlation_pause");
		if(corrPause != null) {
			this.correlationPause = corrPause;
		}
		
		Integer corrSignalType = (Integer) projectCache.getValue("sync.correlation.signal.type");
		if(corrSignalType != null) {
			this.signalType =  corrSignalType;
		}
		
		Boolean linkTime = (Boolean) projectCache.getValue("sync.set.link.time");
		if(linkTime != null) {
			this.linkTime = linkTime;
		}

		return;
	}

	public void setCorrelationPause(int i) {
		this.correlationPause=i;
	}

	public void setCorrelationTypes(int i) {
		this.correlationTypes=i;
	}

	public void setCorrelationRecording(boolean b) {
		this.correlationRecording=b;
	}

	public void setCorrelationDuration(int progress) {
		this.correlationDuration=progress;
	}

	public void setSampleFactor(int i) {
		this.sampleFactor=i;
	}

	/**
	 * Construct SyncSettings with the default values for the given operating type.
	 */
	public SyncSettings(OperatingType type) {

		// Defaults come first and the type overlay second: LIFT_AND_SHIFT only switches noise
		// measurement on, DRIVEBY applies applyDrivebyDefaults, and any other type keeps the plain
		// defaults.
		initDefaults();
		switch(type) {
		case LIFT_AND_SHIFT:
			enableNoiseMeasurement();
			break;
		case DRIVEBY: 
			applyDrivebyDefaults();
			break;
		default:
			break;
		}
	}

}
