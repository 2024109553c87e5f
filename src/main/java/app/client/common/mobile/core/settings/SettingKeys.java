package app.client.common.mobile.core.settings;

/**
 * Keys of project settings shared by the setup, map and settings screens.
 */
public final class SettingKeys {

    /** The selected map: a file path or a content URI. MAP_PATH, MAP_FILE_PATH and ACTIVE_MAP_FILE name it too. */
    public static final String MAP_FILE = "map.file";
    public static final String MAP_PATH = MAP_FILE;
    public static final String MAP_FILE_PATH = MAP_FILE;
    public static final String ACTIVE_MAP_FILE = MAP_FILE;

    /** Whether the map is searched for automatically. */
    public static final String MAP_AUTO_SEARCH = "map.auto.search";

    /** Whether the warning about online maps is hidden. */
    public static final String ONLINE_WARNING_HIDDEN = "map.online.warning.hidden";

    private SettingKeys() {
    }
}
