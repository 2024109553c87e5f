/*
 * Storage locations, one internal and three external, each holding a slot number equal to its
 * ordinal and a label that toString returns.
 */
package app.device.type;

import androidx.annotation.NonNull;

public enum StorageLocation {
    INTERNAL(0, "Internal"),
    EXTERNAL_1(1, "External 1"),
    EXTERNAL_2(2, "External 2"),
    EXTERNAL_3(3, "External 3");

    private int slot;
    @NonNull
    private String label;

    StorageLocation(int slot, @NonNull String label) {
        this.slot = slot;
        this.label = label;
    }

    public int getSlot() {
        return slot;
    }

    @Override
    public String toString() {
        return label;
    }
}
