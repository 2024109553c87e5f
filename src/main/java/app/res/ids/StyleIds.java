package app.res.ids;

import eu.alvavan.easyscan.R;

/**
 * Literal style resource id. It must match the resources of the current build.
 */
public final class StyleIds {
	public static final int STYLE_A = 2132017152;
	public static final int STYLE_ACCOUNT_PREFERENCES = R.xml.style_account_preferences;
}
