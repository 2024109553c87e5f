package app.filter.correlation;

import app.axis.AxisType;
import app.config.ClientConfig;
import app.device.type.AlphaModel;
import app.device.type.ScannerModel;
import app.measurement.signal.SignalBlock;
import app.measurement.signal.SoundSignal2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import melbetix.timing.TimingException;

public final class CorrelationMath
{
	private final static Logger LOG = LoggerFactory.getLogger(CorrelationMath.class);

	
	/**
	 * True only when all four clock-sync times are set and every pair of them, all six pairs, lies
	 * within one second, in either direction.
	 */
	public static <DT> boolean sameClockSyncTimes(SoundSignal2<DT> sound1, SoundSignal2<DT> sound2, AxisType<?,DT,?> axis)
	{
		DT prepClockSync1 = sound1.getPrepareClockSyncTime();
		DT prepClockSync2 = sound2.getPrepareClockSyncTime();
		DT readClockSync1 = sound1.getReadClockSyncTime();
		DT readClockSync2 = sound2.getReadClockSyncTime();
		return
			prepClockSync1 != null && prepClockSync2 != null &&  
			readClockSync1 != null && readClockSync2 != null && 
			Math.abs(axis.secondsBetween(prepClockSync2, prepClockSync1)) < 1 &&
			Math.abs(axis.secondsBetween(readClockSync1, prepClockSync1)) < 1 &&
			Math.abs(axis.secondsBetween(readClockSync2, prepClockSync1)) < 1 &&
			Math.abs(axis.secondsBetween(readClockSync1, prepClockSync2)) < 1 &&
			Math.abs(axis.secondsBetween(readClockSync2, prepClockSync2)) < 1 &&
			Math.abs(axis.secondsBetween(readClockSync2, readClockSync1)) < 1;
	}
	
	
	/**
	 * NBIOT on either side outranks all other checks. Otherwise both pipe indexes must be null, or
	 * equal, or both sensors must be networked. One null index alone means not compatible.
	 */
	public static <DT> boolean isCompatible(CorrelationInput<DT> input1, CorrelationInput<DT> input2, Integer fftSize)
	{
		// if source is NBIOT, then two measurements are compatible only when an FFT size is given
		boolean isNbiot = ScannerModel.NBIOT == input1.getRadioType() || ScannerModel.NBIOT == input2.getRadioType();
		if (isNbiot)
			return fftSize != null;
		// If channel number is the same, then they're compatible
		Integer channel1 = input1.getPipeIndex();
		Integer channel2 = input2.getPipeIndex();
		if (channel1 == null && channel2 == null)
			return true;
		if (channel1 == null || channel2 == null)
			return false;
		if (channel1.equals(channel2))
			return true;
		// If there is networking, then they're compatible
		AlphaModel sensorType1 = input1.getSensorInfo();
		AlphaModel sensorType2 = input2.getSensorInfo();
		// Channels differ here, so a missing sensor info on either side also means not compatible.
		if (sensorType1 == null || !sensorType1.isNetworked())
			return false;
		if (sensorType2 == null || !sensorType2.isNetworked())
			return false;
		return true;
	}
	
	
	/**
	 * Calculates time offset for two measurement signals.
	 * 
	 * @param sound1 audio data for first measurement
	 * @param sound2 audio data for second measurement
	 * @param block1 signal block of the first measurement
	 * @param block2 signal block of the second measurement
	 * @param isOneSync selects the one-sync calculation, else the multi-sync one
	 * @param axis time axis used to measure intervals
	 * @return offset in samples
	 */
	public static <DT> int calcTimeOffset(SoundSignal2<DT> sound1, 
			SoundSignal2<DT> sound2, 
			SignalBlock<DT> block1, 
			SignalBlock<DT> block2, 
			boolean isOneSync, AxisType<?,DT,?> axis)
	{
		int result = 0;
		
		double dMeas1 = block1.getMeasDelay();
		double dMeas2 = block2.getMeasDelay();
		// Prepare and read diffs are taken as whole ticks. They are summed with tick values below,
		// as are the measurement delays.
		double dPrep1 = sound1.getPrepareTimeDiff().intValue();
		double dPrep2 = sound2.getPrepareTimeDiff().intValue();
		double dRead1 = sound1.getReadTimeDiff().intValue();
		double dRead2 = sound2.getReadTimeDiff().intValue();
		LOG.trace("dMeas1=[{}], dMeas2=[{}], dPrep1=[{}], dPrep2=[{}], dRead1=[{}], dRead2=[{}]", dMeas1, dMeas2, dPrep1, dPrep2, dRead1, dRead2);
		
		// Measurement start times for given block
		DT tMeasStart1 = block1.getMeasStartTime();
		DT tMeasStart2 = block2.getMeasStartTime();
		// Preparation, read times
		DT tPrep1 = sound1.getPrepareTime();
		DT tPrep2 = sound2.getPrepareTime();
		DT tRead1 = sound1.getReadTime();
		DT tRead2 = sound2.getReadTime();
		LOG.trace("measStartTime1=[{}], measStartTime2=[{}], prepareTime1=[{}], prepareTime2=[{}], readTime1=[{}], readTime2=[{}]", tMeasStart1, tMeasStart2, tPrep1, tPrep2, tRead1, tRead2);
		// time diff between start of measurement in two sensors
		double tMeasStEff12 = axis.secondsBetween(tMeasStart1, tMeasStart2);
		double tPrepMeasSt1 = axis.secondsBetween(tPrep1, tMeasStart1);
		double tPrepMeasSt2 = axis.secondsBetween(tPrep2, tMeasStart2);
		double tPrepRead1 = axis.secondsBetween(tPrep1, tRead1);
		double tPrepRead2 = axis.secondsBetween(tPrep2, tRead2);
		LOG.trace("tMeas12=[{}], tPrepMeas1=[{}], tPrepMeas2=[{}], tPrepRead1=[{}], tPrepMeas2=[{}]", tMeasStEff12, tPrepMeasSt1, tPrepMeasSt2, tPrepRead1, tPrepRead2);
		
		// ticks per second
		final double BEACON_CYCLE = 32768.;
		
		// Sampling frequency
		double sampFreq = sound1.getSamplingRate();
		LOG.trace("sampFreq=[{}], isOneSync=[{}]", sampFreq, isOneSync);
		if (isOneSync)
		{
			// Calculate time offset between two measurement results for one-sync solution 
			double tOfs = tMeasStEff12 * BEACON_CYCLE; // time gone till start of measurement
			tOfs += (dMeas2 - dMeas1);
			tOfs -= dPrep2 - dPrep1;
			// measurement part of the preparation part gone:
			tOfs -= tPrepMeasSt2 * (dRead2 - dPrep2) / tPrepRead2;
			
			tOfs += tPrepMeasSt1 * (dRead1 - dPrep1) / tPrepRead1;
			tOfs = -tOfs;
			// Ticks to samples. Example: tOfs 16384 ticks (0.5 s) at 8000 Hz gives 4000 samples.
			result = (int)Math.round(tOfs / BEACON_CYCLE * sampFreq);
		}
		else
		{
			// Calculate time offset between two measurement results for multi-sync. Same calculation, 
			// except that preparation and read times of both sensors are averaged.
			double tOfs = tMeasStEff12 * BEACON_CYCLE; // time gone till start of measurement
			tOfs += (dMeas2 - dMeas1);
			tOfs -= dPrep2 - dPrep1;
			// measurement part of the preparation part gone:
			tOfs -= (dRead2 - dPrep2 - (dRead1 - dPrep1)) * ((tPrepMeasSt2 + tPrepMeasSt1) / 2.) / ((tPrepRead2 + tPrepRead1) / 2.);
			tOfs = -tOfs;
			result = (int)Math.round(tOfs / BEACON_CYCLE * sampFreq);
		}
		return result;
	}
	
	/**
	 * The same index is read from both arrays, so it must be valid for each.
	 */
	@Deprecated
	public static <DT> int calcTimeOffsetAt(SoundSignal2<DT> sound1, 
			SoundSignal2<DT> sound2, 
			SignalBlock<DT>[] block1, 
			SignalBlock<DT>[] block2, 
			int blockInd, 
			boolean isOneSync, AxisType<?,DT,?> axis)
	{
		int result = calcTimeOffset(sound1, sound2, block1[blockInd], block2[blockInd], isOneSync, axis);
		return result;
	}
	
	/**
	 * Per-block offsets in seconds between each block1 start and the matching block2 start.
	 * Returns null when block counts differ, or in multi-sync when the mean prepare-to-read span
	 * is zero.
	 */
	public static <DT> double[] calcBlockOffsets(SoundSignal2<DT> sound1, 
			SoundSignal2<DT> sound2,
			boolean isOneSync, 
			AxisType<?,DT,?> axis)
	{
		SignalBlock<DT>[] block1 = sound1.getSignalBlocksNonNull();
		SignalBlock<DT>[] block2 = sound2.getSignalBlocksNonNull();
		if (block1.length != block2.length)
			return null;
		
		double[] result = new double[block1.length];
	
		for (int i = 0; i < block1.length; i++)
			result[i] = axis.secondsBetween(block2[i].getMeasStartTime(), block1[i].getMeasStartTime());
			
		if (!isOneSync)
		{
			// mean preparation-to-read time of both sensors
			double tPrepRead = (axis.secondsBetween(sound2.getPrepareTime(), sound2.getReadTime())
					+ axis.secondsBetween(sound1.getPrepareTime(), sound1.getReadTime())) / 2.0;
			// The span is the divisor below.
			if (tPrepRead == 0.0)
				return null;
			
			// difference of read/prepare tick deltas, in seconds (1 / 32768 per tick)
			double dRead = (sound2.getReadTimeDiff().intValue() - sound2.getPrepareTimeDiff().intValue()
					- (sound1.getReadTimeDiff().intValue() - sound1.getPrepareTimeDiff().intValue())) * 3.0517578125e-05;
			for (int i = 0; i < block1.length; i++)
			{
				double tPrepBlock = (axis.secondsBetween(sound2.getPrepareTime(), block2[i].getMeasStartTime())
						+ axis.secondsBetween(sound1.getPrepareTime(), block1[i].getMeasStartTime())) / 2.0;
				// Example: dRead 0.01 s, block halfway through the prepare-to-read span: 0.005 s
				// is added.
				result[i] += tPrepBlock * dRead / tPrepRead;
			}
		}
		
		return result;

	}
	
	/**
	 * Delay in seconds at the block start, linear between -prepareDiff at prepare time and
	 * -readDiff at read time. Example: prepareDiff 0, readDiff -32768, block halfway gives 0.5 s.
	 * Prepare and read times must differ.
	 */
	public static <DT> double calcDelayCorrection(SoundSignal2<DT> signal, 
			SignalBlock<DT> block, 
			AxisType<?, DT, ?> axis)
	{
		// tick deltas converted to seconds (1 / 32768 per tick)
		double sampDelay = -signal.getPrepareTimeDiff().intValue() * 3.0517578125e-05;
		double t1 = -signal.getReadTimeDiff().intValue() * 3.0517578125e-05;
		double t01 = axis.secondsBetween(signal.getPrepareTime(), block.getMeasStartTime());
		sampDelay += (t1 - sampDelay) * t01 / axis.secondsBetween(signal.getPrepareTime(), signal.getReadTime());
		return sampDelay;
	}

	public static <DT> int checkSignal(CorrelationInput<DT> sig1, 
			CorrelationInput<DT> sig2, 
			int fftSize, 
			AxisType<?,DT,?> axis,
			ClientConfig clientConfig) throws TimingException
	{
		try
		{
			ResultHolder<DT> resultSignal1 = sig1.getSignal();
			ResultHolder<DT> resultSignal2 = sig2.getSignal();
			if (resultSignal1 == null || resultSignal2 == null)
			{
				throw new TimingException(TimingException.FaultCode.IOT_MISS);
			}
			throw new NullPointerException();
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	// rethrows any throwable unchanged, also checked ones
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
