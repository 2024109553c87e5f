/*
 * Builds a periodic Hann window: tap i is 0.5 − 0.5·cos(2πi/length), so the first tap is 0.
 */
package c.a.a.g.j.window;

import org.apache.commons.math3.util.FastMath;

public final class HanningWindow {

    public double[] computeWindow(int length) {

        // omega_0
        double oz2pi = 2 * Math.PI / length;
        double taps[] = new double[length];
        for (int i = 0; i < length; i++) {
            taps[i] = 0.5 - 0.5 * FastMath.cos(oz2pi * i);
        }

        return taps;
    }
}
