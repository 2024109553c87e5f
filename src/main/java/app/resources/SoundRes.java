package app.resources;

import eu.alvavan.easyscan.R;

/**
 * Symbolic raw resource ids, aliases of the generated R.
 */
public final class SoundRes {
	public static final int soundFound = R.raw.sound_found;
	public static final int soundNotFound = R.raw.sound_not_found;
	public static final int soundSuccessful = R.raw.sound_successful;
	public static final int soundSyncError = R.raw.sound_sync_error;
}
