/*
 * Holds one attribute resource id as a fixed int literal rather than a reference to the generated
 * R class.
 */
package app.res.ids;

public final class AttrIds {
	public static final int ATTR_A = 2130772006;
}
