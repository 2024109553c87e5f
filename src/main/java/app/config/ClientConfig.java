package app.config;

import app.func.Marker2;

public class ClientConfig {
    /**
     * Default values are a no-op listener, not strict, not enabled, and timeout 6_000, which is
     * stored as 6,000,000.
     */
    public static final ClientConfig DEFAULT = new ClientConfig(NoopListener.INSTANCE, false, 6_000, new NestedCache(), false);

    private final Marker2 listener;

    private final boolean strict;

    private final NestedCache cache;

    private final boolean enabled;

    /**
     * @param listener Listener
     * @param strict Strikter Modus
     * @param timeout Timeout; gespeichert wird das Tausendfache
     * @param cache Nested cache
     * @param enabled Config enabled?
     */
    public ClientConfig(Marker2 listener, boolean strict, int timeout, NestedCache cache, boolean enabled)
    {
        this.listener = listener;
        this.strict = strict;
        // Multiplying by a long avoids int overflow. For example, 6_000 becomes 6_000_000.
        this.timeoutMs = timeout * 1000L;
        this.cache = cache;
        this.enabled = enabled;
    }

    /** Timeout, das Tausendfache des übergebenen Werts. */
    private final long timeoutMs;
}
