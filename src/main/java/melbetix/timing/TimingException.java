/*
 * A checked exception for timing failures. It carries a FaultCode, and that code's message becomes
 * the exception message.
 */
package melbetix.timing;

import androidx.annotation.NonNull;

public class TimingException extends Exception {

    public TimingException(@NonNull FaultCode errorType) {
        // The message text comes from the fault code, so callers can read either getMessage or
        // getErrorType.
        super(errorType.getMessage());
        this.errorType = errorType;
	}

    @NonNull
    public final FaultCode getErrorType() {
        return errorType;
    }

    @NonNull
    private final FaultCode errorType;

    public enum FaultCode
    {
        IOT_CTC("No cell time coordinator provided (internal error)"), //1
        IOT_CD1("No cell diffs present for one or both cells"), //2
        IOT_CD2("No cell diff path available"), //3
        IOT_CD3("Cell diff path has insufficient confidence"), //4
        IOT_HF("Hyperframe mismatch (after overflow correction)"), //5
        IOT_4F("Four Frame Cycle Gap Correction failed"), //6
        IOT_OFFS("Maximum offset exceeded (network time glitch verification)"), //7
        /**
         * The only code here that names NB-IoT measurements; it covers one or both being missing.
         */
        IOT_MISS("NB-IoT measurements are missing (one or both)");
        private final String message;

    	FaultCode(String message) {
            this.message = message;
        }
        public String getMessage() {return message;}
    }
}
