package eu.alvavan.common.android.model.db;

/**
 * Calculation state of a project time slot, stored in {@link CalculationStatus}.
 */
public enum CalculationState {
	PENDING, RUNNING, DONE
}
