/*
 * Alpha device models, each holding a numeric code, a display name, a key and whether it is
 * networked; toString gives the display name.
 */
package app.device.type;

import androidx.annotation.NonNull;

public enum AlphaModel {
    /**
     * Codes do not follow declaration order: ALPHA_V2 has code 2 but comes last, so ordinal and
     * getCode differ from AL820_GSM onward.
     */
    AL800(0, "Alpha 800", "alpha_800", false),
    AL820(1, "Alpha 820","alpha_820", false),
    AL820_GSM(3, "Alpha 820 GSM","alpha_820_gsm", false),
    AL820_ETH(4, "Alpha 820 Ethernet", "alpha_820_eth", true),
    ALPHA_V2(2, "Alpha 820 V2","alpha_820_v2", true);

    private int code;
    @NonNull
    private String displayName;
    @NonNull
    private String key;
    private final boolean networked;

    AlphaModel(int code, @NonNull String displayName, @NonNull String key, boolean networked) {
        this.code = code;
        this.displayName = displayName;
        this.key = key;
        this.networked = networked;
    }

    public int getCode() {
        return code;
    }

    public boolean isNetworked() {
        return networked;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
