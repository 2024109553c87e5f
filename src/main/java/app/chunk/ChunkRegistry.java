/*
 * Builds, when the class is initialized, a static map from each record class's TypeName chunk ID
 * to a single-instance ChunkType marker, and creates ChunkWriter objects bound to the ISO-8859-1
 * charset. The register method reads the ID from the annotation and stores the marker under it, so
 * a later registration with the same ID overwrites an earlier one and the order of the static
 * block decides which marker wins. All state is static and shared by every caller.
 */
package app.chunk;

import androidx.annotation.NonNull;

import app.axis.AxisType;
import c.a.a.h.b.annotations.TypeName;
import c.a.a.h.b.errors.CacheError;
import app.chunk.io.ChunkWriter;
import app.chunk.records.AlphaDayRecord;
import app.chunk.records.AlphaRecord;
import app.chunk.records.AnalogSampleRecord;
import app.chunk.records.AntennaDeployRecord;
import app.chunk.records.AreaRecord;
import app.chunk.records.ByteArrayRecord;
import app.chunk.records.CalibrationRecord;
import app.chunk.records.CellConfigRecord;
import app.chunk.records.CellStatusRecord;
import app.chunk.records.CrcRecord;
import app.chunk.records.DayRecord;
import app.chunk.records.DayValuesRecord;
import app.chunk.records.EventRecord;
import app.chunk.records.ExtendedHistogramRecord;
import app.chunk.records.HistogramRecord;
import app.chunk.records.IntArrayRecord;
import app.chunk.records.ItemListRecord;
import app.chunk.records.LoggerInfoRecord;
import app.chunk.records.MessageLog;
import app.chunk.records.NeighborRecord;
import app.chunk.records.OutputRecord;
import app.chunk.records.PairRecord;
import app.chunk.records.PositionRecord;
import app.chunk.records.PowerLogRecord;
import app.chunk.records.ProjectRecord;
import app.chunk.records.RepeaterDayRecord;
import app.chunk.records.RepeaterDeployRecord;
import app.chunk.records.RepeaterRecord;
import app.chunk.records.SettingsRecord;
import app.chunk.records.TableRecord;
import app.chunk.records.TimeRecord;
import app.chunk.records.UnitRecord;
import app.chunk.records.ValueListRecord;

import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * Registry of all chunk types, mapping each chunk ID to its {@link ChunkType}.
 */
public class ChunkRegistry
{
    /**
     * Charset passed to chunk readers/writers.
     */
    private static Charset charset = Charset.forName("iso-8859-1");
    /**
     * All registered chunk types by chunk ID.
     * <p>
     * The chunk ID is stored in {@link TypeName} annotation on the chunk class.
     */
    private static final HashMap<String, ChunkType> chunkTypes = new HashMap<>();

    static {
        // Runs once on class initialization; any record class here without TypeName makes register
        // throw CacheError, which makes initialization of ChunkRegistry itself fail.
        register(OutputRecord.class, ChunkDahlia.INSTANCE);
        register(ProjectRecord.class, ChunkAspen.INSTANCE);
        register(AreaRecord.class, ChunkVine.INSTANCE);
        register(AlphaRecord.class, ChunkGum.INSTANCE);
        register(AntennaDeployRecord.class, ChunkKauri.INSTANCE);
        register(AlphaDayRecord.class, ChunkDogwood.INSTANCE);
        // AnalogSampleRecord gets ChunkPine here, but the second registration of the same class
        // further down replaces it under the same chunk ID.
        register(AnalogSampleRecord.class, ChunkPine.INSTANCE);
        register(LoggerInfoRecord.class, ChunkFig.INSTANCE);
        register(PositionRecord.class, ChunkIvy.INSTANCE);
        register(PairRecord.class, ChunkZelkova.INSTANCE);
        register(EventRecord.class, ChunkYew.INSTANCE);
        register(IntArrayRecord.class, ChunkIris.INSTANCE);
        register(DayValuesRecord.class, ChunkLarch.INSTANCE);
        register(HistogramRecord.class, ChunkWillow.INSTANCE);
        register(SettingsRecord.class, ChunkHeath.INSTANCE);
        register(CrcRecord.class, ChunkRowan.INSTANCE);
        register(RepeaterRecord.class, ChunkUlmo.INSTANCE);
        register(RepeaterDeployRecord.class, ChunkOak.INSTANCE);
        register(RepeaterDayRecord.class, ChunkFir.INSTANCE);
        register(ByteArrayRecord.class, ChunkAlder.INSTANCE);
        register(UnitRecord.class, ChunkNettle.INSTANCE);
        register(DayRecord.class, ChunkQuince.INSTANCE);
        register(MessageLog.class, ChunkBirch.INSTANCE);
        register(CellConfigRecord.class, ChunkTeak.INSTANCE);
        register(CellStatusRecord.class, ChunkHazel.INSTANCE);
        register(ExtendedHistogramRecord.class, ChunkElm.INSTANCE);
        // Same chunk ID as the ChunkPine registration above, so HashMap.put overwrites it and the
        // map ends up holding ChunkJuniper; swapping the two lines would reverse that.
        register(AnalogSampleRecord.class, ChunkJuniper.INSTANCE);
        register(NeighborRecord.class, ChunkEbony.INSTANCE);
        register(PowerLogRecord.class, ChunkGorse.INSTANCE);
        register(CalibrationRecord.class, ChunkBeech.INSTANCE);
        register(ValueListRecord.class, ChunkCypress.INSTANCE);
        register(ItemListRecord.class, ChunkSumac.INSTANCE);
        register(TimeRecord.class, ChunkMaple.INSTANCE);
        register(TableRecord.class, ChunkCedar.INSTANCE);
    }

    /**
     * @return a new chunk reader/writer using the registry's charset
     */
    public static <DT, TI> ChunkWriter<DT, TI> createReader(@NonNull AxisType<?, DT, TI> axisType)
    {
        // Each call builds a new ChunkWriter around the shared charset and the given axis type;
        // nothing is cached between calls.
        return new ChunkWriter<>(charset, axisType);
    }

    /**
     * @param chunkClass the chunk class, annotated with {@link TypeName}
     * @param chunkType  the {@link ChunkType} to register under this class's chunk ID
     */
    public static void register(Class<?> chunkClass, ChunkType chunkType)
    {
        // The key is the annotation's value, not the class, so two classes carrying the same chunk
        // ID share one entry and the later registration wins.
        TypeName chunkName = chunkClass.getAnnotation(TypeName.class);
        // Without this check, chunkName.value() would throw a NullPointerException that does not
        // name the offending class.
        if (chunkName == null) {
            String msg = "The chunk '" + chunkClass.getName() + "' " +
                         "has no ID. You must enter its chunk ID in the @Chunk annotation.";
            throw new CacheError(msg);
        }
        // Replaces any existing entry for this ID without warning.
        chunkTypes.put(chunkName.value(), chunkType);
    }

    /**
     * Every member is static, so an instance carries no state of its own.
     */
    public ChunkRegistry()
    {
    }
}
