/*
 * Carries a GalnezoStatus reference from fireStatus to onConfig; the object is not copied, so it
 * reflects later update calls.
 */
package app.dravevo;

import java.util.EventObject;

@SuppressWarnings("serial")
public class StatusEvent2 extends EventObject {

    private GalnezoStatus status;

    public StatusEvent2(Object source, GalnezoStatus status) {
        super(source);
        this.status = status;
    }

    public GalnezoStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // String concatenation turns a null status into "null" instead of throwing.
        return status + "";
    }

}
