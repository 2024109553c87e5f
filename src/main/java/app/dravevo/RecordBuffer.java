/*
 * Fixed-size int store filled in order by append, with start and end times and a mode kept
 * alongside. getBuffer returns a copy of only the written prefix. Appending past the constructor's
 * size throws ArrayIndexOutOfBoundsException after the earlier values of that call are already
 * stored.
 */
package app.dravevo;

import java.util.Arrays;
import java.util.Date;

public class RecordBuffer {

	private Date startTime;
	private Date endTime;
	private int[] buffer;
	private int mode;

	private int writePosition = 0;

	public RecordBuffer(int size) {
		buffer = new int[size];
	}

	public void append(int[] values) {
		for (int i : values) {
			buffer[writePosition++] = i;
		}
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	/** @return the values appended so far */
	public int[] getBuffer() {
		return Arrays.copyOf(buffer, writePosition);
	}

	public int getMode() {
		return mode;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
