package c.a.a.g.units;

@Deprecated
public enum UnitSystem {
    METRIC, IMPERIAL;

    public static UnitSystem fromUnit(app.acoustic.core.domain.UnitSystem unit) {
        // Every value other than METRIC, null included, maps to IMPERIAL.
        return unit == app.acoustic.core.domain.UnitSystem.METRIC ? METRIC : IMPERIAL;
    }
}
