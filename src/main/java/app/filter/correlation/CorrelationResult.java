package app.filter.correlation;

/**
 * Result returned by a CorrelationSource
 */
public class CorrelationResult {
}
