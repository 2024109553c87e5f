package app.data.local.repositories;

import app.schedule.source.SourceWithSlots;

import java.util.Date;

/**
 * Adds no members of its own; it only implements SourceWithSlots over Date.
 */
public class DateRangeStore implements SourceWithSlots<Date, Date> {

}
