/*
 * Gives screens named int handles for drawable resources. Each constant holds the same int as the
 * R field it copies, in both naming styles the screens use.
 */
package app.res.ids;

import eu.alvavan.easyscan.R;

/**
 * Symbolic drawable resource ids, aliases of the generated R.
 */
public final class DrawableIds {
	/**
	 * Two images for the two states of the tracking switch.
	 */
	public static final int trackingOn = R.drawable.tracking_on;
	public static final int trackingOff = R.drawable.tracking_off;
	/**
	 * Icons of the start, stop, create, move and edit actions.
	 */
	public static final int ICON_START = R.drawable.icon_start;
	public static final int ICON_STOP = R.drawable.icon_stop;
	public static final int ICON_CREATE = R.drawable.icon_create;
	public static final int ICON_MOVE = R.drawable.icon_move;
	public static final int ICON_EDIT = R.drawable.icon_edit;
	/**
	 * Button backgrounds for the normal and the active state.
	 */
	public static final int BUTTON_BG_NORMAL = R.drawable.button_bg_normal;
	public static final int BUTTON_BG_ACTIVE = R.drawable.button_bg_active;
	/**
	 * Event icons for leak, no leak and investigation. The _SMALL group below is a separate,
	 * smaller set of the same three.
	 */
	public static final int ICON_LEAK = R.drawable.icon_leak;
	public static final int ICON_NO_LEAK = R.drawable.icon_no_leak;
	public static final int ICON_INVESTIGATION = R.drawable.icon_investigation;
	public static final int ICON_LEAK_SMALL = R.drawable.icon_leak_small;
	public static final int ICON_NO_LEAK_SMALL = R.drawable.icon_no_leak_small;
	public static final int ICON_INVESTIGATION_SMALL = R.drawable.icon_investigation_small;
	public static final int DRAWABLE_NODE_EMPTY = R.drawable.node_empty;
	/**
	 * Icons of expandable lists: an expanded group, a collapsed group and a leaf row.
	 */
	public static final int GROUP_EXPANDED = R.drawable.list_group_expanded;
	public static final int GROUP_COLLAPSED = R.drawable.list_group_collapsed;
	public static final int LEAF_ICON = R.drawable.list_leaf;
	public static final int labelImage = R.drawable.label_image;
	/**
	 * The two marks of a selectable item.
	 */
	public static final int SELECTED = R.drawable.selected;
	public static final int UNSELECTED = R.drawable.unselected;
	/**
	 * Handles for the left and right edge.
	 */
	public static final int HANDLE_LEFT = R.drawable.handle_left;
	public static final int HANDLE_RIGHT = R.drawable.handle_right;
	/**
	 * The centre, minus and plus images of the timer control.
	 */
	public static final int CENTER = R.drawable.timer_center;
	public static final int MINUS = R.drawable.timer_minus;
	public static final int PLUS = R.drawable.timer_plus;
}
