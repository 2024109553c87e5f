/*
 * Maps one deployment of an Alpha device in an Area with ORMLite. It holds the coordinate,
 * position text, comment, GPS quality, the deploy, collect and last-data times, and an unreached
 * counter. Both foreign rows are declared with ON DELETE CASCADE and are loaded automatically when
 * a deployment is read. The deprecated and interface latitude and longitude accessors share the
 * same two fields, and getCoord builds a new GeoPoint from them on each call. RSSI, the
 * temperature counters and position-if-empty are handed to DeviceDeploymentHelper, and the picture
 * is the first entry of a foreign collection.
 */
package eu.alvavan.common.android.model.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.deployment.Deployment;
import app.deployment.Named;
import app.deployment.device.DeviceDeploymentHelper;
import app.deployment.device.Picture;
import app.deployment.device.radio.CommDevice;
import app.deployment.device.radio.CommDeployment;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import geo.model.GeoLocation;
import geo.model.GeoPoint;

import java.util.Date;

@DatabaseTable
public class AlphaDeployment implements CommDeployment<Date>
{
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * The column definition cascades deletion of the referenced alpha row to this deployment, and
	 * foreignAutoRefresh loads the full Alpha whenever the deployment is read.
	 */
	@DatabaseField(canBeNull = false, columnDefinition = "integer references alpha(id) on delete cascade", foreign = true, foreignAutoRefresh = true)
	private Alpha alpha;
	/**
	 * maxForeignAutoRefreshLevel = 3 limits how many levels of nested foreign objects are loaded
	 * through the area.
	 */
	@DatabaseField(canBeNull = false, columnDefinition = "integer references area(id) on delete cascade", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
	private Area area;
	@DatabaseField
    private String position;
	@DatabaseField
    private String comment;
	@DatabaseField(canBeNull = false)
	private double latitude;
	@DatabaseField(canBeNull = false)
    private double longitude;
	@DatabaseField
	private int gpsQuality;
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
	private Date deployTime;
	@DatabaseField(dataType = DataType.DATE_STRING)
	private Date collectTime;
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date lastDataRcvd;
    /**
     * Backs getReachabilityCount; the full constructor starts it at 5.
     */
    @DatabaseField
	private int unreached;
    @ForeignCollectionField
    private ForeignCollection<AlphaPicture> alphaPicture;

    @Override
	public Integer getId()
	{
		return this.id;
	}

    public void setId(int id)
    {
        this.id = id;
    }

	@Deprecated
	public double getLatitude()
	{
		return this.latitude;
	}

    @Override public double getLat()
    {
        return this.latitude;
    }

    @Deprecated
    public void setLatitude(final double latitude)
	{
		this.latitude = latitude;
	}

    @Override public void setLat(final double latitude)
    {
        this.latitude = latitude;
    }

    @NonNull
    @Override
	public GeoPoint getCoord()
	{
		return new GeoPoint(this.latitude, this.longitude);
	}

    @Override public void setCoord(@NonNull final GeoPoint coord)
    {
        setLat(coord.getLat());
        setLon(coord.getLon());
    }

	@Deprecated
	public double getLongitude()
	{
		return this.longitude;
	}

    @Override
    public double getLon()
    {
        return this.longitude;
    }

    @Deprecated
	public void setLongitude(final double longitude)
	{
		this.longitude = longitude;
	}

    @Override
    public void setLon(final double longitude)
    {
        this.longitude = longitude;
    }

	@Override
	public Integer getGpsQuality()
	{
		return this.gpsQuality;
	}

	/**
	 * The Integer is unboxed into an int field, so null throws NullPointerException.
	 */
	@Override
	public void setGpsQuality(Integer gpsQuality)
	{
		this.gpsQuality = gpsQuality;
	}

	@Override
	public String getPosition()
	{
		return this.position;
	}

    /**
     * RSSI is not stored here: reading returns DeviceDeploymentHelper.getDefaultReachabilityCount,
     * and writing goes to DeviceDeploymentHelper.setRssi.
     */
    @Override
    public int getRssi()
    {
        return DeviceDeploymentHelper.getDefaultReachabilityCount(this);
    }

    @Override
    public void setRssi(final int rssi)
    {
        DeviceDeploymentHelper.setRssi(this, rssi);
    }

    /**
     * Over-maximum and under-minimum temperature counts go to DeviceDeploymentHelper's
     * reachability setter and retry setter respectively.
     */
    @Override
    public void setOverMaxTempCount(final int overCount)
    {
        DeviceDeploymentHelper.setReachabilityCount(this, overCount);
    }

    @Override
    public void setUnderMinTempCount(final int underCount)
    {
        DeviceDeploymentHelper.setRetryCount(this, underCount);
    }

    @Override
	public void setPosition(String position)
	{
		this.position = position;
	}

    @Override
    public void setPositionIfEmpty(final String position)
    {
        DeviceDeploymentHelper.setPositionIfEmpty(this, position);
    }

    @NonNull
    @Override
	public String getComment()
	{
		return this.comment;
	}

    @Override
    public void setComment(@NonNull final String comment)
	{
		this.comment = comment;
	}

    @Override
    @Nullable
	public Integer getDeviceId()
	{
		// Null when no device is attached; otherwise the attached Alpha's id.
		return (this.alpha == null) ? null : this.alpha.getId();
	}

    @Override
    public int getReachabilityCount()
    {
        return unreached;
    }

    public void setReachabilityCount(final int unreached)
    {
        this.unreached = unreached;
    }

    @Override
    @Nullable public Picture getPicture()
    {
        return getAlphaPicture();
    }

    /**
     * Returns null when the collection has not been set or is empty; otherwise returns the first
     * picture the iterator yields.
     */
    private AlphaPicture getAlphaPicture()
    {
        if (alphaPicture == null) {
            return null;
        }
        CloseableIterator<AlphaPicture> iterator = alphaPicture.closeableIterator();
        try {
            return iterator.hasNext() ? iterator.next() : null;
        } finally {
            // Closing in finally frees the database cursor even if hasNext or next throws.
            iterator.closeQuietly();
        }
    }

    @Override public boolean wasMovedManually()
    {
        // Manual moves are not tracked, so this is always false.
        return false;
    }

    @Override public void setLoggerCount(final Integer loggerCount)
    {

    }

    public AlphaDeployment()
    {
    }

	/**
	 * The coordinate is set through setCoord(GeoLocation), and the reachability count starts at 5.
	 */
	public AlphaDeployment(Area area, Alpha commDevice, GeoLocation coord, Date deployTime)
	{
		setArea(area);
		setDevice(commDevice);
		setCoord(coord);
		setDeployTime(deployTime);
		setReachabilityCount(5);
	}

    @Override public Date getCollectTime()
    {
        return collectTime;
    }

    @Override public Area getArea()
	{
		return area;
	}

    @Override public Date getDeployTime()
    {
        return deployTime;
    }

    @Override public Alpha getDevice()
	{
		return alpha;
	}

    @Override
    public Date getLastDataRcvd()
    {
        return lastDataRcvd;
    }

    @Override public void setArea(@NonNull final Named area)
    {
        // A Named that is not an Area fails the cast with ClassCastException.
        this.area = (Area) area;
    }
    public void setCollectTime(Date collectTime)
	{
		this.collectTime = collectTime;
	}

    @Override public void setDeployTime(final Date deployTime)
    {
        this.deployTime = deployTime;
    }

    public void setDevice(final CommDevice<Date> commDevice)
	{
		// A CommDevice that is not an Alpha fails the cast with ClassCastException.
		this.alpha = (Alpha) commDevice;
	}
    public void setLastDataRcvd(Date lastDataRcvd)
	{
		this.lastDataRcvd = lastDataRcvd;
	}

	/**
	 * Overload for GeoLocation that copies latitude and longitude into the fields instead of
	 * keeping the object.
	 */
	public void setCoord(final GeoLocation coord)
	{
		setLat(coord.getLat());
		setLon(coord.getLon());
	}

    @Override public boolean updateAreaByCoordinates(final Deployment<?> deployment)
    {
        // Never reassigns the area, and returns false for every deployment it is given.
        return false;
    }
}
