package c.a.a.h.b.export;

import androidx.annotation.NonNull;

/**
 * Each failure comes with the export date and the logger number it concerns.
 */
public interface StatusListener<DA> {

    /**
     * Called when a record for the given logger cannot be written.
     * @param date
     * @param logger
     * @param reason
     */
    void onExportFailure(DA date, int logger, @NonNull FailureReason reason);

    enum FailureReason {
        NOT_PRESENT,

        INSUFFICIENT_DATA,

        FIRMWARE_TOO_OLD,
    }
}
