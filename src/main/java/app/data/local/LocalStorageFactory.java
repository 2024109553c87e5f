/*
 * Answers every provider lookup with a freshly built LocalDataSource, whatever name or index is
 * asked for.
 */
package app.data.local;

import app.schedule.ProviderRegistry;
import app.schedule.ScheduleProvider;

public class LocalStorageFactory implements ProviderRegistry {

	@Override
	public ScheduleProvider<?, ?, ?> findByName(String name) {
		return new LocalDataSource();
	}

	@Override
	public ScheduleProvider<?, ?, ?> findByIndex(int index) {
		return new LocalDataSource();
	}
}
