/*
 * Persists one placement of a repeater within an area as an ORMLite row, holding its coordinates,
 * deploy, collect and last-data times, reachability and signal counters, an optional link to an
 * alpha deployment, and pictures read back from a foreign collection. The full constructor routes
 * its arguments through the setters and starts the reachability counter at 5. The Object-typed and
 * interface-typed setters cast down to the concrete Date, Repeater, Area and AlphaDeployment
 * types, so passing any other implementation throws ClassCastException. Read-operate start and
 * stop times are computed by OperateHelper from this record rather than read from a column.
 */
package eu.alvavan.common.android.model.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.Deployment;
import app.deployment.Named;
import app.deployment.device.Device;
import app.deployment.device.DeviceDeploymentHelper;
import app.deployment.device.Picture;
import app.deployment.device.radio.CommDeployment;
import app.measurement.logger.OperateHelper;
import app.measurement.logger.ReadOperateRecord;
import app.measurement.logger.VersionedRecord;
import geo.model.GeoLocation;
import geo.model.GeoPoint;
import app.device.type.StorageLocation;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Date;

public class RepeaterDeployment implements ReadOperateRecord<Date, Date>
{
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Deleting the referenced area row deletes this deployment through the cascade;
	 * maxForeignAutoRefreshLevel 3 limits how many levels of linked objects ORMLite loads
	 * automatically when this row is read.
	 */
	@DatabaseField(canBeNull = false, columnDefinition = "integer references area(id) on delete cascade", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
	private Area area;

	/**
	 * The cascade removes this deployment when its repeater row is deleted, and auto-refresh loads
	 * the repeater together with this row.
	 */
	@DatabaseField(canBeNull = false, columnDefinition = "integer references repeater(id) on delete cascade", foreign = true, foreignAutoRefresh = true)
	private Repeater repeater;

	@DatabaseField(canBeNull = false)
	private double latitude;

	@DatabaseField(canBeNull = false)
	private double longitude;

	@DatabaseField
	private String position;

	/**
	 * DATE_STRING stores the date as text in the column, and canBeNull makes a deploy time
	 * mandatory before insert.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
	private Date deployTime;

	/**
	 * ORMLite fills this collection only on rows it loads, so it stays null on an object built
	 * with a constructor; getRepeaterPicture reads just its first element.
	 */
	@ForeignCollectionField
	private ForeignCollection<RepeaterPicture> repeaterPicture;

	/**
	 * Backs getReachabilityCount and setReachabilityCount; the full constructor starts it at 5.
	 */
	@DatabaseField
	private int unreached;

	@DatabaseField
	private int rssiValue;

	/**
	 * With "on delete set null", deleting the alpha deployment clears this link instead of
	 * deleting this row.
	 */
	@DatabaseField(columnDefinition = "integer references alphaDeployment(id) on delete set null", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
	private AlphaDeployment alphaDeployment;

	@DatabaseField
	private String comment;

	@DatabaseField
	private int gpsQuality;

	@DatabaseField(dataType = DataType.DATE_STRING)
	private Date collectTime;

	@DatabaseField(dataType = DataType.DATE_STRING)
	private Date lastDataRcvd;

	@DatabaseField
	private StorageLocation antennaConnectorType;

	// ORMLite needs a no-arg constructor
	@SuppressWarnings("unused")
	public RepeaterDeployment()
	{
	}


	public RepeaterDeployment(Area area, Repeater repeater, GeoLocation location, Date deployTime)
	{
		setArea(area);
		setDevice(repeater);
		setCoord(location);
		setDeployTime(deployTime);

		// Every deployment made with this constructor starts with a reachability count of 5.
		setReachabilityCount(5);
	}

	/**
	 * Returns the first picture of the foreign collection, or null when the collection is unset or
	 * empty.
	 */
	private RepeaterPicture getRepeaterPicture()
	{
		if (repeaterPicture == null) {
			return null;
		}

		final CloseableIterator<RepeaterPicture> iterator = repeaterPicture.closeableIterator();
		try {
			if (iterator.hasNext()) {
				return iterator.next();
			}
		} finally {
			// Closing in finally releases the collection's underlying database iterator even when
			// hasNext or next throws.
			iterator.closeQuietly();
		}

		return null;
	}

	public Area getAreaEntity()
	{
		return area;
	}

	@Override
	public Date getCollectTime()
	{
		return collectTime;
	}

	@Override
	public Date getDeployTime()
	{
		return deployTime;
	}

	@Override
	public VersionedRecord<Date, Date> getDevice()
	{
		return repeater;
	}

	@Override
	public Date getLastDataRcvd()
	{
		return lastDataRcvd;
	}

	public StorageLocation getAntennaConnectorType()
	{
		return antennaConnectorType;
	}

	public void setAntennaConnectorType(StorageLocation antennaConnectorType)
	{
		this.antennaConnectorType = antennaConnectorType;
	}

	public void setArea(@NonNull Named area)
	{
		// The cast means only an Area instance is accepted; any other Named throws
		// ClassCastException.
		this.area = (Area) area;
	}

	public void setCollectTime(Date collectTime)
	{
		this.collectTime = collectTime;
	}

	public void setCollectTime(Object collectTime)
	{
		setCollectTime((Date) collectTime);
	}

	public void setDeployTime(Date deployTime)
	{
		this.deployTime = deployTime;
	}

	public void setDeployTime(Object deployTime)
	{
		setDeployTime((Date) deployTime);
	}

	public void setDevice(VersionedRecord<Date, Date> device)
	{
		this.repeater = (Repeater) device;
	}

	public void setDevice(Device device)
	{
		// The raw cast selects the VersionedRecord overload, which then casts to Repeater, so a
		// Device that is not a Repeater fails there.
		setDevice((VersionedRecord) device);
	}

	public void setLastDataRcvd(Date lastDataRcvd)
	{
		this.lastDataRcvd = lastDataRcvd;
	}

	public void setLastDataRcvd(Object lastDataRcvd)
	{
		setLastDataRcvd((Date) lastDataRcvd);
	}

	/**
	 * Copies latitude and longitude only; a null location throws NullPointerException.
	 */
	public void setCoord(GeoLocation coord)
	{
		this.setLat(coord.getLat());
		this.setLon(coord.getLon());
	}


	@Override
	public Integer getId()
	{
		return id;
	}

	@Override
	public Date getReadOperateStartTime()
	{
		// OperateHelper derives the start time from this record's data; the cast requires it to
		// return a Date.
		return (Date) OperateHelper.readOperateStart(this);
	}

	@Override
	public Date getReadOperateStopTime()
	{
		return (Date) OperateHelper.readOperateStop(this);
	}

	public void setOverMaxTempCount(int count)
	{
		// Forwards the count to DeviceDeploymentHelper.setReachabilityCount with this deployment
		// as the target.
		DeviceDeploymentHelper.setReachabilityCount(this, count);
	}

	public void setPositionIfEmpty(String posStr)
	{
		DeviceDeploymentHelper.setPositionIfEmpty(this, posStr);
	}

	public void setReadOperateStartTime(Date date)
	{
	}

	public void setReadOperateStartTime(Object date)
	{
		setReadOperateStartTime((Date) date);
	}

	public void setReadOperateStopTime(Date date)
	{
	}

	public void setReadOperateStopTime(Object date)
	{
		setReadOperateStopTime((Date) date);
	}

	public void setUnderMinTempCount(int count)
	{
		// Forwards the count to DeviceDeploymentHelper.setRetryCount with this deployment as the
		// target.
		DeviceDeploymentHelper.setRetryCount(this, count);
	}

	public Named getArea()
	{
		return getAreaEntity();
	}

	@Nullable
	public Integer getDeviceId()
	{
		// Null-safe, so a deployment without a repeater yields null instead of throwing.
		return repeater == null ? null : repeater.getId();
	}

	@Override
	public Integer getGpsQuality()
	{
		return gpsQuality;
	}

	@Override
	public double getLat()
	{
		return latitude;
	}

	@Override
	public double getLon()
	{
		return longitude;
	}

	@Override
	public String getPosition()
	{
		return position;
	}

	@Override
	public void setPosition(String position)
	{
		this.position = position;
	}

	@Override
	public int getReachabilityCount()
	{
		return unreached;
	}

	public void setReachabilityCount(int count)
	{
		unreached = count;
	}

	@Override
	public int getRssi()
	{
		return rssiValue;
	}

	public void setRssi(int rssi)
	{
		this.rssiValue = rssi;
	}

	@Override
	@Nullable
	public CommDeployment<Date> getAlphaDeployment()
	{
		return alphaDeployment;
	}

	public void setAlphaDeployment(CommDeployment alphaDeployment)
	{
		// A null argument passes through the cast and clears the link.
		this.alphaDeployment = (AlphaDeployment) alphaDeployment;
	}

	public boolean updateAreaByCoordinates(Deployment<?> deployment)
	{
		return false;
	}

	public boolean wasMovedManually()
	{
		return false;
	}

	@NonNull
	public String getComment()
	{
		return comment;
	}

	public void setComment(@NonNull String comment)
	{
			this.comment = comment;
	}

	public void setGpsQuality(Integer gpsQuality)
	{
		this.gpsQuality = gpsQuality;
	}

	@Override
	@NonNull
	public GeoPoint getCoord()
	{
		// Builds a new GeoPoint from the two stored doubles, so changing the returned point does
		// not alter this record.
		return new GeoPoint(latitude, longitude);
	}

	@Override
	public void setCoord(@NonNull GeoPoint point)
	{
		setLat(point.getLat());
		setLon(point.getLon());
	}

	public void setLat(double lat)
	{
		latitude = lat;
	}

	public void setLon(double lon)
	{
		longitude = lon;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * @deprecated Use {@link #getLat()}.
	 */
	@Deprecated
	public double getLatitude()
	{
		return latitude;
	}

	/**
	 * @deprecated Use {@link #setLat(double)}.
	 */
	@Deprecated
	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	/**
	 * @deprecated Use {@link #getLon()}.
	 */
	@Deprecated
	public double getLongitude()
	{
		return longitude;
	}

	/**
	 * @deprecated Use {@link #setLon(double)}.
	 */
	@Deprecated
	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	@Override
	@Nullable
	public Picture getPicture()
	{
		// Exposes the first stored picture through the Picture interface, or null when there is
		// none.
		return getRepeaterPicture();
	}

}
