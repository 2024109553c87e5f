/*
 * Receives update calls; SinkBinder passes itself as the argument.
 */
package app.sinks.api;

public interface Sink {

    void update(Object debug);

}
