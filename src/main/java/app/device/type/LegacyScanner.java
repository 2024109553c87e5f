/*
 * One legacy scanner model holding an ID, a key and the display name that toString returns.
 */
package app.device.type;

import androidx.annotation.NonNull;

public enum LegacyScanner {
    /**
     * Shares its display name and key with ScannerModel.ZS820 but carries ID 1.
     */
    ZS820(1, "ZS 820", "zs_820") {};

    private int id;
    @NonNull private String displayName;
    private String key;

    public int getId() {
        return id;
    }

    @Override
    @NonNull
    public String toString() {
        return displayName;
    }

    LegacyScanner(int id, @NonNull String displayName, String key) {
        this.id = id;
        this.displayName = displayName;
        this.key = key;
    }
}
