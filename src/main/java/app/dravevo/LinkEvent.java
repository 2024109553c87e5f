package app.dravevo;

import java.util.EventObject;

/**
 * Event for a status change in the communicator link.
 *
 */
public class LinkEvent extends EventObject {

	private LinkState state;
	private String label;

	public LinkEvent(Object source, LinkState state, String message) {
		super(source);

		// A null message becomes an empty label, so getLabel never returns null.
		label = "";
		this.state = state;
		if (message != null) {
			label = message;
		}
	}

	/**
	 * Returns the current state of the communicator link.
	 * @return the link state
	 */
	public LinkState getState() {
		return state;
	}

	/**
	 * Returns an optional label describing the link event.
	 * @return a descriptive label
	 */
	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return "link " + label + " " + state;
	}
}
