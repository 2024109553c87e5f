/*
 * A serializable pipe network node that carries an identifier and a geographic coordinate, which
 * can be read and replaced.
 */
package melbetix.pipe;

import androidx.annotation.NonNull;

import app.device.model.Identifiable;
import geo.model.GeoLocation;
import geo.model.GeoPoint;

import java.io.Serializable;

public interface PipeNode2 extends Identifiable, GeoLocation, Serializable {
    @NonNull
    GeoPoint getCoord();

    void setCoord(@NonNull GeoPoint point);
}
