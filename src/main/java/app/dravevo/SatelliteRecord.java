package app.dravevo;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import app.comm.device.RecvCommand;

public class SatelliteRecord {

	private int year;
	private int month;
	private int sensorType;
	private double altitudeValue;
	private int heightValue;
	private double latitudeValue;
	private double longitudeValue;
	private double speedValue;
	private int duration;
	private int gain;
	private int scale;
	private int minutesOfDay;
	private int interval;
	private int[] spectrum;
	private int peakIndex;
	private int firstIndex;
	private int day;

	/**
	 * Instantiates a new satellite record.
	 *
	 * @param year the year
	 * @param month the month (1-12)
	 * @param day the day of month
	 * @param minutesOfDay the time in minutes from midnight
	 * @param duration the number of intervals
	 * @param interval the interval length in seconds
	 * @param gain the gain
	 * @param sensorType the type of sensor
	 * @param latitude the latitude
	 * @param longitude the longitude
	 * @param altitude the altitude
	 * @param speed the speed
	 * @param height the height
	 */
	public SatelliteRecord(int year, int month, int day, int minutesOfDay, int duration, int interval,
			int gain, int sensorType, double latitude, double longitude, double altitude, double speed, int height) {

		this.year = year;
		this.month = month;
		this.day = day;
		this.minutesOfDay = minutesOfDay;
		this.duration = duration;
		this.interval = interval;
		this.gain = gain;
		this.sensorType = sensorType;
		latitudeValue = latitude;
		longitudeValue = longitude;
		altitudeValue = altitude;
		speedValue = speed;
		heightValue = height;
		// A scale of -1 and a null spectrum mean readSpectrum has not run yet.
		scale = -1;
		spectrum = null;
	}

	/**
	 * Integer rescale so the peak bin equals scale, e.g. scale 1000, peak 200, bin 50 gives 250. A
	 * zero peak falls back to scale, then to 1, so it never divides by zero.
	 */
	public int[] getSpectrum() {
		if (spectrum == null) {
			return null;
		}

		int[] data = new int[spectrum.length];
		int max = spectrum[peakIndex];

		if (max == 0) {
			max = scale;
		}

		if (max == 0) {
			max = 1;
		}

		for (int i = 0; i < data.length; i++) {
			data[i] = spectrum[i] * scale / max;
		}

		return data;
	}

	public double getLongitude() {
		return longitudeValue;
	}

	/**
	 * Each bin is half a unit, so bin 7 gives 3.5.
	 */
	public double getPeakFrequency() {
		return peakIndex / 2.0;
	}

	public double getFirstFrequency() {
		return firstIndex / 2.0;
	}

	public int getSensorType() {
		return sensorType;
	}

	public double getLatitude() {
		return latitudeValue;
	}

	public int getScale() {
		return scale;
	}

	public Date getDate() {
		// Calendar months are 0-based, hence month - 1.
		GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day);
		return calendar.getTime();
	}

	public int getInterval() {
		return interval;
	}

	public Date getStartTime() {
		GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, minutesOfDay / 60, minutesOfDay % 60);
		return calendar.getTime();
	}

	public Date getEndTime() {
		GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, minutesOfDay / 60, minutesOfDay % 60);
		// Adds duration * interval seconds, e.g. 10 intervals of 60 give 10 minutes after start.
		calendar.add(Calendar.SECOND, duration * interval);
		return calendar.getTime();
	}

	public double getSpeed() {
		return speedValue;
	}

	public double getAltitude() {
		return altitudeValue;
	}

	public boolean matchesDate(int year, int month, int day) {
		return this.day == day && this.month == month && this.year == year;
	}

	/**
	 * Reads scale at startIndex + 4 and 127 one-byte bins from startIndex + 6. peakIndex is the
	 * first maximal bin, since ties use >. If every bin is zero, firstIndex keeps its earlier
	 * value.
	 */
	public void readSpectrum(RecvCommand response, int startIndex) {
		spectrum = new int[127];

		int index = startIndex;
		scale = response.readUInt16(index + 4);
		int firstSet = 0;
		int maxValue = Integer.MIN_VALUE;

		for (int i = 0; i < spectrum.length; i++) {
			spectrum[i] = response.readUInt8(index + 6 + i);
			if (firstSet == 0 && spectrum[i] != 0) {
				firstIndex = i;
				firstSet = 1;
			}

			if (spectrum[i] > maxValue) {
				maxValue = spectrum[i];
				peakIndex = i;
			}
		}
	}
}
