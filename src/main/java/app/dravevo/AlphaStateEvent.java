/*
 * Event that hands one AlphaState to listeners, and whose toString gives that state's own text.
 */
package app.dravevo;

import java.util.EventObject;

public class AlphaStateEvent extends EventObject {
	private AlphaState alpha;

	public AlphaStateEvent(Object source, AlphaState alpha) {
		super(source);
		this.alpha = alpha;
	}

	public AlphaState getAlpha() {
		return alpha;
	}

	@Override public String toString() {
		return alpha.toString();
	}
}
