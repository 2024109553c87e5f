/*
 * Groups style-related resource ids: one fixed literal and three references to generated R fields.
 */
package app.res.ids;

import eu.alvavan.easyscan.R;

public final class StyleIds {
	public static final int STYLE_A = 2132017152;
	/**
	 * Reads R.xml, not R.style, so this id belongs to an XML resource even though it sits among
	 * styles.
	 */
	public static final int STYLE_ACCOUNT_PREFERENCES = R.xml.style_account_preferences;
	public static final int ALERT_DIALOG_THEME = R.style.alert_dialog_theme;
	public static final int TIMER_TEXT = R.style.timer_text;
}
