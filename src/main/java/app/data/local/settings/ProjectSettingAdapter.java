/*
 * Converts a stored project setting into a cache entry keyed by its property, carrying its
 * serialized value and value class, and marks the entry CLEAN.
 */
package app.data.local.settings;

import app.cache.store.CacheEntry;
import app.cache.store.ItemStoreBuilder;

import eu.alvavan.common.android.model.db.ProjectSetting;

public class ProjectSettingAdapter extends ItemStoreBuilder<ProjectSetting> {

	@Override
	protected CacheEntry toEntry(ProjectSetting value) {
		return newEntry(value.getProperty(),
				value.getSerializedValue(),
				value.getValueClass(),
				CacheEntry.EntryState.CLEAN);
	}
}
