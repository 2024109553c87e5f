/*
 * Drawable symbol tied to an event id that is fixed at construction; updateEvent moves it and
 * swaps its drawable in one call.
 */
package app.symbols;

import android.content.Context;

import geo.model.GeoPoint;

public class EventSymbol extends DrawableSymbol {
    private int eventId;

    public EventSymbol(int eventId, GeoPoint location, Context context, double scale, int resourceId) {
        super("EventSymbol", location, context, scale, resourceId);
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }

    public void updateEvent(int drawable, GeoPoint geoPoint) {
        super.setLocation(geoPoint);
        super.setDrawableResource(drawable);
    }
}
