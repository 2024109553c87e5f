package acoustic.leak;

import app.chart.DataCurve;
import app.stats.PiecewiseLinearFunction;
import app.stats.ValueFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the scores of the last call in fields, so one instance must not serve concurrent calls.
 */
public class LeakScoreCalculator {
    private static final Logger log = LoggerFactory.getLogger(LeakScoreCalculator.class);
    // curve for the correlation quality
    static double levelTable[][] = { { 40.0, 0.0 }, { 50.0, 20.0 }, { 60.0, 45.0 }, { 85.0, 70.0 }, { 100.0, 95.0 } };

    /**
     * 40, the first quality in the level table. It is also the lowest correlation quality the task
     * accepts.
     */
    public static double minLevel() {
        return levelTable[0][0];
    }

    private double spectrumScore;
    private double blendedScore;
    private double levelScore;
    
    private ValueFunction levelCurve = new PiecewiseLinearFunction(levelTable);
    private LeakProbabilityModel absoluteLevelModel = new LeakProbabilityModel();
    private LeakEstimator spectrumModel = new LeakEstimator();
    private SpectrumLeakScorer spectrumScorer = new SpectrumLeakScorer();
    
    /*
     * Returns a "leak score" reflecting the probability that the background noise reflects a leak (0=no leak, 100=leaking).
     */
    public double computeScore(double[] noiseHistory, DataCurve soundSignal, DataCurve spectrumA, double quality, int serialNo) {
        // Step #1 uses the noise level history
        levelScore = absoluteLevelModel.computeLeakScore(noiseHistory, serialNo);

        // Step #2 scores the shape of the spectrum
        spectrumScore = spectrumScorer.computeSpectrumScore(spectrumA);
        double thisScore = spectrumScore;

        // Step #3: if soundSignal exists, combine its evaluation with the spectrum score
        if (soundSignal != null) {
            try {
                spectrumModel.evaluate(soundSignal);
                // If evaluation throws, the spectrum score is used alone.
                thisScore = spectrumModel.getDampingFactor() * Math.min(spectrumScore, spectrumModel.getLeakScore() * spectrumModel.getTailScore());

            } catch (LeakEstimator.LeakFactorException ex) {
                log.info("For logger #[{}]: Not taking spectrum into account for leak score, reason: {}", serialNo, ex.getMessage());
            }
        }

        // The level score (0-100) times a factor (0-1) keeps the result in 0-100.
        double combinedScore = levelScore * thisScore;

        // A positive envelope skips blending with the correlation quality.
        if (this.absoluteLevelModel.getDbEnvelope() > 0) return combinedScore;

        // Quality 60 maps to 45. With a spectrum score of 0.8 and a combined score of 20, the
        // blend is 0.7*36 + 0.3*20 = 31.2, and that exceeds 20.
        return Math.max(combinedScore, blendedScore = (levelCurve.value(quality) * spectrumScore * 0.7 + (1.0 - 0.7) * combinedScore));
    }

    public LeakProbabilityModel getAbsoluteLevelModel() {
        return absoluteLevelModel;
    }

    public LeakEstimator getSpectrumModel() {
        return spectrumModel;
    }

}
