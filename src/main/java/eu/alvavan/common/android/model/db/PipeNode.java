/*
 * Persists one point of a pipe network with its coordinates, optional icon settings and links to a
 * project, an optional layer and a deprecated logger deployment. Identity rests on position and
 * not on the generated id: equals and hashCode both read only latitude and longitude. getCoord and
 * setCoord convert to and from GeoPoint through those same two fields.
 */
package eu.alvavan.common.android.model.db;

import geo.model.GeoLocation;
import geo.model.GeoPoint;
import melbetix.pipe.PipeNode2;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Database model for a pipe network node.
 */
@DatabaseTable
public class PipeNode implements PipeNode2 {

	@DatabaseField
	private Double iconScale;
	@DatabaseField
	private String iconUrl;
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Latitude and longitude each get their own index under separate names, not one combined
	 * index.
	 */
	@DatabaseField(canBeNull = false, indexName = "idx_pipe_node_lat")
	private double latitude;
	@DatabaseField(columnDefinition = "integer references loggerDeployment(id) on delete set null", foreign = true)
	@Deprecated
	private LoggerDeployment loggerDeployment;
	@DatabaseField(canBeNull = false, indexName = "idx_pipe_node_lon")
	private double longitude;
	/**
	 * When the layer is deleted, the column definition sets this reference to null and keeps the
	 * node; deleting the project removes the node instead.
	 */
	@DatabaseField(columnDefinition = "integer references pipeLayer(id) on delete set null", foreign = true)
	private PipeLayer pipeLayer;
	@DatabaseField(columnDefinition = "integer references project(id) on delete cascade", canBeNull = false, foreign = true)
	private Project project;

	@Override
	public boolean equals(Object o) {
		// Matches any GeoLocation, not only nodes, by exact double comparison of both coordinates;
		// the id is ignored, so two stored nodes at the same spot compare equal.
		return (o != null && o instanceof GeoLocation && latitude == ((GeoLocation) o).getLat() && longitude == ((GeoLocation) o).getLon());
	}

	@Override
	public GeoPoint getCoord() {
		return new GeoPoint(latitude, longitude);
	}

	public Double getIconScale() {
		return this.iconScale;
	}

	public String getIconUrl() {
		return this.iconUrl;
	}

	@Override
	public Integer getId() {
		// Boxes the primitive id, so the result is never null; a node that has not been saved
		// reports 0.
		return this.id;
	}

	@Override
	public double getLat() {
		return latitude;
	}

	public double getLatitude() {
		return this.latitude;
	}

	@Deprecated
	public LoggerDeployment getLoggerDeployment() {
		return this.loggerDeployment;
	}

	@Deprecated
	public Integer getLoggerDeploymentId() {
		return (this.loggerDeployment == null) ? null : this.loggerDeployment.getId();
	}

	@Override
	public double getLon() {
		return longitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public PipeLayer getPipeLayer() {
		return this.pipeLayer;
	}

	public Project getProject() {
		return this.project;
	}

	@Override
	public int hashCode() {
		// Sums the coordinates, scales by a million and truncates to int; e.g. lat 1.5 and lon
		// 2.25 give 3.75 * 1E6 = 3750000, and swapped pairs such as (1, 2) and (2, 1) share a
		// hash.
		return (int) ((latitude + longitude) * 1E6);
	}

	@Override
	public void setCoord(GeoPoint point) {
		// point must not be null; latitude is written before longitude.
		setLatitude(point.getLat());
		setLongitude(point.getLon());
	}

	public void setIconScale(Double iconScale) {
		this.iconScale = iconScale;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Deprecated
	public void setLoggerDeployment(LoggerDeployment loggerDeployment) {
		this.loggerDeployment = loggerDeployment;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setPipeLayer(PipeLayer pipeLayer) {
		this.pipeLayer = pipeLayer;
	}

	public void setProject(Project project) {
		this.project = project;
	}
}
