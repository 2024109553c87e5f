/*
 * Names the string resources of the correlation task's progress messages; each constant holds the
 * same int as its R field.
 */
package app.leak.detect.mobile.client;

import eu.alvavan.easyscan.R;

/**
 * Progress messages of the correlation task.
 */
public final class MessageIds {

    public static final int PREPARING_CORRELATIONS = R.string.preparing_correlations;
    public static final int CALCULATING_CORRELATIONS = R.string.calculating_correlations;
    public static final int PREPARING_MEASUREMENTS = R.string.preparing_measurements;
    public static final int CALCULATING_MEASUREMENTS = R.string.calculating_measurements;
    /**
     * The last two name the task's modes, not a step.
     */
    public static final int CORRELATE_ONLY = R.string.correlate_only;
    public static final int CORRELATE_AND_MEASURE = R.string.correlate_and_measure;

    private MessageIds() {
    }
}
