/*
 * Enum singleton holding one enabled flag; it starts false and nothing in this enum sets it, so
 * isEnabled returns false.
 */
package app.chart2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum FeatureFlags {
    INSTANCE;

    private Logger log;
    private boolean enabled;

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    private  FeatureFlags() {
        this.log = LoggerFactory.getLogger(FeatureFlags.class);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

}
