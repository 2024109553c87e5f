/*
 * Carries one integer warning code from fireWarning to listeners' onAlarm; toString prints the
 * class name followed by that code.
 */
package app.dravevo;

import java.util.EventObject;

@SuppressWarnings("serial")
public class CommunicationWarningEvent extends EventObject {

    private int warningCode;

    public CommunicationWarningEvent(Object source, int warningCode) {
        super(source);
        this.warningCode = warningCode;
    }

    public int getWarningCode() {
        return warningCode;
    }

    @Override
    public String toString() {
        return "CommunicationWarningEvent " + warningCode;
    }

}
