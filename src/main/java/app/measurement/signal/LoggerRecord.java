/*
 * Getter-only view of one logger reading, generic in the payload type DT. Primitive getters always
 * yield a value. Offset, timestamp, the min, max, start and end values, the BigDecimal value and
 * the payload are boxed and @Nullable, so callers must check them. getMode is @NonNull and gives a
 * SignalMode.
 */
package app.measurement.signal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.type.base.DeviceRecord;

import java.math.BigDecimal;

public interface LoggerRecord<DT> {

    short getStatusCode();

    @Nullable
    Short getOffset();

    byte getCode();

    @Nullable
    Long getTimestamp();

    @NonNull
    SignalMode getMode();

    short getWidth();

    int getDuration();

    @Nullable
    Integer getMinValue();

    @Nullable
    Integer getMaxValue();

    @Nullable
    Integer getStartValue();

    @Nullable
    Integer getEndValue();

    @Nullable
    BigDecimal getDecimalValue();

    DeviceRecord getUnit();

    int getRawValue();

    short getPriority();

    int getIndex();

    short getFlags();

    short getLevel();

    int getCapacity();

    @Nullable
    DT getPayload();

    int getPeriod();

    int getHeight();

    int getSampleCount();
}
