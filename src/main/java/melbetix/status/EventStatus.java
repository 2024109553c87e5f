/*
 * Event work statuses, each with an icon class and a resource key, plus fixed groups of statuses.
 * toString returns a display name that starts as the resource key and can be replaced for the
 * whole process.
 */
package melbetix.status;

import androidx.annotation.NonNull;

import java.util.EnumSet;

/**
 * Status of an event.
 */
public enum EventStatus {
    OPEN("zs-icon-workstatus-open", "openEventStatus"),
    INVESTIGATION("zs-icon-workstatus-investigation", "investigationEventStatus"),
    LEAK("zs-icon-workstatus-leak", "leakEventStatus"),
    NO_LEAK("zs-icon-workstatus-noleak", "noLeakEventStatus"),
    CLOSED("zs-icon-workstatus-close", "closedEventStatus");

    /**
     * All statuses except {@link #CLOSED}.
     */
    public static final EnumSet<EventStatus> unclosedStatuses = EnumSet.of(OPEN, INVESTIGATION, LEAK, NO_LEAK);
    /**
     * The statuses reached after the event has been looked into.
     */
    public static final EnumSet<EventStatus> assessedStatuses = EnumSet.of(INVESTIGATION, LEAK, NO_LEAK);
	/**
	 * Holds OPEN, LEAK and NO_LEAK, but not INVESTIGATION or CLOSED.
	 */
	public static final EnumSet<EventStatus> leakStatuses = EnumSet.of(OPEN, LEAK, NO_LEAK);
	private String iconClass;
	@NonNull
	private String resourceKey;

	@NonNull
	private String displayName;

	EventStatus(String iconClass, @NonNull String resourceKey) {
		this.iconClass = iconClass;
		this.resourceKey = resourceKey;
		displayName = resourceKey;
	}

	/**
	 * Changes the shared enum constant, so the new text appears wherever this status is printed.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
