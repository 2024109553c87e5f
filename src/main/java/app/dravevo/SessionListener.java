/*
 * Callbacks for a session's lifecycle: start, end, each received ClockEvent record, and connection
 * errors reported as a ConnectionStatus.
 */
package app.dravevo;

import app.comm.device.ConnectionStatus;

/**
 * Callback interface for session event
 */
public interface SessionListener {
	public abstract void onConnectError(ConnectionStatus event);
	public abstract void onRecordData(ClockEvent event);
	public abstract void onSessionStart();
	public abstract void onSessionEnd();
}
