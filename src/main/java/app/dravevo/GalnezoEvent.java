/*
 * Wraps a ClockEvent reply with its source so fireClock can pass it to onError.
 */
package app.dravevo;

import java.util.EventObject;

@SuppressWarnings("serial")
public class GalnezoEvent extends EventObject {

    private ClockEvent clock;

    public GalnezoEvent(Object source, ClockEvent clock) {
        super(source);
        this.clock = clock;
    }
}
