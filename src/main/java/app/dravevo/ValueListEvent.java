/*
 * Event wrapping one ValueList, built with the object that raised it.
 */
package app.dravevo;

import java.util.EventObject;

public class ValueListEvent extends EventObject {

	private ValueList values;

	public ValueListEvent(Object source, ValueList values) {
		super(source);
		this.values = values;
	}
}
