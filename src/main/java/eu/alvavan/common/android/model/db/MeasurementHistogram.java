package eu.alvavan.common.android.model.db;

import app.measurement.signal.HistogramSource;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class MeasurementHistogram implements HistogramSource {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * The unique constraint allows at most one histogram per measurement. Deleting the measurement
     * deletes the histogram.
     */
    @DatabaseField(canBeNull = false, unique = true, columnDefinition = "integer references measurement(id) on delete cascade", foreign = true)
    private Measurement measurement;
    @DatabaseField(canBeNull = false, dataType = DataType.BYTE_ARRAY)
    private byte[] histogramData;

    public MeasurementHistogram() {
        super();
    }

    public MeasurementHistogram(int[] data) {
        super();
        this.setHistogramData(data);
    }

    @Override
    public Integer getId() {
        return id;
    }

    public Measurement getMeasurement() {
        return measurement;
    }

    public byte[] getRawData() {
        return histogramData;
    }

    /**
     * @return the stored bytes decoded as little-endian 16-bit values. This is the inverse of
     * the method {@link #setHistogramData(int[])}.
     */
    @Override
    public int[] getHistogramData() {
        // Each value lies in 0 to 65535 and is never negative. With an odd byte count, the
        // trailing byte is ignored; for example, 5 bytes give 2 values.
        int[] result = new int[histogramData.length / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((histogramData[2 * i + 1] & 0xff) << 8) | (histogramData[2 * i] & 0xff);
        }
        return result;
    }

    /**
     * @param dbaHistogram the histogram values; the lower 16 bits of each value are stored as two
     *               little-endian bytes. This is the inverse of the method {@link #getHistogramData()}.
     */
    public void setHistogramData(int[] dbaHistogram) {
        // For example, 300 is stored as 0x2C then 0x01. 70000 keeps only its low 16 bits and reads
        // back as 4464, and -1 reads back as 65535.
        histogramData = new byte[2 * dbaHistogram.length];
        for (int i = 0; i < dbaHistogram.length; ++i) {
            histogramData[2 * i] = (byte) (dbaHistogram[i] & 0xff);
            histogramData[2 * i + 1] = (byte) ((dbaHistogram[i] & 0xff00) >> 8);
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMeasurement(Measurement measurement) {
        this.measurement = measurement;
    }

    /**
     * The bytes are stored as given, with no length check. They are decoded by getHistogramData as
     * pairs.
     */
    public void setRawData(byte[] rawData) {
        this.histogramData = rawData;
    }
}
