package app.res.ids;

/**
 * Literal style resource id. It must match the resources of the current build.
 */
public final class StyleIds {
	public static final int STYLE_A = 2132017152;
}
