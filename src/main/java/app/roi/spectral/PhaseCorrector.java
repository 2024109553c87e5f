/*
 * Produces a copy of a source curve with a linear ramp added across its indices; SlopeSmoother
 * runs its regression on that copy.
 */
package app.roi.spectral;

import app.chart.ArrayDataCurve;
import app.chart.DataCurve;

public class PhaseCorrector {

    DataCurve filtered;
    private double shift;
    DataCurve source;

    public PhaseCorrector(DataCurve source) {
        this.source = source;
    }

    public DataCurve getSource() {
        return source;
    }

    public DataCurve getFiltered() {
        return filtered;
    }

    // subtract a linear phase ramp from the source
    public void applyPhaseRamp(double shift) {
        this.shift = shift;
        // Zero shift reuses the source object. Otherwise phaseRamp is negative, so sample i gains
        // i·2π·shift·delta: shift 0.5 and delta 0.1 add 0.1π per index.
        if (shift == 0.0) {
            this.filtered = source;
            return;
        }
        int length = source.getLength();
        double[] data = new double[length];
        double ramp = AngleUtil.phaseRamp(shift, source.getDelta());
        for (int i = 0; i < length; i++) {
            data[i] = source.getValue(i) - i * ramp;
        }
        filtered = new ArrayDataCurve(data, source.getOffset(), source.getDelta());
    }
}
