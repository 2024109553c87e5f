package app.audio;

/**
 * Convolution and windowed-sinc filter helpers.
 */
public class FilterMath {

    /**
     * Convolves x with filter h. The read position in x starts at phase * phaseStep
     * and advances by phaseStep, the filter offset advances by hStep.
     * If interpolate is set, x is linearly interpolated using dx and the fractional read position.
     * @param x
     * @param dx
     * @param xEnd
     * @param interpolate
     * @param h
     * @param hOffset
     * @param phase
     * @param hStep
     * @param phaseStep
     * @return Convolved value
     */
    public static float convolve(float[] x, float[] dx, int xEnd, boolean interpolate, float[] h, int hOffset, double phase, int hStep, double phaseStep) {
        // With hStep 1 the end shrinks by one, and a zero phase starts one step later, so index 0
        // is not read.
        double xPos = phase * phaseStep;
        if(hStep == 1) {
            xEnd--;
            if(phase == 0.0) {
                xPos += phaseStep;
            }
        }

        float xVal = 0;
        if(interpolate) {
            // The caller must size h so that hOffset plus hStep times the number of steps stays in
            // range.
            while((int)xPos < xEnd) {
                int xIndex = (int)xPos;
                float xFrac = (float)(xPos - Math.floor(xPos));
                // dx holds the slope per index, e.g. xPos 2.25 gives x[2] + 0.25 * dx[2].
                xVal += (x[xIndex] + dx[xIndex] * xFrac) * h[hOffset];
                xPos += phaseStep;
                hOffset += hStep;
            }
            return xVal;
        }

        while((int)xPos < xEnd) {
            xVal += x[(int)xPos] * h[hOffset];
            xPos += phaseStep;
            hOffset += hStep;
        }

        return xVal;
    }

    /**
     * Same as convolve, with a fixed step of 4096 through x.
     */
    public static float convolvePolyphase(float[] x, float[] dx, int xEnd, boolean interpolate, float[] h, int hOffset, double phase, int hStep) {
        // The step is a whole 4096, so the fractional part stays constant and is computed once.
        // For example, phase 0.0001 gives index 0 and fraction 0.4096.
        double xPos = phase * 4096.0;
        int dxIndex = (int)xPos;
        double xFrac = interpolate ? xPos - Math.floor(xPos) : 0.0;
        if(hStep == 1) {
            xEnd--;
            if(xPos == 0.0) {
                dxIndex += 4096;
            }
        }
        int xIndex = dxIndex;

        float xVal = 0;
        if(interpolate)
        {
            while(xIndex < xEnd) {
                float xInterp = (float)(x[xIndex] + dx[dxIndex] * xFrac);
                dxIndex += 4096;
                xVal += xInterp * h[hOffset];
                xIndex += 4096;
                hOffset += hStep;
            }
        }
        else
        {
            while(xIndex < xEnd) {
                xVal += x[xIndex] * h[hOffset];
                xIndex += 4096;
                hOffset += hStep;
            }
        }

        return xVal;
    }
    /**
     * Compute coefficients for a Kaiser-windowed sinc filter.
     * @param filter - Array
     * @param Nz - Number of filter coefficients
     * @param Fc - Cutoff frequency [0,1], specified relative to sampling frequency
     * @param Beta - Beta parameter for Kaiser window
     * @param M - Amount to oversample
     */
    public static void fillWindowedSinc(double[] filter, int Nz, double Fc, double Beta, int M) {
        double[] doFact = filter;
        int iFact = 0;
        // 2 * Fc is the limit of sin(2 * dPhase * Fc) / dPhase as dPhase goes to 0. Only one wing
        // of Nz values is stored, so filter needs at least Nz entries.
        doFact[iFact++] = 2 * Fc;
        // Compute sinc filter.
        for(int i = 1; i < Nz; i++) {
            double dPhase = i * Math.PI / M;
            doFact[iFact++] = Math.sin(2 * dPhase * Fc) / dPhase;
        }
        // Apply Kaiser window to the filter.
        double invI0Beta = 1.0 / besselI0(Beta);
        double dOmegaI = 1.0 / (Nz - 1);
        for(int i = 1; i < Nz; i++) {
            // Equals 1 - (i / (Nz - 1))^2, which is 0 at the last tap. It is clamped against
            // rounding below 0. Tap 0 has window weight 1, so it is skipped.
            double odOmega_2 = 1.0 - (i * dOmegaI) * (i * dOmegaI);
            if (odOmega_2 < 0.0) {
                odOmega_2 = 0.0;
            }
            doFact[i] *= besselI0(Beta * Math.sqrt(odOmega_2)) * invI0Beta;
        }
    }

    /**
     * Compute the zeroth-order modified Bessel function of the first kind.
     */
    private static double besselI0(double x) {
        double sum = 1;
        double y = x / 2;
        double delta = 1;
        int i = 1;
        // Sums the squared terms ((x/2)^k / k!)^2 until a term drops below 1e-21 of the sum. For x
        // = 0 the result is 1.
        do {
            double temp = y / i;
            i++;
            delta *= temp * temp;
            sum += delta;
        } while(delta >= 1e-21 * sum);
        return sum;
    }
}
