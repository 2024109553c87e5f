package eu.alvavan.easyscan.settings;

import app.device.UnitSystem;

/**
 * Pairs a unit system with its display text for the unit spinner.
 */
public class UnitOption {

	private String label;
	private UnitSystem unit;

	/**
	 * @param unit The selected unit.
	 * @param label The label to show in the UI.
	 */
	public UnitOption(UnitSystem unit, String label) {
		super();
		this.label = label;
		this.unit = unit;
	}

	public UnitSystem getUnit() {
		return unit;
	}

	/**
	 * ArrayAdapter shows an item's toString, so the spinner displays the label.
	 */
	@Override
	public String toString() {
		return this.label;
	}
}
