/*
 * Four listening filter types, each fixed to a cutoff and a duration read through getters;
 * PIPE_FILTER and LOGGER_ON_PIPE_FILTER carry identical values.
 */
package eu.alvavan.common.android.ui.listening;

public enum FilterType {

    PIPE_FILTER(150, 1000),
    ROAD_FILTER(130, 1000),
    SOFT_GROUND_FILTER(70, 800),
    LOGGER_ON_PIPE_FILTER(150, 1000);

    int cutoff;
    int duration;

    FilterType(int cutoff, int duration) {
        this.cutoff = cutoff;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public int getCutoff() {
        return cutoff;
    }
}
