/*
 * Identifiable entity carrying a required, non-null, renamable name.
 */
package app.deployment;

import androidx.annotation.NonNull;

import app.device.model.Identifiable;

public interface Named extends Identifiable {
    @NonNull
    String getName();

    void setName(@NonNull String name);
}
