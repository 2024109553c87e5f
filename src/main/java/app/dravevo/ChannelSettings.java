/*
 * Mutable holder for one channel's start and stop frequency, gain and offset; ChannelTable keeps
 * five of these and packs them into its request array.
 */
package app.dravevo;

public class ChannelSettings {

	int startFrequency;
	int stopFrequency;
	int gain;
	int offset;

	public ChannelSettings(int startFrequency, int stopFrequency, int gain, int offset) {
		this.startFrequency = startFrequency;
		this.stopFrequency = stopFrequency;
		this.gain = gain;
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

	public int getStopFrequency() {
		return stopFrequency;
	}

	public int getGain() {
		return gain;
	}

	public int getStartFrequency() {
		return startFrequency;
	}

	/**
	 * Overwrites all four values at once without range checks, so ChannelTable.toArray packs
	 * whatever is stored here.
	 */
	public void setValues(int startFrequency, int stopFrequency, int gain, int offset) {
		this.startFrequency = startFrequency;
		this.stopFrequency = stopFrequency;
		this.gain = gain;
		this.offset = offset;
	}
}
