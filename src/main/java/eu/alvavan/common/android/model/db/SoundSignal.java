package eu.alvavan.common.android.model.db;

import androidx.annotation.NonNull;

import app.measurement.signal.Measurement2;
import app.measurement.signal.SignalBlock;
import app.measurement.signal.SignalBlockHelper;
import app.measurement.signal.SoundSignal2;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import melbetix.soundsignal.SoundSignalPurpose;
import melbetix.soundsignal.SoundSignalType;

/**
 * Sound signal implementation based on a database backend.
 */
@DatabaseTable
public class SoundSignal implements SoundSignal2<Date>
{
    /**
     * Logger is resolved from the runtime class, so subclasses log under their own name; it has no
     * database field and is not persisted.
     */
    private Logger log = LoggerFactory.getLogger(getClass());

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Required and indexed; stored as a date string rather than a numeric timestamp.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING, indexName = "idx_signal_start_time")
    private Date measStartTime;

    /** The measurement duration. */
    @DatabaseField
    private int measDuration;

    /** Minimal amplitude level for this sound signal. */
    @DatabaseField
    private double minAmpLvl;

    /** Sampling rate. */
    @DatabaseField(canBeNull = false)
    private double samplingRate;

    /**
     * Column default; rows inserted without a purpose read back as CORRELATION.
     */
    @DatabaseField(defaultValue = "CORRELATION")
    private SoundSignalPurpose soundSignalPurpose;

    /** Type of the sound signal. */
    @DatabaseField(defaultValue = "HIGH_COMPR")
    private SoundSignalType soundSignalType;

    /** Measurement. */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, unique = true, columnDefinition = "integer references measurement(id) on delete cascade")
    private Measurement measurement;

    /**
     * The list of measurement signal blocks, ordered by the
     * <b>measBlockNum</b> column.
     */
    @ForeignCollectionField(orderColumnName = "measBlockNum")
    private ForeignCollection<SignalMeasBlock> measBlocks;

    /**
     * Optional timestamps stored as date strings; null means the step has not happened.
     */
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date prepareTime;

    /**
     * Primitive int: the getter never returns null, and passing null to the Integer setter throws
     * NullPointerException on unboxing.
     */
    @DatabaseField
    private int prepareTimeDiff;

    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date prepareClockSyncTime;

    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date readTime;

    /**
     * Same rule as prepareTimeDiff: null cannot be stored.
     */
    @DatabaseField
    private int readTimeDiff;

    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date readClockSyncTime;

    @Override
    public Integer getId()
    {
        return id;
    }

    /**
     * @return the list of measurement signal blocks.
     */
    public ForeignCollection<SignalMeasBlock> getMeasBlocks()
    {
        return measBlocks;
    }

    /**
     * @return the measStartTime
     */
    @Override
    public @NonNull Date getMeasStartTime()
    {
        return measStartTime;
    }

    /**
     * @return the measDuration
     */
    @Override
    public int getMeasDuration()
    {
        return measDuration;
    }

    /**
     * @return the measurement
     */
    @Override
    public Measurement getMeasurement()
    {
        return measurement;
    }

    /**
     * Returns null when no measurement is attached, instead of throwing.
     */
    public Integer getMeasurementId()
    {
        return measurement == null ? null : measurement.getId();
    }

    /**
     * @return the minAmpLvl
     */
    @Override
    public double getMinAmpLvl()
    {
        return minAmpLvl;
    }

    /**
     * @return the numSignalValues
     */
    @Override
    public int getNumSignalValues()
    {
        // Sums the value counts of all blocks, e.g. blocks of 1024, 1024 and 512 values give 2560.
        // With no readable blocks the result is 0.
        int len = 0;
        CloseableIterator<SignalMeasBlock> closeableIterator = null;
        try
        {
            // If the collection cannot open an iterator, the error is logged and the count stays
            // 0.
            closeableIterator = this.measBlocks.closeableIterator();
        }
        catch (IllegalStateException e)
        {
            log.error("No sound signal blocks found for the sound signal id " + this.getId());
        }
        if (closeableIterator != null)
        {
            try
            {
                while (closeableIterator.hasNext())
                {
                    len += closeableIterator.next().getNumSignalValues();
                }
            }
            finally
            {
                try
                {
                    // Closing releases the database cursor behind the iterator; a close failure is
                    // only logged, so the sum is still returned.
                    closeableIterator.close();
                }
                catch (Exception e)
                {
                    log.error(e.getMessage());
                }
            }
        }
        return len;
    }

    /**
     * @return the prepareClockSyncTime
     */
    @Override
    public Date getPrepareClockSyncTime()
    {
        return prepareClockSyncTime;
    }

    /**
     * @return the prepareTime
     */
    @Override
    public Date getPrepareTime()
    {
        return prepareTime;
    }

    /**
     * @return the prepareTimeDiff
     */
    @Override
    public Integer getPrepareTimeDiff()
    {
        return prepareTimeDiff;
    }

    /**
     * @return the readClockSyncTime
     */
    @Override
    public Date getReadClockSyncTime()
    {
        return readClockSyncTime;
    }

    /**
     * @return the readTime
     */
    @Override
    public Date getReadTime()
    {
        return readTime;
    }

    /**
     * @return the readTimeDiff
     */
    @Override
    public Integer getReadTimeDiff()
    {
        return readTimeDiff;
    }

    /**
     * @return the samplingRate
     */
    @Override
    public double getSamplingRate()
    {
        return samplingRate;
    }

    /**
     * One row per block in measBlockNum order; rows may differ in length. Returns null when the
     * collection is absent and an empty array when it has no blocks.
     */
    @Override
    public int[][] getSignalBlockData()
    {
        if (this.measBlocks == null)
            return null;

        // size() and the loop below each read the collection, so the blocks must not change in
        // between.
        int[][] dataO = new int[this.measBlocks.size()][];
        int i = 0;
        Iterator<SignalMeasBlock> it = this.measBlocks.iterator();
        while (it.hasNext())
        {
            SignalMeasBlock b = it.next();
            dataO[i] = b.getSignalData();
            i++;
        }
        return dataO;
    }

    /**
     * Unlike getSignalBlockData, an empty collection also yields null, and an error is logged.
     */
    @Override
    public SignalMeasBlock[] getSignalBlocks()
    {
        if (this.measBlocks == null || this.measBlocks.isEmpty())
        {
            this.log.error("No sound signal blocks found for the sound signal id " + this.getId());
            return null;
        }

        SignalMeasBlock[] blocks = new SignalMeasBlock[measBlocks.size()];
        int i = 0;
        Iterator<SignalMeasBlock> it = this.measBlocks.iterator();
        while (it.hasNext())
        {
            blocks[i] = it.next();
            i++;
        }
        return blocks;
    }

    /**
     * Get all signal data as a single array with a length computed as
     * {@code numSignalValues}
     *
     * @return the signal data as an integer array.
     */
    public int[] getSignalData()
    {
        // The array is sized from the blocks' own value counts. Each block's count must equal its
        // data length, or the copy leaves trailing zeros or runs past the end.
        int[] data = new int[getNumSignalValues()];
        int i = 0;
        // Blocks are concatenated in measBlockNum order. This is a second pass over the collection
        // after the one in getNumSignalValues.
        for (SignalMeasBlock measBlock : this.measBlocks)
        {
            int[] blockData = measBlock.getSignalData();
            for (int j = 0; j < blockData.length; j++)
            {
                data[i] = blockData[j];
                i++;
            }
        }
        return data;
    }

    /**
     * Get all signal data as a single array with a length computed as
     * {@code numSignalValues}
     *
     * @return the signal data as a float array.
     */
    public float[] getSignalDataAsFloat()
    {
        // Same layout as getSignalData. The float cast is exact only up to 2^24 in magnitude, e.g.
        // 16777217 becomes 16777216.0.
        float[] data = new float[getNumSignalValues()];
        int i = 0;
        for (SignalMeasBlock measBlock : this.measBlocks)
        {
            int[] blockData = measBlock.getSignalData();
            for (int j = 0; j < blockData.length; j++)
            {
                data[i] = (float) blockData[j];
                i++;
            }
        }
        return data;
    }

    @Override
    public SoundSignalPurpose getSoundSignalPurpose()
    {
        return soundSignalPurpose;
    }

    @Override
    public SoundSignalType getSoundSignalType()
    {
        return soundSignalType;
    }

    public void clearSignalBlocks()
    {
    }

    /**
     * Never null, unlike getSignalBlocks.
     */
    @Override
    @NonNull
    public SignalBlock[] getSignalBlocksNonNull()
    {
        return SignalBlockHelper.signalBlocksOrEmpty(this);
    }

    /**
     * @return all signal data as a double array.
     */
    public double[] getSignalDataAsDouble()
    {
        return SignalBlockHelper.flattenSignalValues(this);
    }

    /**
     * @param id the sound signal id
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * @param measDuration the measDuration to set
     */
    public void setMeasDuration(int measDuration)
    {
        this.measDuration = measDuration;
    }

    /**
     * @param measId the measurement to set
     */
    public void setMeasurement(@NonNull Measurement2<Date, ?> measId)
    {
        // Only Measurement instances are accepted; any other Measurement2 implementation throws
        // ClassCastException.
        this.measurement = (Measurement) measId;
    }

    /**
     * @param measStartTime the measurement start time
     */
    public void setMeasStartTime(@NonNull Date measStartTime)
    {
        this.measStartTime = measStartTime;
    }

    /**
     * @param minAmpLvl the minAmpLvl to set
     */
    @Override
    public void setMinAmpLvl(double minAmpLvl)
    {
        this.minAmpLvl = minAmpLvl;
    }

    /**
     * @param prepareClockSyncTime the prepareClockSyncTime to set
     */
    public void setPrepareClockSyncTime(Date prepareClockSyncTime)
    {
        this.prepareClockSyncTime = prepareClockSyncTime;
    }

    /**
     * @param prepareTime the prepareTime to set
     */
    public void setPrepareTime(Date prepareTime)
    {
        this.prepareTime = prepareTime;
    }

    /**
     * @param prepareTimeDiff the prepareTimeDiff to set
     */
    public void setPrepareTimeDiff(Integer prepareTimeDiff)
    {
        this.prepareTimeDiff = prepareTimeDiff;
    }

    /**
     * @param readClockSyncTime the readClockSyncTime to set
     */
    public void setReadClockSyncTime(Date readClockSyncTime)
    {
        this.readClockSyncTime = readClockSyncTime;
    }

    /**
     * @param readTime the readTime to set
     */
    public void setReadTime(Date readTime)
    {
        this.readTime = readTime;
    }

    /**
     * @param readTimeDiff the readTimeDiff to set
     */
    public void setReadTimeDiff(Integer readTimeDiff)
    {
        this.readTimeDiff = readTimeDiff;
    }

    /**
     * @param samplingRate the samplingRate to set
     */
    @Override
    public void setSamplingRate(double samplingRate)
    {
        this.samplingRate = samplingRate;
    }

    public void setSoundSignalPurpose(SoundSignalPurpose soundSignalPurpose)
    {
        this.soundSignalPurpose = soundSignalPurpose;
    }

    /**
     * @param soundSignalType the soundSignalType to set
     */
    public void setSoundSignalType(SoundSignalType soundSignalType)
    {
        this.soundSignalType = soundSignalType;
    }


}
