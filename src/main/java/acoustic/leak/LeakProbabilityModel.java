package acoustic.leak;

import app.stats.ArrayStats;
import app.stats.PiecewiseLinearFunction;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.util.FastMath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps per-call state in fields. spikeProbability reads dbOver, which absoluteLeakProb sets, so
 * computeLeakScore must call them in this order.
 */
public class LeakProbabilityModel {
    private static final Logger log = LoggerFactory.getLogger(LeakProbabilityModel.class);
    // Curves for absolute leak probability from noise history
    private static double levelTable[][] = { { 8.0, 0.0 }, { 19.0, 0.4 }, { 35.0, 0.7 }, { 45.0, 0.8 }, { 55.0, 0.9 } };
    private static final double ratioTable[][] = { { 0.8, 0.0 }, { 1.0, 1.0 } };
    private static final double countTable[][] = { { 1.0, 1.0 }, { 2.0, 0.5 }, { 3.0, 0.0 } };

    // curve spike count vs probability
    static double spikeRatioTable[][] = { { 0.0, 0.0 }, { 1.0, 0.08 }, { 2.0, 0.25 }, { 3.0, 0.5 }, { 4.0, 0.83 }, { 5.0, 1.0 } };

    private double spikeProb;
    private double absLeakProb;
    private int spikeIndex;
    private double spikeCount;
    private double dbOver;

    PiecewiseLinearFunction absLevelCurve = new PiecewiseLinearFunction(levelTable);
    PiecewiseLinearFunction ratioCurve = new PiecewiseLinearFunction(ratioTable);
    PiecewiseLinearFunction countCurve = new PiecewiseLinearFunction(countTable);
    PiecewiseLinearFunction spikeIndexCurve = new PiecewiseLinearFunction(spikeRatioTable);

    private double dbEnvelope = 0;

    /*
     * Evaluate the noise data and return leak probability 0-1, NaN without data.
     * 
     * With fewer than 16 samples, the current level over the envelope is used.
     * Otherwise, if the current level is above the previous one, the rise is weighted by the spikes in the history;
     * else the current level is used.
     */
    private double absoluteLeakProb(double noiseHistory_dB[], double median3_dB[], int serialNo) {
        log.trace("absLevelLeakProb(...) Logger=[{}] noiseHistory_dB={} median3_dB={}", serialNo, noiseHistory_dB, median3_dB);

        if (noiseHistory_dB == null || noiseHistory_dB.length == 0) return Double.NaN;
        
        int histLength = noiseHistory_dB.length;

        // The last element is the current day's level.
        double dbMin = noiseHistory_dB[histLength - 1];

        // Under 16 days there is no spike weighting, only the current level over the envelope.
        if (histLength < 16) {
            dbOver = dbOverEnvelope(dbMin);
            double result = (absLevelCurve.value(dbOver));

            log.debug("absLevelLeakProb(...) Logger=[{}] historyLength=[{}] currentDBmin=[{}] dBenv=[{}] dbOver=[{}] absLeakProb=[{}]",
                    serialNo, histLength, dbMin, dbEnvelope, dbOver, result);

            return result;
        }

        double dbMinPrev = noiseHistory_dB[histLength - 2];
        double significantLevel;

        if (dbMin > dbMinPrev) {
            // value above yesterday: weight the spikes in the history by their ratio to the current value
            spikeCount = 0.0;
            // The first and last days are skipped. A day counts when it lies more than 3 dB above
            // its median. Its weight runs from 0 at 80% of the current level to 1 at or above it,
            // for example 0.5 at 90%.
            for (int idx = 1; idx < histLength - 1; ++idx) {
                if ((noiseHistory_dB[idx] - median3_dB[idx]) > 3) {
                    spikeCount += ratioCurve.value(noiseHistory_dB[idx] / dbMin);
                }
            }

            // Two spikes give 0.5, so a rise from 20 to 30 dB counts as 25. Three or more spikes
            // give 0 and keep the previous level.
            double countRatio = countCurve.value(spikeCount);
            significantLevel = dbMinPrev + (dbMin - dbMinPrev) * countRatio;
        } else
            significantLevel = dbMin;

        dbOver = dbOverEnvelope(significantLevel);
        double result = absLevelCurve.value(dbOver);
        
        log.debug("absLevelLeakProb(...) Logger=[{}] historyLength=[{}] currentDBmin=[{}] yesterdayDBmin=[{}] significantLevel_dB=[{}] spikeCount=[{}] "
                + "dBenv=[{}] dbOver=[{}] absLeakProb=[{}]",
                serialNo, histLength, dbMin, dbMinPrev, significantLevel, spikeCount, dbEnvelope, dbOver, result);
        return result;
    }

    private double dbOverEnvelope(double dbMin) {
        // The excess over the envelope, scaled by (env+3)/3 and capped at dbMin. Env 6 and dbMin 8
        // give 3*2 = 6. Env 3 and dbMin 10 give 14, capped at 10. Levels at or below the envelope
        // give 0.
        return (dbMin > dbEnvelope ? Math.min((dbEnvelope + 3.0) / 3.0 * (dbMin - dbEnvelope), dbMin) : 0);
    }

    /*
     * Count, backwards from the end, the days within 6 dB of the envelope; stop at a day whose smoothed level is more than 8 dB above it.
     */
    private int countSpikes(double dbData[], double dbDataX[], double dbDataEnv[], int start) {
        int spikeCount = 0;
        for (int idx = dbData.length - 1; idx >= start; --idx) {
            if (dbData[idx] <= dbDataEnv[idx] + 6.0)
                ++spikeCount;
            else if (Math.min(dbData[idx], dbDataX[idx]) > dbDataEnv[idx] + 8.0)
                break;
        }
        return spikeCount;
    }

    /*
     * Determine the probability that the given levels represent a leak.
     * 
     * If the noise level of this sample day is mostly consistent with the preceding days, then this function returns a value close to zero.
     * If the last sample day includes a spike, then the value returned increases: the bigger the spike, the more probable a leak.
     */
    private double spikeProbability(double[] dbData, double[] dbDataEnv, double[] dbDataX) {
        if (dbData == null) return 0.0;
        if (dbData.length < 3) return 0.0;
        // dbOver comes from the preceding absoluteLeakProb call.
        if (dbOver <= 0.0) return 0.0;

        // find any day where the probability for a spike starts to be non-zero; return the probability of the largest spike
        double result = 0.0;
        spikeIndex = 0;
        double spikeData[] = new double[dbData.length];

        double sum = 0.0;

        // The last day is excluded because each step tests the envelope of the following day.
        for (int idx = 0; idx < dbData.length - 1; ++idx) {
            // running mean and standard deviation of the smoothed levels
            spikeData[idx] = Math.min(dbData[idx], dbDataX[idx]);
            sum += spikeData[idx];
            double mean = sum / (idx + 1);
            double depth;
            if (idx > 0) {
                double summ2 = 0.0;
                for (int i = 0; i <= idx; ++i) {
                    double dd = spikeData[i] - mean;
                    summ2 += dd * dd;
                }
                depth = FastMath.sqrt(summ2 / idx);
            } else {
                // A single day has no spread, so 30 dB is used.
                depth = 30.0;
            }

            double location = mean + 4.0;
            // Range never falls below 3 dB.
            double range = Math.max(depth * 3, 3.0);
            double varEnv = dbDataEnv[idx + 1];

            if (varEnv >= location) {
                NormalDistribution gaussian = new NormalDistribution(location, range, 1e-6);
                double gscore = 1.0 - gaussian.cumulativeProbability(varEnv);
                int spikeCount = countSpikes(dbData, dbDataX, dbDataEnv, idx + 1);
                double m = spikeIndexCurve.value(spikeCount);
                // 1 - gscore is the normal CDF at the envelope, so the score is at most 0.9 times
                // the spike weight. For example, 3 spikes give a weight of 0.5.
                double score = (1.0 - gscore) * m * 0.9;

                if (score > result) {
                    spikeIndex = spikeCount;
                    result = score;
                }
            }
        }
        return result;
    }

    /*
     * Compute the leak probability from a history of day noise levels and in particular, the current day.
     */
    public double computeLeakScore(double[] noiseHistory, int serialNo) {

        // running minimum from the end of the history
        double dbDataEnv[] = new double[noiseHistory.length];
        // The starting value is above any level, so each entry holds the minimum of that day and
        // all later days.
        double datax = 1e100;

        for (int idx = noiseHistory.length - 1; idx >= 0; --idx) {
            datax = Math.min(datax, noiseHistory[idx]);
            dbDataEnv[idx] = datax;
        }

        // Short term: median_filter_decreasing_window
        double spikeData[] = ArrayStats.medianFilterDecreasingWidth(noiseHistory, 3, 0);

        // probability from absolute level
        absLeakProb = absoluteLeakProb(noiseHistory, spikeData, serialNo);

        // probability from spikes in recent history
        spikeProb = spikeProbability(noiseHistory, dbDataEnv, spikeData);

        // combine into a final probability 0-100
        double result = Math.max(Math.min(Math.max(absLeakProb, spikeProb * 0.7 + absLeakProb * (1.0 - 0.7)) * 100.0, 100.0), 0.0);
        return result;
    }

    public double getDbEnvelope() {
        return dbEnvelope;
    }

    public void setDbEnvelope(double dbEnvelope) {
        this.dbEnvelope = dbEnvelope;
    }

}
