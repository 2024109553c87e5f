package app.dravevo;

import java.util.EventObject;

/**
 * Progress of a transfer, with the current signal, total count, percent and timing.
 */
public class TransferEvent extends EventObject {

    private int total;
    private int percent;
    private int current;
    private long startTime;
    private long endTime;

    /**
     * Transfer progress
     *
     * @param firstSignal Current signal
     * @param percent     From 0 to 100 percent
     * @param totalBlocks Total count
     */
    public TransferEvent(Object source, int firstSignal, long startTime, long endTime, int
			percent, int totalBlocks) {
        // The values are stored as given, without range checks, so percent is not limited to 0 to
        // 100.
        super(source);
        this.startTime = startTime;
        this.endTime = endTime;
        this.percent = percent;
        this.total = totalBlocks;
        this.current = firstSignal;
    }

    /**
     * Progress
     *
     * @return Percent
     */
    public int getPercent() {
        return percent;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Current signal
     *
     * @return Signal
     */
    public int getCurrent() {
        return current;
    }

    public long getEndTime() {
        return endTime;
    }
}
