package c.a.a.g.j.window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Designs a linear-phase band-pass FIR filter by multiplying the ideal band-pass impulse response
 * with a Kaiser or Hanning window.
 */
public final class WindowedFirDesign {

    private static Logger logger = LoggerFactory.getLogger(WindowedFirDesign.class);

    private double minFrequency;

    private double maxFrequency;

    private double sampleRate;

    private int length;

    private WindowType windowType;

    /**
     * @param minFrequency min frequency
     * @param maxFrequency max frequency
     * @param length length of window
     * @param windowType could be {@link WindowType#KAISER} or {@link WindowType#HANNING}
     * @param sampleRate the signal sample rate
     */
    public WindowedFirDesign(double minFrequency, double maxFrequency, int length,
                             WindowType windowType, double sampleRate) {
        this.minFrequency = minFrequency;
        this.maxFrequency = maxFrequency;
        this.sampleRate = sampleRate;
        this.length = length;
        this.windowType = windowType;
    }

    /**
     * @return the filter coefficients
     */
    public static double[] designBandPass(double minFrequency, double maxFrequency, int length,
                                          WindowType windowType, double sampleRate) {
        double[] windowCoeff;
        // Only KAISER and HANNING build a window here; any other type, HAMMING included, throws
        // IllegalArgumentException.
        switch (windowType) {
            case KAISER:
                windowCoeff = new KaiserWindow().computeWindow(length);
                break;
            case HANNING:
                windowCoeff = new HanningWindow().computeWindow(length);
                break;
            default:
                throw new IllegalArgumentException();
        }

        return windowedBandPass(windowCoeff, minFrequency, maxFrequency, sampleRate);
    }

    /**
     * Calculates the Band-Pass of a Filter.
     *
     * @param windowCoeff [Nx1 Vector]
     *     Window coefficients (order N).
     * @param fMin [scalar]
     *     Lower corner frequency [Hz].
     * @param fMax [scalar]
     *     Higher corner frequency [Hz].
     * @param sampleRate the signal sample rate
     * @return [Nx1 Vector]
     *     Window coefficients of the band pass.
     */
    public static double[] windowedBandPass(double[] windowCoeff, double fMin, double fMax,
                                            double sampleRate) {
        // An odd length gives a single centre tap at index length / 2, so the taps mirror around
        // it; an empty array is even and is rejected.
        if (windowCoeff.length % 2 != 1) {
            throw new IllegalArgumentException("windowCoeff length must be odd. Actual length: "
                    + windowCoeff.length);
        }
        if (fMin >= fMax) {
            throw new IllegalArgumentException("fMin=" + fMin + "', fMax=" + fMax);
        }
        // Only warns; the taps are still computed.
        if (fMax > sampleRate / 2) {
            logger.warn("filter above Nyqvist frequency - may not work properly");
        }
        double[] eqTaps = new double[windowCoeff.length];
        // Centre index, e.g. 101 coefficients give offset 50 with 50 taps on each side.
        int offset = windowCoeff.length / 2;
        // Corner frequencies in radians per sample, e.g. 100 Hz at 8000 Hz gives 2π·100/8000 ≈
        // 0.0785.
        double wn = 2 * Math.PI * fMin / sampleRate;
        double wx = 2 * Math.PI * fMax / sampleRate;
        // The centre tap is the limit of (sin(wx·n) − sin(wn·n)) / (π·n) as n goes to 0, which is
        // (wx − wn) / π.
        eqTaps[offset] = windowCoeff[offset] * (wx - wn) / Math.PI;
        for (int i = 1; i <= offset; i++) {
            // Ideal band-pass response at lag i, scaled by the window; the same value is written
            // to both sides.
            double nextCoeff = (Math.sin(wx * i) - Math.sin(wn * i)) * windowCoeff[offset - i] / Math.PI / i;
            eqTaps[offset + i] = nextCoeff;
            eqTaps[offset - i] = nextCoeff;
        }
        return eqTaps;
    }
}
