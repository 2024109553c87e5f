/*
 * Reports a GalnezoState change through onTable, with a progress value, two counters and a
 * TransferResult that stays IN_PROGRESS unless the sender supplies another outcome.
 */
package app.dravevo;

import java.util.EventObject;

@SuppressWarnings("serial")
public class StateChangeEvent extends EventObject {

    private LinkPair owner;
    private GalnezoState state;
    private TransferResult result;
    private int progress;
    private int count;
    private int total;
    
    /**
     * Outcome of a transfer; IN_PROGRESS is the value the five-argument fireStateChange fills in.
     */
    public enum TransferResult { IN_PROGRESS, SUCCESSFUL, NOT_FOUND, ERROR_WHILE_SYNCHRONIZING, };
    
    public StateChangeEvent( Object source, GalnezoState state, int progress, int count, int total, TransferResult result ) {
        super(source);
        this.state = state;
        this.progress = progress;
        this.total = count;
        this.count = total;
        this.result = result;
    }
    
    public int getProgress() {
        return progress;
    }
    
    public GalnezoState getState() {
        return state;
    }
    
    public TransferResult getResult() {
        return result;
    }
    
    public int getTotal() {
        return total;
    }
    
    public int getCount() {
        return count;
    }
    
    public void setOwner( LinkPair owner ) {
        this.owner = owner;
    }
    
    @Override 
    public String toString() {
        // Prints progress, state, the total and count fields joined by a slash, and the result.
        return progress + " " + state + " " + total + "/" + count + " " + result;
    }
}
