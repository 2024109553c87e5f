/*
 * Component whose state can be cleared; reset reports a boolean outcome.
 */
package app.sinks.api;

public interface Resettable<T> {

    boolean reset();

}
