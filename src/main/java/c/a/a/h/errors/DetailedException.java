package c.a.a.h.errors;

import androidx.annotation.NonNull;

/**
 * Carries a user-facing text beside the exception message.
 */
public class DetailedException extends Exception {

    @NonNull
    private String userMessage;

    /**
     * @param message system message as exception message
     */
    public DetailedException(@NonNull String message) {
        // Without a separate user text, the system message is shown to the user as well.
        this(message, message);
    }

    /**
     * @param message     system message as exception message
     * @param userMessage message for the user
     */
    public DetailedException(String message, @NonNull String userMessage) {
        super(message);
        this.userMessage = userMessage;
    }

    @NonNull
    public String getUserMessage() {
        return userMessage;
    }
}
