package app.fingerprint;

import androidx.annotation.NonNull;

import app.stats.ArrayStats;
import c.a.a.g.j.window.HanningWindow;
import c.a.a.g.j.window.KaiserWindow;
import c.a.a.g.j.window.WindowType;

import java.util.Arrays;

/**
 * Fingerprint computation from the magnitude spectra of windowed FFT frames.
 */
final public class ChromaFingerprinter
{
    /**
     * Kaiser shape parameter; it only affects the window when the type is KAISER.
     */
    private double beta = 6.764;
    private WindowType windowType;
    private double[] window;

    public ChromaFingerprinter()
    {
        this(WindowType.KAISER, 6.764);
    }

    /**
     * The window always has FRAME entries, so transformFrame accepts at most FRAME points.
     */
    private ChromaFingerprinter(@NonNull WindowType windowType, double beta)
    {
        this.windowType = windowType;
        this.beta = beta;
        // Starts all zeros; a type other than KAISER or HANNING keeps it so, and every windowed
        // frame is then zero.
        window = new double[FRAME];

        if (windowType == WindowType.KAISER) {
            window = new KaiserWindow(beta).computeWindow(FRAME);
        }
        else if (windowType == WindowType.HANNING) {
            window = new HanningWindow().computeWindow(FRAME);
        }
    }

    /**
     * In-place radix-2 FFT.
     *
     * @param log2n  logarithm base 2 of the number of FFT points
     * @param re     real parts
     * @param im     imaginary parts
     * @param invers true to scale the result by the number of points
     */
    private void fft(int log2n, double re[], double im[], boolean invers)
    {
        // Both arrays need at least n entries, and n + 1 for a forward transform because of the
        // wrap at the end.
        int n = 1 << log2n;

        double theta2Pi = Math.PI * 2 / n;
        double cos = Math.cos(theta2Pi);
        double sin = Math.sin(theta2Pi);
        if (!invers) {
            sin = -sin;
        }

        double scale = 1; // for invers fft
        if (invers) {
            // Example: n = 256 gives scale 1/256, applied to each element during the bit-reversal
            // swap.
            scale = 1 / (double) n; // for invers FFT normalise by dividing through the number of points
        }

        // bit reversal
        for (int i = 0; i < n; i++) {
            // k becomes i with its log2n bits reversed, e.g. log2n = 3, i = 1 (001) gives k = 4
            // (100).
            int k = 0;
            int m = i;
            int twoExp = 1;
            int oneExpN1 = n / 2;
            for (int j = 0; j < log2n; j++) {
                int newTwoExp = twoExp + twoExp;
                int newOneExpN1 = oneExpN1 / 2;

                if (m >= oneExpN1) {
                    m = m - oneExpN1;
                    k = k + twoExp;
                }
                twoExp = newTwoExp;
                oneExpN1 = newOneExpN1;
            }
            // Swapping only when k >= i moves each pair once and scales every element exactly
            // once, including k == i.
            if (k >= i) {
                double help = re[k] * scale;
                re[k] = re[i] * scale;
                re[i] = help;
                help = im[k] * scale;
                im[k] = im[i] * scale;
                im[i] = help;
            }
        }

        int nWid = 1;

        // Stage i joins butterflies of width nWid = 2^(i-1).
        for (int i = 1; i <= log2n; i++) {
            double alpha = cos;
            double beta = -sin;

            // twiddle step of this stage, obtained by repeated squaring
            if (i != log2n) {
                // Squaring log2n - i times multiplies the base angle 2*pi/n by 2^(log2n - i), e.g.
                // n = 8, stage 1: two squarings give pi.
                for (int j = 1; j <= log2n - i; j++) {
                    double help = alpha * alpha - beta * beta;
                    beta = alpha * beta * 2;
                    alpha = help;
                }
            }

            double reTmp = 1;
            double imTmp = 0;
            for (int j = 0; j < nWid; j++) {
                for (int k = 0; k < n / (nWid * 2); k++) {
                    // Indices here are 1-based, hence the -1 on every access.
                    int iPlus1 = k * 2 * nWid + j + 1;
                    int jPlusI = iPlus1 + nWid;

                    double z1 = re[jPlusI - 1] * reTmp - im[jPlusI - 1] * imTmp;
                    double z2 = re[jPlusI - 1] * imTmp + im[jPlusI - 1] * reTmp;
                    re[jPlusI - 1] = re[iPlus1 - 1] - z1;
                    im[jPlusI - 1] = im[iPlus1 - 1] - z2;
                    re[iPlus1 - 1] = re[iPlus1 - 1] + z1;
                    im[iPlus1 - 1] = im[iPlus1 - 1] + z2;
                }
                // Rekursion
                double z1 = reTmp * alpha - imTmp * beta;
                imTmp = reTmp * beta + imTmp * alpha;
                reTmp = z1;
            }

            nWid = nWid * 2;
        }

        // wrap last sample in FFT
        if (!invers) {
            // Writes index n, so a forward transform needs arrays of length n + 1.
            re[n] = re[0];
            im[n] = im[0];
        }
    }

    /**
     * Transforms two real frames at once, passed as the real and imaginary parts, and replaces
     * the first half of each with its magnitude spectrum.
     */
    public void transformFrame(int n, double[] re, double[] im)
    {
        // n must be a power of two no larger than FRAME; the inputs are only read until the
        // results are written back.
        double fr[] = new double[n];
        double fi[] = new double[n];


        for (int i = 0; i < n; i++) {
            fr[i] = re[i] * window[i];
            fi[i] = im[i] * window[i];
        }


        // perform fft
        int log2n = (int) Math.round(Math.log(n) / 0.693147181);
        // 0.693147181 is ln 2, so n = 256 gives log2n = 8; rounding absorbs floating-point error.
        fft(log2n, fr, fi, true);

        // DC component
        re[0] = Math.abs(fr[0]);
        // Bin 0 of each frame needs no separation; its magnitude is taken directly.
        im[0] = Math.abs(fi[0]);

        // separate the spectra of the two real frames from the symmetric and antisymmetric parts
        for (int i = 1; i < n / 2; i++) {
            // Bin j mirrors bin i. (a1, b2) is the first frame's spectrum and (b1, -a2) the
            // second's, so both magnitudes follow.
            int j = n - i;

            double a1 = (fr[i] + fr[j]) * 0.5;
            double a2 = (fr[i] - fr[j]) * 0.5;
            double b1 = (fi[i] + fi[j]) * 0.5;
            double b2 = (fi[i] - fi[j]) * 0.5;

            re[i] = Math.sqrt(a1 * a1 + b2 * b2);
            im[i] = Math.sqrt(b1 * b1 + a2 * a2);
        }
    }

    /**
     * Sums the magnitude spectra of consecutive frames of the given samples.
     *
     * @param chunk the samples
     *
     * @return the first 128 bins of the summed spectrum
     */
    public double[] computeFingerprint(double[] chunk)
    {
        // Remove the mean (DC offset).
        double mean = ArrayStats.mean(chunk, 0, chunk.length);

        double[] fr = new double[FRAME];
        double[] fi = new double[FRAME];
        double[] result = new double[FRAME];

        // fill result with zeroes
        Arrays.fill(result, 0);

        // number of frames
        int n = chunk.length;
        // Whole frames only; a chunk shorter than FRAME still gives one frame, filled by wrapping
        // the samples.
        int subs = n / FRAME;
        if (subs == 0 && n > 0) {
            subs = 1;
        }

        // transform two frames at a time, wrapping around the end of the chunk
        for (int i = 0; i < (subs + 1) / 2; i++) {
            for (int j = 0; j < FRAME; j++) {
                // The modulo wraps past the end; for odd subs the wrapped second frame of the last
                // pair is read but discarded.
                fr[j] = chunk[(i * FRAME * 2 + j) % n] - mean;
                fi[j] = chunk[(i * FRAME * 2 + FRAME + j) % n] - mean;
            }

            // compute magnitude spectra
            transformFrame(FRAME, fr, fi);

            // join the two transformed chunks
            if ((i + 1) * 2 <= subs) {
                for (int j = 0; j < FRAME; j++) {
                    result[j] = result[j] + fr[j] + fi[j];
                }
            }
            else {
                for (int j = 0; j < FRAME; j++) {
                    result[j] += fr[j];
                }
            }
        }

        // 128 = FRAME / 2 keeps only the bins transformFrame overwrote; the upper entries still
        // hold time samples.
        return Arrays.copyOf(result, 128);
    }

    /**
     * The length of the STFT window.
     */
    public static final int FRAME = 256;
}
