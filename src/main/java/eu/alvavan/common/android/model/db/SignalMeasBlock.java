/*
 * Stores one block of a sound signal recording as an ORMLite row: its number within the signal,
 * start time, delay, raw sample bytes and an optional peak value. Decoding and counting samples
 * are delegated to SoundSignalHelper, which reads this block, and fingerprint shifts come from
 * FingerprintComparator over the raw bytes. setSignalDataPcm16Bit encodes integer samples into the
 * byte column and works only when the parent SoundSignal is PCM_16BIT. getSoundSignalType and the
 * encoder both need soundSignal to be set first.
 */
package eu.alvavan.common.android.model.db;

import androidx.annotation.NonNull;

import app.fingerprint.FingerprintComparator;
import app.measurement.signal.SignalBlock;
import app.measurement.signal.SoundSignalHelper;
import melbetix.soundsignal.SoundSignalType;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class SignalMeasBlock implements SignalBlock<Date>
{	
	/**
	 * Measurement block data ID.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	/**
	 * Original sound signal record.
	 */
	@DatabaseField(canBeNull = false, columnDefinition = "integer references soundsignal(id) on delete cascade", foreign = true)
	private SoundSignal soundSignal;
	
	/**
	 * Measurement block number.
	 */
	@DatabaseField
	private int measBlockNum;
	
	/**
	 * Measurement start time.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
	private Date measStartTime;
	
	/**
	 * Measurement delay.
	 */
	@DatabaseField(canBeNull = false)
	private int measDelay;
	
	/**
	 * Measurement data in block.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.BYTE_ARRAY)
	private byte[] data;
	
	/**
	 * Flag for direct succession of measurement blocks.
	 */
	@DatabaseField
	private boolean isDirectSuccessor;
	
	/**
	 * Max value of this measurement block.
	 */
	@DatabaseField
	private Double dbMax;
	
	/**
	 * ORMLite creates rows it loads through this no-argument constructor.
	 */
	public SignalMeasBlock()
	{	
	}
	
	/**
	 * Instantiates a new sound measurement data block.
	 *
	 * @param measBlockNum the index of the measurement block
	 * @param measStartTime the start time of the measurement
	 * @param measDelay the measurement delay used in the block
	 * @param data the measurement data
	 */
	public SignalMeasBlock(int measBlockNum, Date measStartTime, int measDelay, byte[] data, SoundSignal soundSignal)
	{
		setMeasBlockNum(measBlockNum);
		setMeasStartTime(measStartTime);
		setMeasDelay(measDelay);
		setData(data);
		setSoundSignal(soundSignal);
	}
	
	public int getId()
	{
		return id;
	}
	
	public void setId(int id) 
	{
		this.id = id;
	}
	
	public SoundSignal getSoundSignal()
	{
		return soundSignal;
	}
	
	public void setSoundSignal(SoundSignal soundSignal) 
	{
		this.soundSignal = soundSignal;
	}
	
	public int getMeasBlockNum() 
	{
		return measBlockNum;
	}
	
	public void setMeasBlockNum(int measureBlockNum) 
	{
		this.measBlockNum = measureBlockNum;
	}
	
	@Override
	@NonNull
	public Date getMeasStartTime()
	{
		return measStartTime;
	}
	
	public void setMeasStartTime(@NonNull Object time)
	{
		setMeasStartTime((Date) time);
	}
	
	public void setMeasStartTime(@NonNull Date measStartTime) 
	{
		this.measStartTime = measStartTime;
	}
	
	@Override
	public int getMeasDelay() 
	{
		return measDelay;
	}
	
	public void setMeasDelay(int measDelay) 
	{
		this.measDelay = measDelay;
	}
	
	@Override
	public byte[] getData() 
	{
		return data;
	}
	
	public void setData(byte[] data) 
	{
		this.data = data;
	}
	
	@Override
	public SoundSignalType getSoundSignalType()
	{
		// Reads the type from the parent signal, so a block without soundSignal throws
		// NullPointerException.
		return soundSignal.getSoundSignalType();
	}

	@Override
	@NonNull
	public int[] getSignalData()
	{
		// SoundSignalHelper decodes the stored bytes of this block into integer samples.
		return SoundSignalHelper.decodeSignalValues(this);
	}

	public void setSignalDataPcm16Bit(int[] signalData)
	{
		// The check runs before any encoding, so on failure the existing data stays unchanged.
		if (soundSignal.getSoundSignalType() != SoundSignalType.PCM_16BIT) {
			throw new IllegalStateException("sound signal type must be PCM_16BIT");
		}

		// little-endian 16-bit samples, clamped to the short range
		byte[] pcm16Bit = new byte[signalData.length * 2];
		int dstPos = 0;
		for (int i = 0; i < signalData.length; ++i) {
			int sample = signalData[i];
			// Values outside the 16-bit range are clamped: 40000 becomes 32767 and -40000 becomes
			// -32768.
			if (signalData[i] > Short.MAX_VALUE) {
				sample = Short.MAX_VALUE;
			}
			if (signalData[i] < Short.MIN_VALUE) {
				sample = Short.MIN_VALUE;
			}

			// Low byte first: 300 (0x012C) gives 0x2C then 0x01, and -2 gives 0xFE then 0xFF
			// because the arithmetic shift keeps the sign before masking.
			pcm16Bit[dstPos] = (byte) (sample & 0xff);
			pcm16Bit[dstPos + 1] = (byte) ((sample >> 8) & 0xff);
			dstPos += 2;
		}
		// Replaces the whole byte array, so the block then holds exactly the given samples.
		setData(pcm16Bit);
	}

	@Deprecated
	public boolean isDirectSuccessor() 
	{
		return isDirectSuccessor;
	}
	
	@Deprecated
	public void setDirectSuccessor(boolean isDirectSuccessor) 
	{
		this.isDirectSuccessor = isDirectSuccessor;
	}
	
	public Double getDbMax() 
	{
		return dbMax;
	}
	
	public void setDbMax(Double dbMax) 
	{
		this.dbMax = dbMax;
	}

	@Override
	public int getNumSignalValues()
	{
		// The count comes from SoundSignalHelper working on this block.
		return SoundSignalHelper.countSignalValues(this);
	}

	@Override
	public long[][] getShifts()
	{
		// Shifts are built from the raw stored bytes, not from the decoded sample values.
		return FingerprintComparator.buildShifts(data);
	}
}
