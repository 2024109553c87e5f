package app.dravevo;

/** A link state is carried by LinkEvents */
public enum LinkState {
	/**
	 * Carried by LinkEvent. Reordering the values changes their ordinal().
	 */
	DISCONNECTED,
	CONNECTING,
	CONNECTED,
	INITIALIZING,
	READY,
	BUSY,
	BLUETOOTH_OFF,
	GALNEZO_NOT_FOUND,
	GALNEZO_NOT_PAIRED };
