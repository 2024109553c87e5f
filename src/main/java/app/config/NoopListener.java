/*
 * Marker2 with no behavior; the private constructor keeps INSTANCE as its one shared instance.
 */
package app.config;

import app.func.Marker2;

public final class NoopListener implements Marker2 {

    private NoopListener() {}

    public static final NoopListener INSTANCE = new NoopListener();
}
