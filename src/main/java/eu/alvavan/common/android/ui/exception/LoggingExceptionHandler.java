package eu.alvavan.common.android.ui.exception;

import org.slf4j.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logging exception handler.
 */
public class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {

    protected Logger logger;

    /**
     * Instantialize the logging exception handler.
     *
     * @param logger the logger to be used
     * @param addActivity ignored
     */
    public LoggingExceptionHandler(Logger logger, boolean addActivity) {
        this.logger = logger;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        // The full stack trace, including causes, is rendered into one string so it lands in a
        // single log entry.
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);

        // The exception is only logged. No other handler is called from here.
        logger.error("uncaught exception in thread " + t.getId() + " " + t.getName() + ": " + result.toString());

    }

}
