/*
 * Getter-only view of a deployment record: creation date, position both as a GeoPoint and as
 * separate longitude and latitude, comment, status and area.
 */
package app.measurement.deployment;

import app.deployment.Named;
import app.device.model.Identifiable;
import geo.model.GeoPoint;
import melbetix.status.EventStatus;

import java.util.Date;

public interface Deployment extends Identifiable {

    Date getCreated();

    GeoPoint getCoord();

    String getComment();

    EventStatus getStatus();

    Named getArea();

    double getLongitude();

    double getLatitude();
}
