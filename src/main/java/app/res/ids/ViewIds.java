/*
 * Gathers view ids so that other classes can refer to them by constant. The letter-named constants
 * from VIEW_ID_A through VIEW_ID_LC_Z1 are fixed int literals. Every constant from SPLASH_IMAGE on
 * is copied from a generated R.id field and so follows the resource build. The fields are plain
 * static ints, and nothing here checks that a constant matches a view in any layout. The class has
 * no behavior or state beyond these values.
 */
package app.res.ids;

import eu.alvavan.easyscan.R;

public final class ViewIds {
	/**
	 * The VIEW_ID_<letter> series comes in groups of three: a base constant plus 0 and 1 variants,
	 * each with its own literal. Nothing derives one from another, so a new entry needs its value
	 * written by hand. Within each of the three columns, the literals rise with the letter from A
	 * to Z.
	 */
	public static final int VIEW_ID_A = 2131296414;

	public static final int VIEW_ID_A0 = 2131296678;

	public static final int VIEW_ID_A1 = 2131297043;

	public static final int VIEW_ID_B = 2131296416;

	public static final int VIEW_ID_B0 = 2131296679;

	public static final int VIEW_ID_B1 = 2131297047;

	/**
	 * Each letter keeps the same order of base, 0 and 1 variants; the values are not consecutive,
	 * so no id can be computed from its neighbours.
	 */
	public static final int VIEW_ID_C = 2131296417;

	public static final int VIEW_ID_C0 = 2131296680;

	public static final int VIEW_ID_C1 = 2131297052;

	public static final int VIEW_ID_D = 2131296418;

	public static final int VIEW_ID_D0 = 2131296682;

	public static final int VIEW_ID_D1 = 2131297061;

	public static final int VIEW_ID_E = 2131296426;

	public static final int VIEW_ID_E0 = 2131296692;

	public static final int VIEW_ID_E1 = 2131297062;

	public static final int VIEW_ID_F = 2131296427;

	public static final int VIEW_ID_F0 = 2131296694;

	public static final int VIEW_ID_F1 = 2131297066;

	public static final int VIEW_ID_G = 2131296428;

	public static final int VIEW_ID_G0 = 2131296727;

	public static final int VIEW_ID_G1 = 2131297074;

	public static final int VIEW_ID_H = 2131296429;

	public static final int VIEW_ID_H0 = 2131296728;

	public static final int VIEW_ID_H1 = 2131297078;

	/**
	 * The base column's literals skip values between letters, for example VIEW_ID_H to VIEW_ID_I,
	 * so a letter's position in the alphabet says nothing about its value.
	 */
	public static final int VIEW_ID_I = 2131296435;

	public static final int VIEW_ID_I0 = 2131296729;

	public static final int VIEW_ID_I1 = 2131297079;

	public static final int VIEW_ID_J = 2131296437;

	public static final int VIEW_ID_J0 = 2131296730;

	public static final int VIEW_ID_J1 = 2131297080;

	public static final int VIEW_ID_K = 2131296438;

	public static final int VIEW_ID_K0 = 2131296733;

	public static final int VIEW_ID_K1 = 2131297081;

	public static final int VIEW_ID_L = 2131296450;

	public static final int VIEW_ID_L0 = 2131296742;

	public static final int VIEW_ID_L1 = 2131297082;

	public static final int VIEW_ID_M = 2131296452;

	public static final int VIEW_ID_M0 = 2131296753;

	public static final int VIEW_ID_M1 = 2131297088;

	public static final int VIEW_ID_N = 2131296457;

	public static final int VIEW_ID_N0 = 2131296754;

	public static final int VIEW_ID_N1 = 2131297090;

	/**
	 * The 0 and 1 columns keep the same rising order, independent of the base column's gaps.
	 */
	public static final int VIEW_ID_O = 2131296467;

	public static final int VIEW_ID_O0 = 2131296755;

	public static final int VIEW_ID_O1 = 2131297099;

	public static final int VIEW_ID_P = 2131296470;

	public static final int VIEW_ID_P0 = 2131296760;

	public static final int VIEW_ID_P1 = 2131297104;

	public static final int VIEW_ID_Q = 2131296471;

	public static final int VIEW_ID_Q0 = 2131296835;

	public static final int VIEW_ID_Q1 = 2131297116;

	public static final int VIEW_ID_R = 2131296472;

	public static final int VIEW_ID_R0 = 2131296836;

	public static final int VIEW_ID_R1 = 2131297118;

	public static final int VIEW_ID_S = 2131296478;

	public static final int VIEW_ID_S0 = 2131296846;

	public static final int VIEW_ID_S1 = 2131297121;

	public static final int VIEW_ID_T = 2131296479;

	public static final int VIEW_ID_T0 = 2131296847;

	public static final int VIEW_ID_T1 = 2131297122;

	public static final int VIEW_ID_U = 2131296496;

	public static final int VIEW_ID_U0 = 2131296848;

	public static final int VIEW_ID_U1 = 2131297123;

	public static final int VIEW_ID_V = 2131296506;

	public static final int VIEW_ID_V0 = 2131296860;

	public static final int VIEW_ID_V1 = 2131297125;

	public static final int VIEW_ID_W = 2131296512;

	public static final int VIEW_ID_W0 = 2131296872;

	public static final int VIEW_ID_W1 = 2131297130;

	public static final int VIEW_ID_X = 2131296552;

	public static final int VIEW_ID_X0 = 2131296884;

	public static final int VIEW_ID_X1 = 2131297137;

	public static final int VIEW_ID_Y = 2131296559;

	public static final int VIEW_ID_Y0 = 2131296885;

	public static final int VIEW_ID_Y1 = 2131297139;

	public static final int VIEW_ID_Z = 2131296561;

	public static final int VIEW_ID_Z0 = 2131296886;

	/**
	 * VIEW_ID_Z1 ends the plain letter series. Its 1 column starts at VIEW_ID_A1 just above the
	 * last LC_ 1 literal, and each LC_ column likewise ends just below the matching plain column's
	 * first value.
	 */
	public static final int VIEW_ID_Z1 = 2131297140;

	/**
	 * The VIEW_ID_LC_ series repeats the base, 0 and 1 pattern, with each column again rising from
	 * A to Z.
	 */
	public static final int VIEW_ID_LC_A = 2131296281;

	public static final int VIEW_ID_LC_A0 = 2131296571;

	public static final int VIEW_ID_LC_A1 = 2131296887;

	/**
	 * LC_A is the only letter in either series with a fourth, A2, variant. Its literal is larger
	 * than every other literal in both series.
	 */
	public static final int VIEW_ID_LC_A2 = 2131297150;

	public static final int VIEW_ID_LC_B = 2131296282;

	public static final int VIEW_ID_LC_B0 = 2131296572;

	public static final int VIEW_ID_LC_B1 = 2131296888;

	public static final int VIEW_ID_LC_C = 2131296283;

	public static final int VIEW_ID_LC_C0 = 2131296577;

	public static final int VIEW_ID_LC_C1 = 2131296892;

	public static final int VIEW_ID_LC_D = 2131296365;

	public static final int VIEW_ID_LC_D0 = 2131296578;

	public static final int VIEW_ID_LC_D1 = 2131296893;

	public static final int VIEW_ID_LC_E = 2131296369;

	public static final int VIEW_ID_LC_E0 = 2131296595;

	public static final int VIEW_ID_LC_E1 = 2131296918;

	public static final int VIEW_ID_LC_F = 2131296370;

	public static final int VIEW_ID_LC_F0 = 2131296596;

	public static final int VIEW_ID_LC_F1 = 2131296920;

	/**
	 * From G on, the LC_ base column runs in small steps through Z. Its values stay below
	 * VIEW_ID_A, so the two series do not interleave in that column.
	 */
	public static final int VIEW_ID_LC_G = 2131296371;

	public static final int VIEW_ID_LC_G0 = 2131296617;

	public static final int VIEW_ID_LC_G1 = 2131296934;

	public static final int VIEW_ID_LC_H = 2131296372;

	public static final int VIEW_ID_LC_H0 = 2131296633;

	public static final int VIEW_ID_LC_H1 = 2131296935;

	public static final int VIEW_ID_LC_I = 2131296373;

	public static final int VIEW_ID_LC_I0 = 2131296639;

	public static final int VIEW_ID_LC_I1 = 2131296937;

	public static final int VIEW_ID_LC_J = 2131296374;

	public static final int VIEW_ID_LC_J0 = 2131296640;

	public static final int VIEW_ID_LC_J1 = 2131296938;

	public static final int VIEW_ID_LC_K = 2131296379;

	public static final int VIEW_ID_LC_K0 = 2131296648;

	public static final int VIEW_ID_LC_K1 = 2131296940;

	public static final int VIEW_ID_LC_L = 2131296383;

	public static final int VIEW_ID_LC_L0 = 2131296651;

	public static final int VIEW_ID_LC_L1 = 2131296943;

	public static final int VIEW_ID_LC_M = 2131296385;

	public static final int VIEW_ID_LC_M0 = 2131296664;

	public static final int VIEW_ID_LC_M1 = 2131296944;

	public static final int VIEW_ID_LC_N = 2131296387;

	public static final int VIEW_ID_LC_N0 = 2131296665;

	public static final int VIEW_ID_LC_N1 = 2131296945;

	/**
	 * In the LC_ 0 column, the literals from M0 through Z0 are consecutive.
	 */
	public static final int VIEW_ID_LC_O = 2131296391;

	public static final int VIEW_ID_LC_O0 = 2131296666;

	public static final int VIEW_ID_LC_O1 = 2131296947;

	public static final int VIEW_ID_LC_P = 2131296393;

	public static final int VIEW_ID_LC_P0 = 2131296667;

	public static final int VIEW_ID_LC_P1 = 2131296949;

	public static final int VIEW_ID_LC_Q = 2131296396;

	public static final int VIEW_ID_LC_Q0 = 2131296668;

	public static final int VIEW_ID_LC_Q1 = 2131296956;

	public static final int VIEW_ID_LC_R = 2131296397;

	public static final int VIEW_ID_LC_R0 = 2131296669;

	public static final int VIEW_ID_LC_R1 = 2131296972;

	public static final int VIEW_ID_LC_S = 2131296401;

	public static final int VIEW_ID_LC_S0 = 2131296670;

	public static final int VIEW_ID_LC_S1 = 2131297002;

	public static final int VIEW_ID_LC_T = 2131296404;

	public static final int VIEW_ID_LC_T0 = 2131296671;

	public static final int VIEW_ID_LC_T1 = 2131297014;

	public static final int VIEW_ID_LC_U = 2131296406;

	public static final int VIEW_ID_LC_U0 = 2131296672;

	public static final int VIEW_ID_LC_U1 = 2131297020;

	public static final int VIEW_ID_LC_V = 2131296407;

	public static final int VIEW_ID_LC_V0 = 2131296673;

	public static final int VIEW_ID_LC_V1 = 2131297026;

	public static final int VIEW_ID_LC_W = 2131296409;

	public static final int VIEW_ID_LC_W0 = 2131296674;

	public static final int VIEW_ID_LC_W1 = 2131297027;

	public static final int VIEW_ID_LC_X = 2131296410;

	public static final int VIEW_ID_LC_X0 = 2131296675;

	public static final int VIEW_ID_LC_X1 = 2131297039;

	public static final int VIEW_ID_LC_Y = 2131296412;

	public static final int VIEW_ID_LC_Y0 = 2131296676;

	public static final int VIEW_ID_LC_Y1 = 2131297041;

	public static final int VIEW_ID_LC_Z = 2131296413;

	public static final int VIEW_ID_LC_Z0 = 2131296677;

	/**
	 * Last of the literal block. Everything after it reads a generated R.id field.
	 */
	public static final int VIEW_ID_LC_Z1 = 2131297042;
	/**
	 * Because each constant below reads R.id directly, renaming or removing an id in the resources
	 * makes this class fail to compile. That exposes stale references at once instead of leaving a
	 * wrong number behind.
	 */
	public static final int SPLASH_IMAGE = R.id.splash_image;
	/**
	 * Java names here mix upper case, camelCase and snake_case, and do not always match the
	 * resource name. When searching, check the R.id name on the right-hand side.
	 */
	public static final int problem_message_text = R.id.problem_message_text;
	/**
	 * Each dialog* constant reads an R.id field of the same name, including the numbered image and
	 * text slots.
	 */
	public static final int dialogBodyImage1 = R.id.dialogBodyImage1;
	public static final int dialogBodyImage2 = R.id.dialogBodyImage2;
	public static final int dialogBodyImage3 = R.id.dialogBodyImage3;
	public static final int dialogBodyImage4 = R.id.dialogBodyImage4;
	public static final int dialogBodyLayout = R.id.dialogBodyLayout;
	public static final int dialogBodyText1 = R.id.dialogBodyText1;
	public static final int dialogBodyText2 = R.id.dialogBodyText2;
	public static final int dialogHeadline = R.id.dialogHeadline;
	public static final int dialogIcon = R.id.dialogIcon;
	public static final int dialogImage = R.id.dialogImage;
	public static final int dialogPrimaryButton = R.id.dialogPrimaryButton;
	public static final int dialogProgress = R.id.dialogProgress;
	public static final int dialogSecondaryButton = R.id.dialogSecondaryButton;
	public static final int dialogText = R.id.dialogText;
	public static final int statusText = R.id.statusText;
	/**
	 * choice* and value* read ids of the same names. choiceButton and choiceTitle further down are
	 * separate ids from these four.
	 */
	public static final int choiceCancelButton = R.id.choiceCancelButton;
	public static final int choiceGroup = R.id.choiceGroup;
	public static final int choiceOkButton = R.id.choiceOkButton;
	public static final int choiceOption = R.id.choiceOption;
	public static final int valueInput = R.id.valueInput;
	public static final int valueLabel = R.id.valueLabel;
	public static final int valueOkButton = R.id.valueOkButton;
	/**
	 * mapContainer reads R.id.mapContainer, a different id from MAP_CONTAINER below.
	 */
	public static final int mapContainer = R.id.mapContainer;
	public static final int zoomInButton = R.id.zoomInButton;
	public static final int zoomOutButton = R.id.zoomOutButton;
	public static final int trackingButton = R.id.trackingButton;
	public static final int trackingIcon = R.id.trackingIcon;
	/**
	 * These three take the listening_* ids, so their Java names differ from the resource names.
	 * MAP_CONTAINER is not the same value as mapContainer.
	 */
	public static final int MAP_CONTAINER = R.id.listening_top_container;
	public static final int SOUND_BAR_CONTAINER = R.id.listening_bottom_container;
	public static final int STATUS_CONTAINER = R.id.listening_status_container;
	public static final int SUBMIT_BUTTON = R.id.submit_button;
	public static final int TOGGLE_BUTTON = R.id.toggle_button;
	public static final int MODE_BUTTON = R.id.mode_button;
	public static final int CENTER_CONTAINER = R.id.center_container;
	/**
	 * Three stage ids, numbered 1 to 3 in both the Java and the resource names.
	 */
	public static final int PROGRESS_STAGE_1 = R.id.progress_stage_1;
	public static final int PROGRESS_STAGE_2 = R.id.progress_stage_2;
	public static final int PROGRESS_STAGE_3 = R.id.progress_stage_3;
	/**
	 * STATUS_ICON reads status_icon, distinct from statusIcon near the end, which reads
	 * R.id.statusIcon.
	 */
	public static final int STATUS_ICON = R.id.status_icon;
	/**
	 * Four filter button ids and a spinner, each read from the snake_case id its Java name spells
	 * in upper case.
	 */
	public static final int PIPE_FILTER_BUTTON = R.id.pipe_filter_button;
	public static final int ROAD_FILTER_BUTTON = R.id.road_filter_button;
	public static final int SOFT_GROUND_FILTER_BUTTON = R.id.soft_ground_filter_button;
	public static final int LOGGER_FILTER_BUTTON = R.id.logger_filter_button;
	public static final int FILTER_SPINNER = R.id.filter_spinner;
	public static final int ITEM_ICON = R.id.item_icon;
	public static final int ITEM_LABEL = R.id.item_label;
	public static final int BAR_CONTAINER = R.id.bar_container;
	public static final int SOUND_BAR = R.id.sound_bar;
	public static final int BAR_TEXT = R.id.bar_text;
	/**
	 * APPLY_BUTTON reads apply_button, not R.id.applyButton, which applyButton further down holds.
	 */
	public static final int APPLY_BUTTON = R.id.apply_button;
	public static final int CANCEL_BUTTON = R.id.cancel_button;
	public static final int COMMENT_FIELD = R.id.comment_field;
	public static final int LEAK_TYPE_SPINNER = R.id.leak_type_spinner;
	public static final int ITEM_SPINNER = R.id.item_spinner;
	public static final int FRAGMENT_CONTAINER = R.id.fragment_container;
	/**
	 * Node-editing ids carry a VIEW_ID_ prefix in Java but not in their resource names.
	 */
	public static final int VIEW_ID_NODE_LAYOUT = R.id.node_layout;
	public static final int VIEW_ID_RIGHT_MARKER = R.id.right_marker;
	public static final int VIEW_ID_LEFT_MARKER = R.id.left_marker;
	public static final int VIEW_ID_CENTER_MARKER = R.id.center_marker;
	public static final int VIEW_ID_NODE_MARKER = R.id.node_marker;
	public static final int VIEW_ID_LEFT_IMAGE = R.id.left_image;
	public static final int VIEW_ID_RIGHT_IMAGE = R.id.right_image;
	public static final int VIEW_ID_CENTER_IMAGE = R.id.center_image;
	public static final int VIEW_ID_LEFT_GUIDE = R.id.left_guide;
	public static final int VIEW_ID_RIGHT_GUIDE = R.id.right_guide;
	public static final int VIEW_ID_NODE_CONFIRM_BUTTON = R.id.node_confirm_button;
	public static final int VIEW_ID_LEFT_ADD_BUTTON = R.id.left_add_button;
	public static final int VIEW_ID_LEFT_REMOVE_BUTTON = R.id.left_remove_button;
	public static final int VIEW_ID_CENTER_ADD_BUTTON = R.id.center_add_button;
	public static final int VIEW_ID_RIGHT_ADD_BUTTON = R.id.right_add_button;
	public static final int VIEW_ID_RIGHT_REMOVE_BUTTON = R.id.right_remove_button;
	public static final int VIEW_ID_SECONDARY_VALUE = R.id.secondary_value;
	public static final int VIEW_ID_PRIMARY_VALUE = R.id.primary_value;
	public static final int VIEW_ID_TOTAL_VALUE = R.id.total_value;
	public static final int VIEW_ID_LEFT_NODE_LABEL = R.id.left_node_label;
	public static final int VIEW_ID_RIGHT_NODE_LABEL = R.id.right_node_label;
	/**
	 * VIEW_ID_CONFIRM_BUTTON and CONFIRM_BUTTON further down both read R.id.confirm_button. They
	 * always hold the same value, so code comparing against one also matches the other.
	 */
	public static final int VIEW_ID_CONFIRM_BUTTON = R.id.confirm_button;
	public static final int VIEW_ID_DELETE_BUTTON = R.id.delete_button;
	public static final int VIEW_ID_PREVIOUS_BUTTON = R.id.previous_button;
	public static final int VIEW_ID_NEXT_BUTTON = R.id.next_button;
	/**
	 * The material and diameter spinners and the length inputs read the snake_case ids their names
	 * spell.
	 */
	public static final int VIEW_ID_MATERIAL_SPINNER = R.id.material_spinner;
	public static final int VIEW_ID_DIAMETER_SPINNER = R.id.diameter_spinner;
	public static final int VIEW_ID_LENGTH_INPUT = R.id.length_input;
	public static final int VIEW_ID_LENGTH_UNIT = R.id.length_unit;
	public static final int VIEW_ID_SMALL_LENGTH_UNIT = R.id.small_length_unit;
	/**
	 * item_text and mapList keep the resource's own spelling as their Java name.
	 */
	public static final int item_text = R.id.item_text;
	public static final int mapList = R.id.mapList;
	/**
	 * TITLE_TEXT reads title_text, while titleText near the end reads R.id.titleText; the same
	 * split holds for STATUS_TEXT and statusText, and for PROGRESS_BAR and progressBar.
	 */
	public static final int TITLE_TEXT = R.id.title_text;
	public static final int DATE_TEXT = R.id.date_text;
	public static final int LOCAL_DATE_TEXT = R.id.local_date_text;
	public static final int DESCRIPTION_TEXT = R.id.description_text;
	public static final int STATUS_TEXT = R.id.status_text;
	public static final int FAILURE_ICON = R.id.failure_icon;
	public static final int SUCCESS_ICON = R.id.success_icon;
	public static final int PROGRESS_BAR = R.id.progress_bar;
	public static final int OPEN_BUTTON = R.id.open_button;
	public static final int DOWNLOAD_RETRY_BUTTON = R.id.download_retry_button;
	/**
	 * The settings ids keep the VIEW_ID_ prefix, like the node-editing group.
	 */
	public static final int VIEW_ID_SETTINGS_CONTAINER = R.id.settings_container;
	public static final int VIEW_ID_SELECTED_LABEL = R.id.selected_label;
	public static final int VIEW_ID_REVERT_DEFAULT = R.id.revert_default;
	public static final int VIEW_ID_PIPES_PREFS = R.id.pipes_prefs;
	/**
	 * These four read snake_case ids. fromLabel, fromButton, untilLabel and untilButton below read
	 * separate camelCase ids.
	 */
	public static final int VIEW_ID_FROM_TEXT = R.id.from_text;
	public static final int VIEW_ID_FROM_DATE_BUTTON = R.id.from_date_button;
	public static final int VIEW_ID_UNTIL_TEXT = R.id.until_text;
	public static final int VIEW_ID_UNTIL_DATE_BUTTON = R.id.until_date_button;
	public static final int VIEW_ID_OK_BUTTON = R.id.ok_button;
	/**
	 * safeLabel through applyButton keep the resource's camelCase names.
	 */
	public static final int safeLabel = R.id.safeLabel;
	public static final int unlimitedCheckBox = R.id.unlimitedCheckBox;
	public static final int fromLabel = R.id.fromLabel;
	public static final int fromButton = R.id.fromButton;
	public static final int untilLabel = R.id.untilLabel;
	public static final int untilButton = R.id.untilButton;
	public static final int applyButton = R.id.applyButton;
	/**
	 * From here the Java names are upper-case forms of the snake_case resource names until
	 * chartContainer.
	 */
	public static final int TOOLBAR = R.id.toolbar;
	public static final int SEND_LOG_BUTTON = R.id.send_log_button;
	public static final int SEND_DB_BUTTON = R.id.send_db_button;
	public static final int SAVE_DB_BUTTON = R.id.save_db_button;
	public static final int WEBSITE_BUTTON = R.id.website_button;
	public static final int ABOUT_BUTTON = R.id.about_button;
	public static final int DIAGNOSTICS_BUTTON = R.id.diagnostics_button;
	public static final int APP_NAME_VERSION = R.id.app_name_version;
	public static final int LICENSE_LINK = R.id.license_link;
	public static final int CLOSE_BUTTON = R.id.close_button;
	/**
	 * Same value as VIEW_ID_CONFIRM_BUTTON above, since both read R.id.confirm_button.
	 */
	public static final int CONFIRM_BUTTON = R.id.confirm_button;
	public static final int WARNING_TEXT = R.id.warning_text;
	public static final int ACKNOWLEDGE_CHECKBOX = R.id.acknowledge_checkbox;
	public static final int COMPANY_FIELD = R.id.company_field;
	public static final int SERIAL_FIELD = R.id.serial_field;
	public static final int DISCLAIMER_TEXT = R.id.disclaimer_text;
	public static final int RETRY_BUTTON = R.id.retry_button;
	public static final int SETTINGS_BUTTON = R.id.settings_button;
	public static final int RECONNECT_BUTTON = R.id.reconnect_button;
	/**
	 * Four ids named for the ready, disconnected, connected and connecting layouts.
	 */
	public static final int READY_LAYOUT = R.id.ready_layout;
	public static final int DISCONNECTED_LAYOUT = R.id.disconnected_layout;
	public static final int CONNECTED_LAYOUT = R.id.connected_layout;
	public static final int CONNECTING_LAYOUT = R.id.connecting_layout;
	public static final int MEASUREMENT_CONTAINER = R.id.measurement_container;
	public static final int SPECTRUM_CONTAINER = R.id.spectrum_container;
	public static final int FILTER_CONTAINER = R.id.filter_container;
	/**
	 * The two save-correlation options read distinct ids that differ only in with and without.
	 */
	public static final int SAVE_CORRELATION_WITH_OPTION = R.id.save_correlation_with_option;
	public static final int SAVE_CORRELATION_WITHOUT_OPTION = R.id.save_correlation_without_option;
	/**
	 * chartContainer keeps its camelCase resource name, unlike the upper-case container constants
	 * above.
	 */
	public static final int chartContainer = R.id.chartContainer;
	public static final int FILTER_AUTO_BUTTON = R.id.filter_auto_button;
	public static final int FILTER_MANUAL_BUTTON = R.id.filter_manual_button;
	public static final int FILTER_BAND_TEXT = R.id.filter_band_text;
	public static final int QUALITY_TEXT = R.id.quality_text;
	/**
	 * choiceButton and choiceTitle read their own R.id fields, separate from choiceGroup and
	 * choiceOption above.
	 */
	public static final int choiceButton = R.id.choiceButton;
	public static final int choiceTitle = R.id.choiceTitle;
	/**
	 * Time selector ids keep their camelCase resource names.
	 */
	public static final int timeConfirmButton = R.id.timeConfirmButton;
	public static final int timeSelector = R.id.timeSelector;
	public static final int extraText = R.id.extraText;
	/**
	 * Distinct from PROGRESS_BAR above, which reads progress_bar.
	 */
	public static final int progressBar = R.id.progressBar;
	/**
	 * Distinct from STATUS_ICON above, which reads status_icon.
	 */
	public static final int statusIcon = R.id.statusIcon;
	public static final int timeText = R.id.timeText;
	/**
	 * Distinct from TITLE_TEXT above, which reads title_text.
	 */
	public static final int titleText = R.id.titleText;
	/**
	 * Last constant, read from R.id.timer_center.
	 */
	public static final int TIMER_CENTER = R.id.timer_center;
}
