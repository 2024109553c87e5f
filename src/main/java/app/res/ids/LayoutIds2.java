/*
 * Holds a single layout resource id as a fixed int literal, not taken from R.
 */
package app.res.ids;

public final class LayoutIds2 {
	public static final int LAYOUT_A = 2131558400;
}
