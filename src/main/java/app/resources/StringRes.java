/*
 * Four fixed integer constants for use elsewhere in the program.
 */
package app.resources;

public final class StringRes {
	public static final int STRING_1 = 2131755008;
	public static final int STRING_2 = 2131755009;
	public static final int STRING_3 = 2131755010;
	public static final int STRING_4 = 2131755011;
}
