package app.dravevo;

import java.util.EventObject;

/**
 * Contains logger status data.
 *
 */
public class StatusEvent extends EventObject {

	private LoggerStatus status;

	public StatusEvent(Object source, LoggerStatus status) {
		super(source);
		this.status = status;
	}

	/**
	 * Returns a logger status object.
	 * @return the logger status
	 */
	public LoggerStatus getStatus() {
		return status;
	}

	/**
	 * Delegates to LoggerStatus, so a null status throws here.
	 */
	@Override
	public String toString() {
		return status.toString();
	}
}
