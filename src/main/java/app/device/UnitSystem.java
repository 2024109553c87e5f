/*
 * Metric and imperial measuring systems, each holding a resource key and the abbreviation of its
 * default length unit.
 */
package app.device;

public enum UnitSystem {
    METRIC("metricSystem", "mm") {},
    IMPERIAL("imperialSystem", "in") {};

    private String systemKey;
    private String abbreviation;

    public String getAbbreviation() {
        return abbreviation;
    }

    UnitSystem(String key, String defUnit) {
        systemKey = key;
        abbreviation = defUnit;
    }
}
