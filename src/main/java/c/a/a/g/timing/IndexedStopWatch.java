package c.a.a.g.timing;

import java.util.Arrays;

/**
 * Stop watch that accumulates lap times and lap counts per index.
 */
public class IndexedStopWatch extends StopWatch {
    /**
     * Array to remember the laps - each index can record the cumulative lap time.
     */
    int[] times;
    int[] counts;

    int lapCount = 0;

    public IndexedStopWatch(int indexSize) {
        times = new int[indexSize];
        counts = new int[indexSize];
    }

    /**
     * Set start time and reset the time array.
     */
    @Override
    public void start() {
        // Clears the accumulated times before starting again.
        Arrays.fill(times, 0);
        Arrays.fill(counts, 0);
        lapCount = 0;
        super.start();
    }

    /**
     * Record the time with the given index.
     * 
     * @return lap time
     */
    public int recordLap(int index) {
        // The index must lie in 0 to indexSize − 1, or the arrays throw
        // ArrayIndexOutOfBoundsException.
        int tmp = super.lap();
        // Accumulates per index, e.g. laps of 5 and 7 ms at index 2 give times[2] = 12 and
        // counts[2] = 2.
        times[index] += tmp;
        counts[index]++;
        return tmp;
    }

    @Override
    public String toString() {
        return "times: " + Arrays.toString(times) + "; counts: " + Arrays.toString(counts);
    }

}
