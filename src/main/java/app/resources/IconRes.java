/*
 * Icon constants: four fixed integers, two entries naming the same drawable, and two platform
 * dialog drawables.
 */
package app.resources;

import eu.alvavan.easyscan.R;

public final class IconRes {
	public static final int ICON_1 = 2131230954;
	public static final int ICON_2 = 2131230973;
	public static final int ICON_3 = 2131231113;
	public static final int ICON_4 = 2131231119;
	/** Small icon of the link service's notification. */
	public static final int ICON_LOLLIPOP = eu.alvavan.easyscan.R.drawable.easyscan_logo;
	/**
	 * Same drawable as ICON_LOLLIPOP, so either choice shows one icon.
	 */
	public static final int ICON_LEGACY = eu.alvavan.easyscan.R.drawable.easyscan_logo;
	public static final int errorIcon = android.R.drawable.ic_dialog_alert;
	public static final int warningIcon = android.R.drawable.ic_dialog_info;
}
