/*
 * Collects color resource ids. Four letter-named constants are fixed int literals; the rest are
 * copied from generated R.color fields and follow the resource build.
 */
package app.res.ids;

import eu.alvavan.easyscan.R;

public final class ColorIds {
	public static final int COLOR_A = 2131099687;

	public static final int COLOR_B = 2131099712;

	public static final int COLOR_C = 2131099719;

	public static final int COLOR_D = 2131099884;
	public static final int ACTIVE_BAR = R.color.active_bar;
	public static final int INACTIVE_BAR = R.color.inactive_bar;
	public static final int LINK_COLOR = R.color.link_color;
	public static final int distanceValue = R.color.distanceValue;
}
