package app.dravevo;

import java.util.EventObject;

/**
 * Event that carries a firmware update status and the progress in percent.
 */
public class UpdateProgressEvent extends EventObject {

    private FirmwareUpdateStatus status;
    private int progress;

    public UpdateProgressEvent(Object source, FirmwareUpdateStatus status, int progress) {
        super(source);
        this.status = status;
        this.progress = progress;
    }

    /**
     * Get status
     * @return Status
     */
    public FirmwareUpdateStatus getStatus() {
        return status;
    }

    /**
     * Get progress of an ongoing process
     * @return Progress in percent, negative if not known
     */
    public int getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        // A negative progress prints the status alone, without a percent value.
        if (progress >= 0) {
            return status + " " + progress + "%";
        }

        return status.toString();
    }
}
