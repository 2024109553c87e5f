/*
 * Maps names used by sync, upload and sharing code to generated string resource ids, so callers
 * reach their texts through this class rather than through R directly. Each field is a plain int
 * alias; the text itself lives in the string resources and is looked up by the id.
 */
package app.resources;

import eu.alvavan.easyscan.R;

/**
 * Symbolic string resource ids, aliases of the generated R.
 */
public final class SyncStringIds {
	/**
	 * The values are whatever ids the build generates, so they can differ between builds; persist
	 * a field name, not its number.
	 */
	public static final int bluetoothOff = R.string.bluetoothOff;
	public static final int connected = R.string.connected;
	public static final int connecting = R.string.connecting;
	public static final int disconnected = R.string.disconnected;
	public static final int galnezoBusy = R.string.galnezoBusy;
	public static final int galnezoNotFound = R.string.galnezoNotFound;
	public static final int galnezoNotPaired = R.string.galnezoNotPaired;
	public static final int initializing = R.string.initializing;
	public static final int ready = R.string.ready;
	/**
	 * From here on the fields use upper-case names while their resources use lower-case underscore
	 * names, so search the resources by the right-hand side, not the field name.
	 */
	public static final int SEARCHING = R.string.searching;
	public static final int FOUND = R.string.found;
	public static final int READING_HISTOGRAM = R.string.reading_histogram;
	public static final int READING_SOUND_SIGNAL = R.string.reading_sound_signal;
	public static final int LOGGER_FINISHED = R.string.logger_finished;
	public static final int FAILED_DETAIL = R.string.failed_detail;
	public static final int SUCCESS = R.string.success;
	public static final int ERROR = R.string.error;
	public static final int SYNC_FINISHED = R.string.sync_finished;
	public static final int SYNC_FINISHED_ONLY_PROGRAM = R.string.sync_finished_only_program;
	public static final int WAITING_PREVIOUS_SYNC = R.string.waiting_previous_sync;
	public static final int progressTitle = R.string.progressTitle;
	public static final int alternateProgressTitle = R.string.alternateProgressTitle;
	public static final int errorTitle = R.string.errorTitle;
	public static final int prepareData = R.string.prepareData;
	public static final int uploadData = R.string.uploadData;
	public static final int uploadFinished = R.string.uploadFinished;
	public static final int warningTitle = R.string.warningTitle;
	public static final int warningMessage = R.string.warningMessage;
	public static final int shareTitle = R.string.shareTitle;
	public static final int shareErrorTitle = R.string.shareErrorTitle;
	public static final int sizeLimitMessage = R.string.sizeLimitMessage;
}
