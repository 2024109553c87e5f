/*
 * Wraps a ConnectionTest with its source so fireParameterSet can hand it to onMeasurement.
 */
package app.dravevo;

import java.util.EventObject;

@SuppressWarnings("serial")
public class ParameterSetEvent extends EventObject {

    private ConnectionTest parameters;

    public ParameterSetEvent(Object source, ConnectionTest parameters) {
        super(source);
        this.parameters = parameters;
    }

}
