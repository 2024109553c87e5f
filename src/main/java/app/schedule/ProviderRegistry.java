/*
 * Finds schedule providers by int index or by name, for the static lookups in ScheduleProvider.
 */
package app.schedule;

public interface ProviderRegistry {
    ScheduleProvider<?, ?, ?> findByIndex(int index);

    ScheduleProvider<?, ?, ?> findByName(String name);
}
