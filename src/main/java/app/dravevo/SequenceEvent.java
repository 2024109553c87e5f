/*
 * Carries a sequence number with a payload array and a length. The array is stored and returned
 * without copying, so the sender and the listeners share it.
 */
package app.dravevo;

import java.util.EventObject;

/**
 * Event carrying a sequence number and its payload.
 *
 */
public class SequenceEvent extends EventObject {

	private int sequence;
	private int[] payload;
	private int length;

	public SequenceEvent(Object source, int sequence, int[] payload, int length) {
		super(source);

		this.sequence = sequence;
		this.payload = payload;
		this.length = length;
	}

	public int getSequence() {
		return sequence;
	}

	public int[] getPayload() {
		return payload;
	}
}
