package app.dravevo;

import java.util.ArrayList;

/**
 * Value list encapsulating values from a device.
 *
 */
public class ValueList {
	private ArrayList<Integer> values;

	public ValueList() {
		this.values = new ArrayList<Integer>();
	}

	/**
	 * Boxes each element and appends it in order; a null array throws.
	 */
	public void appendValues(int[] values) {
		for (int i = 0; i < values.length; i++)
			this.values.add(values[i]);
	}
}
