/*
 * Contract for starting and stopping a component; onStart reports whether the start succeeded.
 */
package app.sinks;

public interface Lifecycle {

    boolean onStart();
    void stop();

}
