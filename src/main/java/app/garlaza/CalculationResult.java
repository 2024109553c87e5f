/*
 * Status values returned by route-type checks and passed to correlation calculation callbacks.
 */
package app.garlaza;

public enum CalculationResult {
	LEAK_FOUND, NO_LEAK_FOUND, INSUFFICIENT_QUALITY, SINGLE_PIPE, MIXED_PIPE,
	NO_PIPE, CALCULATION_FAILED, CALCULATION_SUCCESS
}
