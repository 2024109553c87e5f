package app;

import eu.alvavan.easyscan.R;

/**
 * Colour resources of the pipes on the map, aliases of the generated R.
 */
public final class ColorResources {
	public static final int pipe = R.color.pipe;
	public static final int PIPE_ACTIVE = R.color.pipe_active;
	public static final int PIPE_INACTIVE = R.color.pipe_inactive;
}
