package app.dravevo;

/**
 * Connection test between galnezo and logger
 */
public class ConnectionTest {
    private TestState state;
    private double quality;
    private int maxValue;
    private int minValue;
    private int expectedCount;
    private int remoteRssi;
    private int lastRssi;
    private int receivedCount;
    private int deviceType;
    private int testDuration;
    private int mode;

    /**
     *  Construct with default values
     */
    public ConnectionTest() {
        state = TestState.STOP;
        expectedCount = 12;
    }

    public double getPercent() {
        // Capped at 100 once the expected count is reached, so this never divides by zero. Below
        // that, 6 of 12 answers give 50.0.
        return receivedCount >= expectedCount ? 100
                : 100.0 * receivedCount / expectedCount;
    }

    public TestState getState() {
        return state;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getTestDuration() {
        return testDuration;
    }

    public int getRemoteRssi() {
        return remoteRssi;
    }

    /**
     * Return link type based on the logger type
     * @return 4 for device type 101, otherwise 1
     */
    public int getLinkVersion() {
        return 101 == deviceType ? 4 : 1;
    }

    public enum TestState{
        STOP,   // not testing
        SEARCHING_MASTER,
        WAITING, // waiting for data
        RESULT,
    }

    public void setState(TestState state) {
        this.state = state;
    }

    /**
     * Test mode chosen by the caller; it selects the radio channel of the remote test.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getChannel() {
        return mode;
    }

    /**
     * Number of test exchanges, one per expected answer.
     */
    public int getRepeatCount() {
        return expectedCount;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Set test duration in seconds
     * @param testDuration Duration
     */
    public void setTestDuration(int testDuration) {
        this.testDuration = testDuration;
    }

    /**
     * Run each time a data is received from test
     *
     * @param record ClockEvent
     */
    public void processResponse(ClockEvent record) {
        LoggerStatus v4 = new LoggerStatus(record);

        if (v4.loggerNumber != 0) {
            receivedCount++;

            remoteRssi = record.readUInt8(35);
            // The byte is read unsigned and turned into a signed value, so 200 becomes -56.
            if (remoteRssi > 127) remoteRssi -= 256;

            lastRssi = remoteRssi;

            // Only answers with a serial number below 100000 carry a second RSSI byte and a mode
            // word.
            if (v4.loggerNumber < 100000) {
                // only a negative value replaces the RSSI read before
                int rssi = record.readUInt8(2 + 22);
                if (rssi > 127) remoteRssi = rssi - 256;

                mode = record.readUInt16(22);
                if (mode < 0 || mode > 3) {
                    // out of range
                    mode = 0;
                }
            }

            if (deviceType == 101) {
                // For device type 101 the mode comes from bits 12 and 13 of the word at offset 20.
                // This replaces any mode read above, so 0x3000 gives 3.
                mode = record.readUInt16(20) >> 12 & 0x03;
            }
        }
        else {
            // An answer with serial number 0 restarts the count and clears the remote RSSI.
            receivedCount = 0;
            remoteRssi = 0;
        }
    }

    /**
     * Return result details when the test is done
     *
     * @param record Result
     */
    public void processDetails(ClockEvent record) {
        LoggerStatus signal = new LoggerStatus(record);
        quality = signal.temperature;
        maxValue = signal.cycleLength;
        minValue = signal.rawRange;
    }

    @Override
    public String toString() {
        return "Connection test " +
                (getState() == TestState.WAITING ? "Waiting: " + getTestDuration() : getState()) + " " +
                "Remote RSSI " + getRemoteRssi() + " " +
                "Test: " + (int) getPercent() + "%";
    }
}
