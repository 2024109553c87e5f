package app.data.local.repositories;

import app.schedule.source.SourceWithTimes;

import java.util.Date;

/**
 * Declares no members of its own; its behaviour comes from SourceWithTimes.
 */
public class DateRepository implements SourceWithTimes<Date> {




}
