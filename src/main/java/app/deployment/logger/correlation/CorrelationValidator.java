/*
 * Reports any correlation, null included, as valid without reading it.
 */
package app.deployment.logger.correlation;

public final class CorrelationValidator {
    public static boolean isValid(Correlation2 correlation2) {
        return true;
    }
}
