/*
 * Builds a Kaiser window from the given or default beta. Each tap is I0 of beta scaled by the
 * distance from the centre, divided by I0(beta), so the centre tap is 1.
 */
package c.a.a.g.j.window;

public final class KaiserWindow {

    private double beta = 6.764;

    public KaiserWindow() {
    }

    public KaiserWindow(double beta) {
        this.beta = beta;
    }

    /**
     * Sums the series of squared (x/2)^k/k! terms, stopping once a squared term drops below 1e-6.
     */
    private static double besselI0(double x) {
        double y = x / 2;
        int i = 0;
        double sum = 1.0;
        double term = 1.0;
        do {
            i++;
            term *= y / i;
            sum += term * term;
        } while (Math.abs(term * term) >= 1.0E-6);
        return sum;
    }

    public double[] computeWindow(int len) {

        double alpha = (len - 1) / 2.0;
        double[] win = new double[len];

        double s = besselI0(beta);
        double t = alpha * alpha;
        for (int i = 0; i < len; i++) {
            win[i] = besselI0(beta * Math.sqrt(1 - (i - alpha) * (i - alpha) / t)) / s;
        }

        return win;
    }
}
