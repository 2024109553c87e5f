/*
 * Gathers dimension resource ids: three as fixed int literals, and the panel height and indent
 * sizes by reference to generated R.dimen fields.
 */
package app.res.ids;

import eu.alvavan.easyscan.R;

public final class DimenIds {
	public static final int DIMEN_A = 2131165350;

	public static final int DIMEN_B = 2131165351;

	public static final int DIMEN_C = 2131165540;
	public static final int BOTTOM_PANEL_HEIGHT = R.dimen.bottom_panel_height;
	public static final int CHILD_INDENT = R.dimen.child_indent;
	public static final int GRANDCHILD_INDENT = R.dimen.grandchild_indent;
}
