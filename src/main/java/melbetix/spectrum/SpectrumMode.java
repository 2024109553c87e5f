package melbetix.spectrum;

/**
 * Which spectra are shown: none, the absolute cross spectrum, spectrum A or spectrum B.
 */
public enum SpectrumMode {
    /**
     * NONE shows no spectrum. Each other mode selects exactly one spectrum.
     */
    NONE,
    ABS_CROSS_SPECTRUM,
    SPECTRUM_A,
    SPECTRUM_B;
}
