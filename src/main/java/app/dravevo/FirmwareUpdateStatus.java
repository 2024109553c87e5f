package app.dravevo;

/**
 * The FirmwareUpdateStatus contains the status of a firmware update.
 */
public class FirmwareUpdateStatus {

    private int serialNumber;
    private GalnezoOperation progress;
    private int newMajorVersion;
    private int newMinorVersion;

    private int currentMajorVersion;
    private int currentMinorVersion;

    /**
     * Package-private, so only app.dravevo creates instances. All version fields stay 0 until
     * their setters are called.
     */
    FirmwareUpdateStatus(int serialNumber, GalnezoOperation progress) {
        this.serialNumber = serialNumber;
        this.progress = progress;
    }

    /**
     * Progress of firmware updating
     *
     * @return Update status
     */
    public GalnezoOperation getProgress() {
        return progress;
    }

    public void setCurrentMajorVersion(int currentMajorVersion) {
        this.currentMajorVersion = currentMajorVersion;
    }

    public void setCurrentMinorVersion(int currentMinorVersion) {
        this.currentMinorVersion = currentMinorVersion;
    }

    public void setNewMajorVersion(int newMajorVersion) {
        this.newMajorVersion = newMajorVersion;
    }

    public void setNewMinorVersion(int newMinorVersion) {
        this.newMinorVersion = newMinorVersion;
    }

    @Override
    public String toString() {
        // Only the major versions are printed. The minor versions are set but do not appear here.
        return "FirmwareUpdateStatus{" +
                "serialNo=" + serialNumber +
                ", updateProgress=" + progress +
                ", newMajorVersion=" + newMajorVersion +
                ", currentMajorVersion=" + currentMajorVersion +
                '}';
    }
}
