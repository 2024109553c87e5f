package app.chunk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.axis.AxisType;
import c.a.a.h.b.annotations.FieldConverter;
import c.a.a.h.b.annotations.TypeName;
import c.a.a.h.b.errors.CacheError;
import app.chunk.io.ChunkBuffer;
import app.device.type.ScannerModel;
import app.func.Function;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

/**
 * Base class of all chunks. Every subclass is annotated with {@link TypeName}, which holds its chunk ID.
 * <p>
 * {@link #describe(AxisType)} lists the public non-static fields of the subclass. A field annotated
 * with {@link FieldConverter} is described through the {@link Function} given in that annotation.
 */
public abstract class Chunk<DT, TI>
{
    private static final Logger LOG = LoggerFactory.getLogger(Chunk.class);

    private String chunkId;
    private boolean enabled = true;

    /**
     * Instantiates this chunk, taking the chunk ID from the {@link TypeName}
     * the class is annotated with.
     */
    public Chunk()
    {
        // The annotation is looked up on the concrete class, so a subclass without it fails at
        // construction with CacheError.
        TypeName chunkName = getClass().getAnnotation(TypeName.class);

        if (chunkName == null) {
            String msg = "Chunk '" + getClass().getName() + "' " +
                         "has no ID. You must enter its chunk ID in the @Chunk annotation.";
            throw new CacheError(msg);
        }
        else {
            chunkId = chunkName.value();
        }
    }

    /**
     * Returns the given object serialized as string.
     *
     * @param value      the value to describe
     * @param formatters formatters tried before falling back to {@link Object#toString()}
     *
     * @return the description of the value
     */
    private String describeValue(Object value, List<ValueFormatter<?>> formatters)
    {
        if (value == null) {
            return "null";
        }
        else if (value.getClass().isArray()) {
            // Wrapping in Object[] lets deepToString print primitive and nested arrays alike, e.g.
            // int[]{1, 2} gives "[[1, 2]]", trimmed to "[1, 2]".
            String text = Arrays.deepToString(new Object[]{value});
            return text.substring(1, text.length() - 1);
        }
        // Null and arrays never reach a formatter; the first accepting formatter wins, so the data
        // type is tried before the index type.
        for (ValueFormatter<?> f : formatters) {
            if (f.accepts(value)) {
                return f.format(value);
            }
        }
        return value.toString();
    }

    /**
     * Returns given nullable integer as int, substituting the null value if needed.
     *
     * @param value        value to be unboxed (nullable)
     * @param nullSentinel value to return when unboxing null
     *
     * @return unboxed value (from Integer to int)
     */
    public static int unboxOrDefault(@Nullable Integer value, int nullSentinel)
    {
        return (value == null) ? nullSentinel : value;
    }

    /**
     * @param loggerType the logger type
     * @param serialNr   the serial number from the logger
     *
     * @return the 24-bit part of the serial to write
     */
    public static int encodeSerial(int loggerType, int serialNr)
    {
        int value;
        // Types below NBIOT write the serial as is; for a type t at or above it, serial t *
        // 100000000 + 1234 writes 1234.
        if (loggerType < ScannerModel.NBIOT.getIndex()) {
            value = serialNr;
        }
        else {
            value = serialNr - 100000000 * loggerType;
        }
        // The result must fit 24 bits, 0 to 16777215; anything else is rejected.
        if (value < 0 || value > 0xFFFFFF) {
            throw new RuntimeException("Tried to write an unsupported serial number to chunk: " + serialNr + " loggerType=" + ScannerModel.fromOrdinal(loggerType).name()
            );
        }
        return value;
    }

    /**
     * @return the chunk ID
     */
    public String getChunkId()
    {
        return chunkId;
    }

    /**
     * Utility method that returns a string representation of this object.
     *
     * @return concatenated string with key-value pairs representing the chunk values.
     */
    public String describe(@NonNull AxisType<?, DT, TI> dataDescriptor)
    {
        StringBuilder builder = new StringBuilder();
        // Public fields, inherited ones included; reflection gives no fixed order.
        Field[] fields = getClass().getFields();
        ValueFormatter<?> dtFormatter = new ValueFormatter<>(dataDescriptor.getDataType(), dataDescriptor::formatValue);
        ValueFormatter<?> itFormatter = new ValueFormatter<>(dataDescriptor.getIndexType(), dataDescriptor::formatIndex);

        List<ValueFormatter<?>> valueFormatters = Arrays.asList(dtFormatter, itFormatter);

        for (Field field : fields) {
            if (!Modifier.isStatic(field.getModifiers())) {
                builder.append(field.getName()).append(": ");
                try {
                    Object value = field.get(this);
                    // if the field has converter specified, use it
                    FieldConverter converter = field.getAnnotation(FieldConverter.class);
                    // A new converter instance is created for every field on every call; any
                    // failure, including the String cast, falls to the catch below.
                    builder.append(converter == null ? describeValue(value, valueFormatters)
                            : (String) ((Function) converter.value().newInstance()).apply(value));
                }
                catch (Exception ex) {
                    // Errors never propagate; the exception text is written in place of the value.
                    LOG.debug("Exception building chunk field description", ex);
                    builder.append("<" + ex.toString() + ">");
                }
                // Uses the platform line separator, so the text differs between systems.
                builder.append(System.getProperty("line.separator"));
            }
        }

        return builder.toString();
    }

    @Override
    public String toString()
    {
        return "{Chunk '" + chunkId + "'}";
    }

    /**
     * @param buffer   the chunk buffer
     * @param axisType the data descriptor
     * @throws IOException on I/O failure
     */
    public abstract void readChunk(ChunkBuffer buffer, AxisType<?, DT, TI> axisType)
        throws IOException;

    /**
     * Pairs a type with its formatter; isInstance also accepts subclasses of that type.
     */
    private static class ValueFormatter<T>
    {
        private Class<T> valueType;
        private Function<T, String> formatter;

        ValueFormatter(Class<T> valueType, Function<T, String> formatter)
        {
            this.valueType = valueType;
            this.formatter = formatter;
        }

        String format(Object value)
        {
            T typedValue = valueType.cast(value);
            return formatter.apply(typedValue);
        }

        boolean accepts(Object value)
        {
            return valueType.isInstance(value);
        }
    }


}
