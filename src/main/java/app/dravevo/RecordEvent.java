/*
 * Event object that carries one LoggerRecord along with the source that raised it.
 */
package app.dravevo;

import java.util.EventObject;

public class RecordEvent extends EventObject {

    private LoggerRecord record;

    public RecordEvent(Object source, LoggerRecord record) {
        super(source);
        this.record = record;
    }

}
