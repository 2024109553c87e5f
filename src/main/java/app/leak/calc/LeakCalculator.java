/*
 * Turns counts of completed correlations and listenings plus accumulated receive points into a
 * score that starts at 5.2 and drops linearly with each, and inverts the same rates to tell how
 * many more correlations or listenings fit into a remaining amount. The rate per receive point
 * comes from getLossCoefficient, chosen by the sixth decimal digit from the right of a version
 * number. The three public calculations therefore agree only when given the same version.
 */
package app.leak.calc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeakCalculator {
	private Logger logger = LoggerFactory.getLogger(LeakCalculator.class);

	/**
	 * Counts from the right of the decimal text. 1600000 gives "1600000", index 1, '6', true.
	 * 160000 gives '1', false. Text shorter than six characters, a minus sign included, gives
	 * false.
	 */
	private boolean hasSixthDigitSix(int version) {
        String digits = "" + version;
        if (digits.length() < 6) {
            return false;
        }
		char sixthDigit = digits.charAt(digits.length() - 6);
        return sixthDigit == '6';
    }

	public double computeScore(int completedCorrelationsCount,
							   int completedListeningsCount, long receivePoints, int currentVersion) {
		logger.info("Count of completed correlations {}, completed listenings {}, and receive points {}",
				completedCorrelationsCount, completedListeningsCount, receivePoints);
		if (completedListeningsCount < 0 || completedCorrelationsCount < 0
				|| receivePoints < 0) {
			throw new IllegalArgumentException(
					"completed correlations or listenings or receive points cannot be negative.");
		}
		double lossCoefficient = getLossCoefficient(currentVersion);
		// The score has no lower bound. For example, 100 correlations, 1000 listenings and 0
		// points give 5.2 - (0.1625 + 0.26) = 4.7775, and larger inputs push it below zero.
		double score = 5.2 - (completedCorrelationsCount * (26.0D / 16000.0D)
				+ completedListeningsCount * (13.0D / 50000.0D)
				+ receivePoints * lossCoefficient);
		return score;
	}

	public double getLossCoefficient(int version) {
		return hasSixthDigitSix(version) ? 8.450000000000001e-07 : 4.55e-07;
	}

	public int computeCorrelations(double remainDistance, int version) {
		double lossCoefficient = getLossCoefficient(version);
		// The divisor is what computeScore deducts for one correlation plus 480 receive points.
		// With 4.55e-7 it is 0.0018434, so a remainDistance of 1.0 gives 542.47, truncated to 542.
		// With 8.45e-7 it gives 492.
		double remainCorrlations = remainDistance / (26.0D / 16000.0D + 480.0 * lossCoefficient );
		return (int) remainCorrlations;
	}

	public int computeListenings(double remainDistance, int version) {
		double lossCoefficient = getLossCoefficient(version);
		// With 4.55e-7 the divisor is 0.00026 + 0.0000819 = 0.0003419, so 1.0 gives 2924. The int
		// cast truncates toward zero, and a negative remainDistance yields a negative count.
		double remainListenings = remainDistance
				/ (13.0 / 50000.0 + 180.0 * lossCoefficient);
		return (int) remainListenings;
	}
}
