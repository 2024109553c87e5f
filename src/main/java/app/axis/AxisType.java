package app.axis;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 *
 * @param <DA> data type for alignment
 * @param <DT> data type
 * @param <TI> index type
 */
public abstract class AxisType<DA, DT, TI> {

    /**
     * Anonymous subclass of TypeToken for the data type.
     */
    private TypeToken<DT> typeToken = new TypeToken<DT>() {};

    /**
     * Defaults to the shared EMPTY marker, so the field starts non-null.
     */
    private Placeholder marker = Placeholder.EMPTY;

    public abstract Class<DT> getDataType();

    public abstract Class<TI> getIndexType();

    public abstract int  indexToInt( TI value );

    public abstract int dataToInt( DT value );

    public String formatValue( DT value ) {
        return Objects.toString(value);
    }
    public String formatIndex( TI value ) {
        return Objects.toString(value);
    }
    public abstract String toText( DT value );

    public abstract Operations<DA> getOperations();

    /**
     * Subclasses may return the same object as getOperations when DA and DT coincide.
     */
    public abstract OrderedOperations<DT> getRange();

    /**
     * Creates data value from components
     *
     * @param year year
     * @param month month, 1-based
     * @param day day of month
     * @param hour hour of day
     * @param minute minute
     * @param second second
     * @return Data Type value from given date parts.
     */
    public abstract @NonNull DT create(int year, int month, int day, int hour, int minute, int second);


    /**
     * Returns the time zone offset, including daylight saving, of the given value.
     *
     * @return offset in minutes.
     */
    public abstract int getOffsetMinutes(DT value);

    /**
     * Creates index value for given time (time in day) value.
     */
    public abstract TI fromHms(int hour, int minute, int second);

    /**
     * Creates initial zero value as initial reference for index.
     * This implementation creates zero time in day value using
     * <code>fromHms(0, 0, 0)</code>
     *
     * @return Zero index value for this axis type.
     */
    public TI zero() {
        return fromHms(0, 0, 0);
    }


    public abstract @NonNull DT now();

    public abstract int secondsBetween( @NonNull DT value1, @NonNull DT value2);

    public abstract @NonNull DA truncateToDay(DT value);

    public abstract long toEpochSeconds(@NonNull DT value);

    public static interface Operations<DA> {
        public @NonNull DA add(DA value, int days);

        public @NonNull DA subtract(DA value, int days);

        /**
         * Compares two values.
         */
        public int compare(@NonNull DA value1, @NonNull DA value2);
    }

    /**
     * Adds no members. It only marks operations whose values are ordered.
     */
    public static interface OrderedOperations<DT> extends Operations<DT> { }

    /**
     * Type marker for the data type.
     */
    public static interface TypeToken<DT> {
    }
}
