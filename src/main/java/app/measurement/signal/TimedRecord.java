/*
 * Identifiable record whose end Date is declared @NonNull.
 */
package app.measurement.signal;

import androidx.annotation.NonNull;

import app.device.model.Identifiable;

import java.util.Date;

public interface TimedRecord extends Identifiable {

    @NonNull
    Date getEndDate();
}
