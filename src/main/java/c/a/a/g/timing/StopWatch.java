package c.a.a.g.timing;

/**
 * Stop watch measuring in milliseconds.
 */
public class StopWatch {

    long startTime = -1;
    long stopTime = -1;

    /**
     * Returns the elapsed time between the start and the last measurement.
     */
    public int getElapsed() {
        // Both start() and at least one lap() must have run; the millisecond difference is cast to
        // int.
        if (startTime < 0) throw new IllegalStateException("call start() first");
        if (stopTime < 0) throw new IllegalStateException("call measure() first");
        return (int) (stopTime - startTime);
    }

    /**
     * Performs a measurement and returns the elapsed time between start and
     * measurement. If watch was measured before, the timing starts from the previous
     * measurement.
     * The current time is remembered as the last measurement.
     */
    public int lap() {
        long time = System.currentTimeMillis();
        if (startTime < 0) throw new IllegalStateException("call start() first");
        // The first lap after start() is measured from the start, and each later lap from the
        // previous lap.
        long diff = stopTime < 0
                // startTime is valid
                ? time - startTime
                // diff from stop to now
                : time - stopTime;
        stopTime = time;
        return (int) diff;
    }


    /**
     * A start call will reset the stopTime to -1.
     */
    public void start() {
        // Resetting stopTime makes getElapsed throw and the next lap count from this start.
        stopTime = -1;
        startTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return stopTime - startTime + " ms";
    }
}
