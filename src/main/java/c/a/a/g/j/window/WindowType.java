package c.a.a.g.j.window;

/**
 * Window type. Used as identifier for the implemented windows.
 */
public enum WindowType {

    /**
     * Identifier for the {@link KaiserWindow}.
     */
    KAISER,
    /**
     * Identifier for the {@link HanningWindow}.
     */
    HANNING,

    /**
     * Identifier for the Hamming window.
     */
    HAMMING

}
