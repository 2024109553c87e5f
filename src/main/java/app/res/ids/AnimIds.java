package app.res.ids;

import eu.alvavan.easyscan.R;

/**
 * Symbolic anim resource ids, aliases of the generated R.
 */
public final class AnimIds {
	public static final int fadeIn = R.anim.fade_in;
	public static final int ANIM_MARKER_PULSE = R.anim.marker_pulse;
}
