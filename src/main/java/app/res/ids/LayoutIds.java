/*
 * Gives screens, dialogs and list adapters named int handles for layout resources. Each constant
 * holds the same int as the R field it copies, so it can be passed wherever a layout id is
 * expected, for example to inflate a view.
 */
package app.res.ids;

import eu.alvavan.easyscan.R;

/**
 * Symbolic layout resource ids, aliases of the generated R.
 */
public final class LayoutIds {
	/**
	 * Screens, then the dialogs and fragments shared by several screens.
	 */
	public static final int ACTIVITY_SPLASH = R.layout.activity_splash;
	public static final int exception_handler = R.layout.exception_handler;
	public static final int userInteractionDialog = R.layout.user_interaction_dialog;
	public static final int textFragment = R.layout.text_fragment;
	public static final int choiceDialog = R.layout.choice_dialog;
	public static final int valueInputDialog = R.layout.value_input_dialog;
	/**
	 * Map and GPS fragment layouts.
	 */
	public static final int mapFragment = R.layout.map_fragment;
	public static final int gpsFragment = R.layout.gps_fragment;
	public static final int LISTENING = R.layout.activity_listening;
	public static final int BUTTON_FRAGMENT = R.layout.button_fragment;
	/**
	 * Layouts of the filter picker, icon items and the bar with its container.
	 */
	public static final int FILTER_PICKER = R.layout.filter_picker;
	public static final int ITEM_WITH_ICON = R.layout.item_with_icon;
	public static final int LAYOUT_BAR = R.layout.layout_bar;
	public static final int LAYOUT_BAR_CONTAINER = R.layout.layout_bar_container;
	public static final int MEASUREMENT_FRAGMENT = R.layout.measurement_fragment;
	public static final int EVENT_DIALOG = R.layout.event_dialog;
	/**
	 * SPINNER_ITEM is the closed spinner's layout and SPINNER_DROPDOWN is the open list's layout.
	 */
	public static final int SPINNER_ITEM = R.layout.spinner_item;
	public static final int SPINNER_DROPDOWN = R.layout.spinner_dropdown;
	/**
	 * Layouts of the pipe wizard, a node and the pipe input form.
	 */
	public static final int PIPE_WIZARD = R.layout.pipe_wizard;
	public static final int LAYOUT_NODE = R.layout.layout_node;
	public static final int LAYOUT_PIPE_INPUT = R.layout.layout_pipe_input;
	/**
	 * spinner_row is a layout of its own. SPINNER_DROPDOWN_ITEM names the same layout as
	 * SPINNER_DROPDOWN, so switching between those two changes nothing.
	 */
	public static final int spinner_row = R.layout.spinner_row;
	public static final int SPINNER_DROPDOWN_ITEM = R.layout.spinner_dropdown;
	/**
	 * List fragment, its row and the map download fragment.
	 */
	public static final int fragment_list = R.layout.fragment_list;
	public static final int LIST_ITEM = R.layout.list_item;
	public static final int FRAGMENT_MAP_DOWNLOAD = R.layout.fragment_map_download;
	/**
	 * Account settings and the date range picker; the date range dialog has a layout of its own.
	 */
	public static final int LAYOUT_ACCOUNT_SETTINGS = R.layout.layout_account_settings;
	public static final int LAYOUT_DATE_RANGE = R.layout.layout_date_range;
	public static final int date_range_dialog = R.layout.date_range_dialog;
	/**
	 * Measurement view and the support, about and license dialogs.
	 */
	public static final int MEASUREMENT = R.layout.measurement;
	public static final int SUPPORT_DIALOG = R.layout.support_dialog;
	public static final int ABOUT_DIALOG = R.layout.about_dialog;
	public static final int LICENSE_WEB_VIEW = R.layout.license_web_view;
	/**
	 * Setup screen and its warning, company info and connection steps.
	 */
	public static final int ACTIVITY_SETUP = R.layout.activity_setup;
	public static final int FRAGMENT_WARNING = R.layout.fragment_warning;
	public static final int FRAGMENT_COMPANY_INFO = R.layout.fragment_company_info;
	public static final int FRAGMENT_CONNECTION = R.layout.fragment_connection;
	/**
	 * Correlation, chart and filter layouts, then the choice, duration and progress fragments.
	 */
	public static final int CORRELATION = R.layout.correlation;
	public static final int chartFragment = R.layout.chart_fragment;
	public static final int FILTER_FRAGMENT = R.layout.filter_fragment;
	public static final int fragmentChoice = R.layout.fragment_choice;
	public static final int fragmentDuration = R.layout.fragment_duration;
	public static final int fragmentProgress = R.layout.fragment_progress;
}
