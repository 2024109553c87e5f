package app.roi.spectral;

public class AngleUtil {
    // keep wrapping phase around until we are in the right +/-PI window
    public static double wrapPhase(double phase, double limit) {
        // Shifts by whole turns into [limit - π, limit + π]; e.g. 7 with limit 0 gives about 0.72.
        while (phase - limit > Math.PI) {
            phase -= 2 * Math.PI;
        }
        while (phase - limit < -Math.PI) {
            phase += 2 * Math.PI;
        }
        return phase;
    }

    public static double phaseRamp(double x, double i) {
        return - x * Math.PI * 2 * i;
    }
}
