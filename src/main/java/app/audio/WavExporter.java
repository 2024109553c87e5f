/*
 * Writes audio sample arrays as PCM WAV files, by default into a WAV folder under the downloads
 * directory. exportSignalPair walks from two sound signal ids through the database (signal,
 * measurement, deployment, device), computes a time offset for each block pair and hands both
 * blocks to saveAlignedPair, which pads or trims them by that offset and writes one stereo file
 * per block. exportLoggerWav writes a single sample array through saveWav. Failed lookups and
 * failed writes are logged and reported as null, while missing device ids, mismatched signal types
 * and mismatched sample rates throw IllegalArgumentException.
 */
package app.audio;

import app.axis.AxisType;
import app.core.ProjectState;
import app.deployment.logger.LoggerDevice;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.filter.correlation.CorrelationMath;
import app.measurement.signal.SignalBlock;
import app.measurement.signal.SoundSignal2;
import app.signal.io.wav.WavEncoding;
import app.signal.io.wav.WavFileReader;
import app.signal.io.wav.WavFormat;
import app.stats.ArrayStats;
import c.a.a.g.units.UnitFormatter;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.SignalMeasBlock;
import eu.alvavan.common.android.model.db.SoundSignal;
import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

import melbetix.soundsignal.SoundSignalType;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class WavExporter
{
	private final static Logger log = LoggerFactory.getLogger(WavExporter.class);
	/**
	 * If mkdirs fails the error is only logged and the File is still returned, so getWavFile then
	 * yields null for it.
	 */
	private static File getWavDirectory() {
		File wavDir = new File(CommonAndroidUtil.getDownloadsDirectory(), "WAV");
		if(!wavDir.exists())  {
			if(!wavDir.mkdirs())
				log.error("could not create {}", wavDir);
		}
		
		return wavDir;
	}
	/**
	 * Returns null when the directory does not exist; otherwise appends ".wav" to the given name
	 * without checking for clashes.
	 */
	private static File getWavFile(String fileName, File directory){
		File WavFile = null;
		if (directory.exists())
			WavFile = new File(directory, fileName+".wav");
		return WavFile;
	}
	private static String saveAlignedPair(SignalBlock sb1,SignalBlock sb2, int shift, 
			LoggerDevice logger1, LoggerDevice logger2, Date deploymentTime, int blockIndex, 
			SoundSignal2 soundSignal1, SoundSignal2 soundSignal2, boolean apply)
	{		
		int[] samplesA1 = sb1.getSignalData();
		int[] samplesA2 = sb2.getSignalData(); 		
		int[] samplesB1,samplesB2;

		// With apply set, both outputs grow to |shift| plus the longer input, and the delayed
		// signal is padded with its own rounded mean so the fill sits at the signal's average
		// level instead of jumping to zero.
		if (apply)
		{
			int meanA1 =(int) Math.round(ArrayStats.meanInts(samplesA1, 0, samplesA1.length));
			int meanA2 =(int) Math.round(ArrayStats.meanInts(samplesA2, 0, samplesA2.length));

			int s1_len = Math.abs(shift)+Math.max(samplesA1.length, samplesA2.length);
			samplesB1 = new int[s1_len];

			int s2_len = Math.abs(shift)+Math.max(samplesA1.length, samplesA2.length);
			samplesB2 = new int[s2_len];
			// Example, both blocks 1000 samples and shift -5: outputs are 1005 long, B1 holds A1
			// then five copies of meanA1, B2 holds five copies of meanA2 then A2 at indices
			// 5..1004.
			if (shift < 0 ) {
				System.arraycopy(samplesA1, 0, samplesB1, 0, samplesA1.length );
				for (int i=samplesA1.length; i<s1_len;i++) {
					samplesB1[i]=meanA1;
				}
				System.arraycopy(samplesA2, 0, samplesB2, -shift, samplesA2.length);
				for (int i=0; i<-shift;i++) {
					samplesB2[i]=meanA2;
				}
			}

			else {
				System.arraycopy(samplesA1, 0, samplesB1, shift, samplesA1.length);
				for (int i=0; i<shift;i++)
					samplesB1[i]=meanA1;

				System.arraycopy(samplesA2, 0, samplesB2, 0, samplesA2.length);
				for (int i=samplesA2.length; i<s2_len;i++) {
					samplesB2[i]=meanA2;
				}			
			}
		}
		else
		{
			// Without apply, the overlap is cut out instead and 25 further leading samples are
			// dropped from each signal. Example, both 1000 long and shift -5: fillDist is 995,
			// outputs are 970 long, taken from A1[30..999] and A2[25..994].
			int fillDist = Math.max(samplesA1.length, samplesA2.length)-Math.abs(shift);
			samplesB1 = new int[fillDist-25];
			samplesB2 = new int[fillDist-25];
			if (shift < 0)
			{
				System.arraycopy(samplesA1, 25-shift, samplesB1, 0, samplesA1.length+shift-25);
				System.arraycopy(samplesA2, 25, samplesB2, 0, samplesA2.length+shift-25);
			}
			else
			{
				System.arraycopy(samplesA1, 25, samplesB1, 0, samplesA1.length-shift-25);
				System.arraycopy(samplesA2, 25+shift, samplesB2, 0, samplesA2.length-shift-25);
			}
		}

		File directory = getWavDirectory();
		// Colons in the ISO time become dots and ".000" is removed, then both serial numbers and
		// "_B" plus the block index follow.
		File file = getWavFile(
				UnitFormatter.getInstance().formatIsoDate(deploymentTime).replace(':', '.').replace(".000", "")+"_"+
						logger1.getSerialNo()+"-"+logger2.getSerialNo()+"_B"+blockIndex,
				directory);
		if (file == null) {
			log.error("could not create file in {}", directory);
			return null;
		}

		/*Both signals must have the same signal type*/
		int fileBitsPerSample = 16;
		SoundSignalType type1 = soundSignal1.getSoundSignalType();
		SoundSignalType type2 = soundSignal2.getSoundSignalType();
		if (type1 != type2) {
			log.error("soundfiles have different signal types");
			throw new IllegalArgumentException();
		}
		// Output depth is 16 bits unless the shared type is PCM_24BIT or ADPCM_6BIT, which both
		// map to 24 bits.
		if(type1 == SoundSignalType.PCM_24BIT) {
			fileBitsPerSample = 24;
		} else if(type1 == SoundSignalType.ADPCM_6BIT) {
			fileBitsPerSample = 24;
		}

		/*Both signals must have the same samplerate*/
		int fileSampleRate;
		int numChannels = 2;
		double samplingRate1 = soundSignal1.getSamplingRate();
		double samplingRate2 = soundSignal2.getSamplingRate();
		// Rates are compared as exact doubles before one of them is rounded to the integer rate of
		// the file header.
		if (samplingRate1 != samplingRate2)
			throw new IllegalArgumentException();
		fileSampleRate = (int) Math.round(samplingRate1);

		WavEncoding encoding = WavEncoding.PCM;

		WavFormat wavFormat = new WavFormat(encoding, fileSampleRate, fileBitsPerSample, numChannels);
		// An IOException is logged and turned into a null return, which makes exportSignalPair
		// stop.
		try {
			WavFileReader WavFile = new WavFileReader(file,wavFormat);
			WavFile.getWriter().writeStereo(samplesB1, samplesB2);
			String filePath = file.getName()+" is saved in "+file.getParent() + " delay=" + shift + " samples";
			if (file.exists())
				log.info(filePath);
		}catch (IOException e) {
			log.error("Error saving file" + e.getMessage());
			return null;
		}

		// The path is returned only when writing succeeded.
		return file.getPath();
	}

	/**
	 * Write failures are only logged, so the caller cannot tell whether the file was written.
	 */
	private static void saveWav(int[] samples, File file, int fileSampleRate, int fileBitsPerSample, int numChannels) {
		WavEncoding encoding = WavEncoding.PCM;
		WavFormat wavFormat = new WavFormat(encoding, fileSampleRate, fileBitsPerSample, 1);
		try {
			WavFileReader WavFile = new WavFileReader(file, wavFormat);
			WavFile.getWriter().write(samples, numChannels);
			String fileName = file.getName()+" is saved in "+file.getParent();
			if (file.exists())
				log.info(fileName);
		}catch (IOException e) {
			log.error("Error saving file" + e.getMessage());
		}	
	}
	/**
	 * Returns the path of the last block file written, or null as soon as any lookup or any block
	 * write fails.
	 */
	public static String exportSignalPair(SignalPairCorrelation item,boolean apply)
	{
		RuntimeExceptionDao<SoundSignal, Integer> soundDao = ProjectState.getDatabase().getDb().getSoundSignalDao();

		SoundSignal sig1 = soundDao.queryForId(item.getSoundSignalId1());
		SoundSignal sig2 = soundDao.queryForId(item.getSoundSignalId2());

		if (sig1 == null)
		{
			log.error("Id not found {}",item.getSoundSignalId1());
			return null;
		}
		if (sig2 == null)
		{
			log.error("Id not found {}",item.getSoundSignalId2());
			return null;
		}

		RuntimeExceptionDao<Measurement, Integer> measDao = ProjectState.getDatabase().getDb().getMeasurementDao();

		int measId1 = sig1.getMeasurementId();
		int measId2 = sig2.getMeasurementId();

		Measurement meas1 = measDao.queryForId(measId1);
		Measurement meas2 = measDao.queryForId(measId2);

		if (meas1 == null)
		{
			log.error("Id not found {}",measId1);
			return null;
		}
		if (meas2 == null)
		{
			log.error("Id not found {}",measId2);
			return null;
		}

		RuntimeExceptionDao<LoggerDeployment, Integer> depDao = ProjectState.getDatabase().getDb().getLoggerDeploymentDao();

		int depId1 = meas1.getDeploymentId();
		int depId2 = meas2.getDeploymentId();

		LoggerDeployment deployment1 = depDao.queryForId(depId1);
		LoggerDeployment deployment2 = depDao.queryForId(depId2);

		if (deployment1 == null)
		{
			log.error("Id not found {}",depId1);
			return null;
		}
		if (deployment2 == null)
		{
			log.error("Id not found {}",depId2);
			return null;
		}

		RuntimeExceptionDao<? extends LoggerDevice, Integer> deviceDao = ProjectState.getDatabase().getDb().getLoggerDao();

		Integer deviceId1 = deployment1.getDeviceId();
		Integer deviceId2 = deployment2.getDeviceId();
		if (deviceId1 == null || deviceId2 == null) {
			throw new IllegalArgumentException();
		}
		LoggerDevice device1 = deviceDao.queryForId(deviceId1);
		LoggerDevice device2 = deviceDao.queryForId(deviceId2);

		if (device1 == null)
		{
			log.error("Id not found {}",deviceId1);
			return null;
		}
		if (device2 == null)
		{
			log.error("Id not found {}",deviceId2);
			return null;
		}


		AxisType axisType = ProjectState.getInstance().getCorrelationFactory().getMetadata();
		// Decided once for the pair and reused for every block's offset.
		boolean logger_based_offset = CorrelationMath.sameClockSyncTimes(sig1, sig2, axisType);
		String names = null;
		SignalMeasBlock[] blocks1 = sig1.getSignalBlocks();
		SignalMeasBlock[] blocks2 = sig2.getSignalBlocks();
		// Only block indices present in both signals are exported; with zero common blocks the
		// result is null.
		int nBlocks = Math.min(blocks1.length,blocks2.length);

		for (int block_n=0; block_n<nBlocks; block_n++)
		{
			/* time offset */
			int timeOffset = CorrelationMath.calcTimeOffsetAt(sig1, sig2, blocks1, blocks2, 
					block_n,  logger_based_offset, axisType);

			names = saveAlignedPair(blocks1[block_n], blocks2[block_n],timeOffset, device1,device2, 
					sig1.getMeasStartTime(), block_n, sig1, sig2, apply);
			// Files already written for earlier blocks stay on disk when a later block fails.
			if (names == null)
				return null;
		}

		// With several blocks the last five characters are replaced by a wildcard pattern, e.g.
		// "..._B2.wav" becomes "..._B*.wav"; this matches the block digit only while the last
		// index has one digit.
		if (nBlocks>1 && names.length()>5) names = names.substring(0, names.length()-5)+"*.wav";
		return names;
	}

	public static File exportLoggerWav(int[] samples, int fileSampleRate, int fileBitsPerSample, 
			int numChannels, File directory, Date deploymentTime, int deploymentId, String spec) {	
		// The directory is returned even when no file was written because it does not exist.
		if (directory==null) directory = getWavDirectory();
		File file = getWavFile(
				UnitFormatter.getInstance().formatIsoDate(deploymentTime).replace(':', '.').replace(".000", "")+
						"_Logger"+deploymentId+spec,
				directory);
		if (file != null) saveWav(samples, file , fileSampleRate, fileBitsPerSample, numChannels );
		return directory;
	}
}
