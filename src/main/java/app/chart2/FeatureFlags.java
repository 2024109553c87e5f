package app.chart2;

import d.b.c_2;
import d.b.d_2;

/**
 * Enum singleton. enabled starts false, as a boolean field default.
 */
public enum FeatureFlags {
    INSTANCE;

    private c_2 log;
    private boolean enabled;

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    private  FeatureFlags() {
        this.log = d_2.i(FeatureFlags.class);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

}
