/*
 * Metric or imperial units; any device unit other than METRIC maps to IMPERIAL.
 */
package c.a.a.g.units;

@Deprecated
public enum UnitSystem {
    METRIC, IMPERIAL;

    public static UnitSystem fromUnit(app.device.UnitSystem unit) {
        return unit == app.device.UnitSystem.METRIC ? METRIC : IMPERIAL;
    }
}
