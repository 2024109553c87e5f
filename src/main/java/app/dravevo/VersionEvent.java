/*
 * Event holding a logger's number, version, flags, slot, bank and hash; toString shows only the
 * number and version.
 */
package app.dravevo;

import java.util.EventObject;

public class VersionEvent extends EventObject {

	private int loggerNumber;
	private int loggerVersion;
	private int loggerSlot;
	private int loggerBank;
	private int loggerHash;
	private int loggerFlags;

	/**
	 * The parameter order differs from the field order: flags comes third, before slot, bank and
	 * hash, so callers must pass them in that order.
	 */
	public VersionEvent(Object source, int loggerNumber, int loggerVersion,
			int loggerFlags, int loggerSlot, int loggerBank, int loggerHash) {
		super(source);

		this.loggerNumber = loggerNumber;
		this.loggerVersion = loggerVersion;
		this.loggerFlags = loggerFlags;
		this.loggerSlot = loggerSlot;
		this.loggerBank = loggerBank;
		this.loggerHash = loggerHash;
	}

	@Override
	public String toString() {
		return "loggerNumber= " + loggerNumber + " version=" + loggerVersion;
	}
}
