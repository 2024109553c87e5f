/*
 * Holds two string resource ids as fixed int literals, not taken from R.
 */
package app.res.ids;

public final class StringIds2 {
	public static final int STRING_A = 2131886505;

	public static final int STRING_B = 2131886877;
}
