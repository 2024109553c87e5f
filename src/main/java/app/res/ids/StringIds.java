package app.res.ids;

import eu.alvavan.easyscan.R;

/**
 * Symbolic string resource ids, aliases of the generated R.
 */
public final class StringIds {
	public static final int problem_message = R.string.problem_message;
	public static final int restart_toast = R.string.restart_toast;
	public static final int permissionsDenied = R.string.permissionsDenied;
	public static final int openSettings = R.string.openSettings;
	public static final int valueInputLabel = R.string.valueInputLabel;
	public static final int valueRequired = R.string.valueRequired;
	public static final int gpsUnavailable = R.string.gpsUnavailable;
	public static final int MEASURING = R.string.Sound_Playback;
	public static final int CONNECTING = R.string.Amplitude_Measurement;
	public static final int READY = R.string.Initializing_Sensors;
	public static final int STARTING = R.string.Live_Listening;
	public static final int TUTORIAL_READY = R.string.Measurement_Finished;
	public static final int START_FAILED = R.string.Radio_Regulations;
	public static final int POSITION_SAVED = R.string.Listening_Saved;
	public static final int SAVED = R.string.Listening_Updated;
	public static final int SAVING = R.string.Move_Map_To_Adjust_Position;
	public static final int EVENT_EXISTS = R.string.Event_Already_Exits;
	public static final int SELECT_EVENT = R.string.Start_Listening_To_Create_Event;
	public static final int NAME_EXISTS = R.string.Area_Already_Exists;
	public static final int DEFAULT_COMMENT = R.string.Listening;
	public static final int NO_GPS_LOCATION = R.string.GPS_Tracking_Not_Available;
	public static final int DISTANCE_NEAR = R.string.distance_near;
	public static final int TITLE_LISTENING = R.string.title_listening;
	public static final int LABEL_LEAK = R.string.label_leak;
	public static final int LABEL_NO_LEAK = R.string.label_no_leak;
	public static final int LABEL_INVESTIGATION = R.string.label_investigation;
	public static final int MSG_COMMENT_REQUIRED = R.string.msg_comment_required;
	public static final int PIPE_WIZARD_TITLE = R.string.pipe_wizard_title;
	public static final int STRING_INVALID_LENGTH = R.string.string_invalid_length;
	public static final int cast_iron = R.string.cast_iron;
	public static final int ductile_iron = R.string.ductile_iron;
	public static final int ductile_iron_cl = R.string.ductile_iron_cl;
	public static final int steel = R.string.steel;
	public static final int steel_cl = R.string.steel_cl;
	public static final int copper = R.string.copper;
	public static final int lead = R.string.lead;
	public static final int ac = R.string.ac;
	public static final int pccp = R.string.pccp;
	public static final int upvc = R.string.upvc;
	public static final int mdpe = R.string.mdpe;
	public static final int hdpe = R.string.hdpe;
	public static final int grp = R.string.grp;
	public static final int pe_al_pe = R.string.pe_al_pe;
	public static final int other = R.string.other;
	public static final int LOCAL_DATE_LABEL = R.string.local_date_label;
	public static final int confirm_download_format = R.string.confirm_download_format;
	public static final int map_download_title = R.string.map_download_title;
	public static final int map_download_message = R.string.map_download_message;
	public static final int DOWNLOAD_IN_PROGRESS = R.string.download_in_progress;
	public static final int DOWNLOAD_SUCCEEDED = R.string.download_succeeded;
	public static final int DOWNLOAD_FAILED = R.string.download_failed;
	public static final int DOWNLOAD_ABORTED = R.string.download_aborted;
	public static final int STRING_DEPLOYMENT_LABEL = R.string.deployment_label_format;
	public static final int STRING_NAMED_DEPLOYMENT_LABEL = R.string.sub_label_format;
	public static final int STRING_FROM_LABEL = R.string.from_label;
	public static final int STRING_UNTIL_LABEL = R.string.until_label;
	public static final int STRING_NO_DATES_AVAILABLE = R.string.string_no_dates_available;
	public static final int STRING_NO_INTERNET = R.string.string_no_internet;
	public static final int STRING_SERVER_SETTINGS_TITLE = R.string.string_server_settings_title;
	public static final int deployment_label_format = R.string.deployment_label_format;
	public static final int sub_label_format = R.string.sub_label_format;
	public static final int from_label = R.string.from_label;
	public static final int until_label = R.string.until_label;
	public static final int until_before_from = R.string.until_before_from;
}
