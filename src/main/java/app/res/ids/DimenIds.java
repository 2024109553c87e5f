package app.res.ids;

/**
 * Literal dimension resource ids. They must match the resources of the current build.
 */
public final class DimenIds {
	public static final int DIMEN_A = 2131165350;

	public static final int DIMEN_B = 2131165351;

	public static final int DIMEN_C = 2131165540;
}
