package app.res.ids;

import eu.alvavan.easyscan.R;

/**
 * Symbolic menu resource ids, aliases of the generated R.
 */
public final class MenuIds {
	public static final int MAIN = R.menu.main;
}
