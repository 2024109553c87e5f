package app.galnezo;

/**
 * GalnezoClient maps link states only to PROGRESS, SUCCESS and FAILURE.
 */
public enum  ResultCode {
    PROGRESS, FOUND, SUCCESS, FAILURE, WAKEUP
}
