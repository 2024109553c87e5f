/*
 * Device kinds, each with an integer code; UNDEFINED and NBIOT use negative codes.
 */
package melbetix.soundsignal;

public enum DeviceType {
    /**
     * Unspecified device
     */
    UNDEFINED(-1),

    LAPTOP(0),

    PDA(1),

    ALPHA(2),

    AMI(3),

    NBIOT(-2);

    final int code;

    DeviceType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
