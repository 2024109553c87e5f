/*
 * Holds five channel settings plus a channel count and serialises them into a 31-int array, six
 * slots per channel with the count last. The default table has channel 0 at 1140 to 1150 with gain
 * 5 and offset 255, the other channels at 3000/3000 with gain and offset 0xFF, and a count of 30.
 * Index arguments outside 0 to 4 are ignored by the setters and yield null from getChannel.
 */
package app.dravevo;

public class ChannelTable {

	ChannelSettings[] channels;
	int channelCount;

	public ChannelTable() {
		channels = new ChannelSettings[5];
		int i;

		for (i = 0; i < 5; i++) {
			channels[i] = new ChannelSettings(3000, 3000, 0xFF, 0xFF);
		}

		channels[0].setValues(1140, 1150, 5, 255);
		channelCount = 30;
	}

	public int[] toArray() {
		int[] data = new int[31];
		int i;

		for (i = 0; i < 5; i++) {
			// Frequencies are multiplied by 4 and split low byte first: 1140 * 4 = 4560 is stored
			// as 208, then 17.
			int freq = channels[i].getStartFrequency() * 4;
			data[i * 6] = freq % 256;
			data[i * 6 + 1] = freq / 256;
			freq = channels[i].getStopFrequency() * 4;
			data[i * 6 + 2] = freq % 256;
			data[i * 6 + 3] = freq / 256;
			data[i * 6 + 4] = channels[i].getGain();
			data[i * 6 + 5] = channels[i].getOffset();
		}

		data[30] = channelCount;
		return data;
	}

	public ChannelSettings getChannel(int channel) {
		if (channel >= 0 && channel < 5) {
			return channels[channel];
		} else {
			return null;
		}
	}

	/**
	 * Checks only the count, the gain of channels 1 to 4 and channel 0's gain of 5; frequencies
	 * and offsets are not compared.
	 */
	public boolean isDefault() {
		if (channelCount != 30) {
			return false;
		} else {
			for (int i = 1; i < 5; i++) {
				if (channels[i].getGain() != 0xFF) {
					return false;
				}
			}
		}

		return channels[0].getGain() == 5;
	}

	public void setChannel(int channel, int start, int stop, int gain, int offset) {
		if (channel >= 0 && channel < 5) {
			channels[channel].setValues(start, stop, gain, offset);
		}
	}

	public void resetChannel(int channel) {
		if (channel >= 0 && channel < 5) {
			channels[channel].setValues(3000, 3000, 0xFF, 0xFF);
		}
	}

	public void setChannelCount(int count) {
		channelCount = count;
	}

	/**
	 * Builds new ChannelSettings objects, so later edits to the copy do not reach the source
	 * table.
	 */
	public ChannelTable(ChannelTable table) {
		channels = new ChannelSettings[5];

		for (int i = 0; i < 5; i++) {
			channels[i] = new ChannelSettings(table.channels[i].getStartFrequency(),
					table.channels[i].getStopFrequency(),
					table.channels[i].getGain(),
					table.channels[i].getOffset());
		}

		channelCount = table.channelCount;
	}
}
