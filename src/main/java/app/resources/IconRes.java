package app.resources;

/**
 * Holds only final int constants, used by name elsewhere.
 */
public final class IconRes {
	public static final int ICON_1 = 2131230954;
	public static final int ICON_2 = 2131230973;
	public static final int ICON_3 = 2131231113;
	public static final int ICON_4 = 2131231119;
}
