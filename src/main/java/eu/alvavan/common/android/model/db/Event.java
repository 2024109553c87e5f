/*
 * Records an event at a geographic position and time, tied to an Area. The position is stored as
 * separate latitude and longitude columns: setCoord splits a GeoPoint into them and getCoord
 * rebuilds a new GeoPoint on every call. The database deletes events along with their area.
 */
package eu.alvavan.common.android.model.db;

import app.deployment.Named;
import app.measurement.deployment.Deployment;
import geo.model.GeoPoint;
import melbetix.status.EventStatus;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Represents an event at a specific point in time and place.
 * 
 */
@DatabaseTable
public class Event implements Deployment {

  /**
   * The column definition makes deleting an area cascade to all its events.
   */
  @DatabaseField(canBeNull = false, foreign = true, columnDefinition = "integer references area(id) on delete cascade")
  private Area area;

  @DatabaseField
  private String comment;

  @DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
  private Date createdTime;

  /** Database ID. */
  @DatabaseField(generatedId = true)
  private int id;

  @DatabaseField(canBeNull = false)
  private double latitude;

  @DatabaseField(canBeNull = false)
  private double longitude;

  /**
   * INVESTIGATION is the column default the database applies when a row is inserted without a
   * status.
   */
  @DatabaseField(canBeNull = false, defaultValue = "INVESTIGATION")
  private EventStatus status;

  public Event() {

  }

  @Override
  public Area getArea() {
    return area;
  }

  @Override
  public String getComment() {
    return comment;
  }

  @Override
  public GeoPoint getCoord() {
    // Built from the two primitive fields on each call, so changing the returned point does not
    // change the event.
    return new GeoPoint(latitude, longitude);
  }

  @Override
  public Date getCreated() {
    return createdTime;
  }

  @Override
  public Integer getId() {
    return id;
  }

  @Override
  public double getLatitude() {
    return latitude;
  }

  @Override
  public double getLongitude() {
    return longitude;
  }

  @Override
  public EventStatus getStatus() {
    return status;
  }

  public void setArea(final Named area) {
    // Accepts any Named but casts to Area, so other implementations throw ClassCastException.
    this.area = (Area) area;
  }

  public void setComment(final String comment) {
    this.comment = comment;
  }

  public void setCoord(GeoPoint coord) {
    // Throws NullPointerException if coord is null.
    setLatitude(coord.getLat());
    setLongitude(coord.getLon());
  }

  public void setCreated(final Date created) {
    createdTime = created;
  }

  public void setLatitude(final double latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(final double longitude) {
    this.longitude = longitude;
  }

  public void setStatus(final EventStatus status) {
    this.status = status;
  }

  public Event(final Area area, final GeoPoint coord, final Date created,
      final String comment, final EventStatus status) {
    // Every field is set through its setter, so the position is split into latitude and longitude
    // just as setCoord does on its own.
    setArea(area);
    setCoord(coord);
    setCreated(created);
    setComment(comment);
    setStatus(status);
  }
}
