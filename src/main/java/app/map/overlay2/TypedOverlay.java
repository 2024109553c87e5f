/*
 * Lets map code ask any overlay layer which OverlayType category it belongs to.
 */
package app.map.overlay2;

import app.mapsupport.OverlayType;

public interface TypedOverlay {
    public OverlayType getType();
}
