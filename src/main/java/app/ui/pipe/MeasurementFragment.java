package app.ui.pipe;

import app.fragments.BaseFragment;
import c.a.a.g.units.UnitFormatter;
import c.a.a.g.units.UnitSystem;

/**
 * referenceValue is null until a subclass sets it, and isSignificantChange unboxes it, so it must
 * be set first.
 */
public class MeasurementFragment extends BaseFragment {

    /* Last entered value and the value it is compared against */
    protected Double referenceValue;
    protected Double currentValue;


    public MeasurementFragment()
    {
    }

    /*
    * ========================
    *   Protected behavior
    * ========================
    */

    protected Double parseToUnit(String value)
    {
        // Imperial input is divided by the length factor; metric input passes through unchanged.
        // Text that holds no number gives NaN, which callers refuse like any length not above 0.
        Number number = UnitFormatter.getInstance().parseNumber(value);
        double result = number == null ? Double.NaN : number.doubleValue();
        boolean imperial =  UnitFormatter.getInstance().getSystem() == UnitSystem.IMPERIAL;
        return imperial ? result / UnitFormatter.getInstance().getLengthFactor() : result;
    }

    /**
     * Always stores the value first. With a reference of 5.0, 15.0 is significant but 14.9 is not.
     * A drop to exactly -5.0 (a change of -10) is not significant.
     */
    protected boolean isSignificantChange(final Double currentValue)
    {
        this.currentValue = currentValue;
        if (currentValue - referenceValue >= 10.0 || currentValue - referenceValue < -10.0) {
            return true;
        }
        return false;
    }
}
