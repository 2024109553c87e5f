/*
 * Spectrum filter modes, each flagged by isFiltered; NONE, AUTO and BEST report false, and the
 * other five report true.
 */
package melbetix.spectrum;

public enum FilterMode {
    NONE(false),
    MANUAL(true),
    AUTO(false),
    AUTO_WITH_PRESELECTION(true),
    AUTO_WITH_INCLUSIVE_PRESELECTION(true),
    PASS_BAND_NORMED(true),
    WAVELET(true),
    BEST(false);

    private final boolean filtered;

    FilterMode(boolean filtered) {
        this.filtered = filtered;
    }

	public boolean isFiltered() {
		return filtered;
	}
}
