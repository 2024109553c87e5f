/*
 * Persists one placement of a logger: when it was deployed, collected and last heard from, where
 * it sits, its radio and GPS readings, and links to the logger, its area, an optional pipe node
 * and optional repeater and alpha deployments. It implements LoggerDeployment2 with Date as both
 * time types, so many setters take Object or interface types and cast them to the concrete
 * database classes, throwing ClassCastException on anything else. Several setters and the
 * read-operate getters hand the work to LoggerHelper or DeviceDeploymentHelper instead of touching
 * fields. Measurements and pictures hang off it as ORMLite foreign collections.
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
import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.LoggerDevice;
import app.deployment.logger.LoggerHelper;
import app.measurement.logger.ReadOperateRecord;
import app.device.type.StorageLocation;
import melbetix.pipe.PipeNode2;
import geo.model.GeoLocation;
import geo.model.GeoPoint;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class LoggerDeployment implements LoggerDeployment2<Date, Date> {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Stored as a formatted date string and required, so a deployment cannot be saved without it.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
    private Date deployTime;
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date collectTime;
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date lastDataRcvd;
    @DatabaseField
    private String position;
    @DatabaseField
    private String comment = "";
    /**
     * Backs the reachability count; deployments built by the four-argument constructor start at 5.
     */
    @DatabaseField
    private int unreached;
    /**
     * Latitude and longitude are primitives, so they read as 0 when no coordinate was ever set.
     */
    @DatabaseField(canBeNull = false)
    private double latitude;
    @DatabaseField(canBeNull = false)
    private double longitude;
    @DatabaseField
    private int gpsQuality;
    @DatabaseField
    private double dbEnv;
    @DatabaseField
    private int rssiValue;
    @DatabaseField
    private StorageLocation antennaConnectorType;
    /**
     * Deleting the referenced repeater deployment clears this link instead of deleting the logger
     * deployment; the linked object is loaded with this row, with nested foreign objects refreshed
     * up to 3 levels.
     */
    @DatabaseField(columnDefinition = "integer references repeaterdeployment(id) on delete set null",
            columnName = "repeaterdeployment_id", foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 3)
    private RepeaterDeployment repeaterDeployment;
    @DatabaseField(columnDefinition = "integer references alphadeployment(id) on delete set null",
            columnName = "alphadeployment_id", foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 3)
    private AlphaDeployment alphaDeployment;
    /**
     * Deleting the logger cascades to its deployments; the logger is loaded together with this
     * row.
     */
    @DatabaseField(columnDefinition = "integer references logger(id) on delete cascade",
            foreign = true, canBeNull = false, foreignAutoRefresh = true)
    private Logger logger;
    @DatabaseField(columnDefinition = "integer references area(id) on delete cascade",
            foreign = true, canBeNull = false, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 3)
    private Area area;
    /**
     * Deleting the pipe node only nulls this link.
     */
    @DatabaseField(columnDefinition = "integer references pipenode(id) on delete set null",
            columnName = "pipenode_id", foreign = true, foreignAutoRefresh = true)
    private PipeNode pipeNode;
    /**
     * Filled by ORMLite with the measurements whose deployment column points here, newest measDate
     * first.
     */
    @ForeignCollectionField(orderColumnName = "measDate", orderAscending = false)
    private ForeignCollection<Measurement> measurements;
    @ForeignCollectionField
    private ForeignCollection<LoggerPicture> loggerPicture;

    /**
     * Used by ORMLite to build rows read from the database; every field keeps its default until
     * ORMLite fills it.
     */
    public LoggerDeployment() {

    }

    /**
     * Copies only latitude and longitude from coords, then sets the deploy time and starts the
     * reachability count.
     */
    public LoggerDeployment(Area area, Logger logger, GeoLocation coords, Date deployTime) {
        super();
        this.setArea(area);
        this.setDevice(logger);
        this.setCoord(coords);
        this.setDeployTime(deployTime);
        this.setReachabilityCount(5);
    }

    @Override
    public Date getReadOperateStartTime() {
        // Not stored in a column; LoggerHelper computes it from this deployment and the result is
        // cast to Date.
        return (Date) LoggerHelper.getReadOperateStartTime(this);
    }

    public void setReadOperateStartTime(Date time) {

    }

    @Override
    public Date getReadOperateStopTime() {
        return (Date) LoggerHelper.getReadOperateStopTime(this);
    }

    public void setReadOperateStopTime(Date time) {

    }

    /**
     * Casts and forwards to the Date overload, which Java picks as the more specific method; a
     * non-Date argument throws ClassCastException.
     */
    public void setCollectTime(Object collectTime) {
        this.setCollectTime((Date) collectTime);
    }

    public void setCoord(GeoLocation coords) {
        this.setLat(coords.getLat());
        this.setLon(coords.getLon());
    }

    public void setDbMax0Count(int count) {
        LoggerHelper.setLogInterval(this, count);
    }

    public void setDeployTime(Object deployTime) {
        this.setDeployTime((Date) deployTime);
    }

    /**
     * Two-step cast: first to LoggerDevice to reach the typed overload, which then casts to
     * Logger.
     */
    public void setDevice(Device device) {
        this.setDevice((LoggerDevice) device);
    }

    @Deprecated
    @Nullable
    public Integer getLoggerId() {
        return logger != null ? logger.getId() : null;
    }

    @Deprecated
    public Logger getLogger() {
        return logger;
    }

    public void setLastDataRcvd(Object lastDataRcvd) {
        this.setLastDataRcvd((Date) lastDataRcvd);
    }

    public void setOverMaxTempCount(int count) {
        DeviceDeploymentHelper.setReachabilityCount(this, count);
    }

    public void setPositionIfEmpty(String position) {
        DeviceDeploymentHelper.setPositionIfEmpty(this, position);
    }

    public void setReadOperateStartTime(Object time) {
        this.setReadOperateStartTime((Date) time);
    }

    public void setReadOperateStopTime(Object time) {
        this.setReadOperateStopTime((Date) time);
    }

    public void setUnderMinTempCount(int count) {
        DeviceDeploymentHelper.setRetryCount(this, count);
    }

    @Override
    public double getLat() {
        return latitude;
    }

    public void setLat(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double getLon() {
        return longitude;
    }

    public void setLon(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String getPosition() {
        return position;
    }

    @Override
    public Logger getDevice() {
        return logger;
    }

    @Nullable
    public Integer getDeviceId() {
        // Same result as getLoggerId: null when no logger is attached.
        return this.logger != null ? this.logger.getId() : null;
    }

    @Override
    public Date getDeployTime() {
        return deployTime;
    }

    @Override
    public Date getCollectTime() {
        return collectTime;
    }

    @Nullable
    @Override
    public Picture getPicture() {
        return getLoggerPicture();
    }

    /**
     * Returns the first related picture, or null when there is none or the collection was never
     * filled, as for an object built with new. The iterator holds a database cursor, so it is
     * closed in finally even when returning from inside the try.
     */
    private LoggerPicture getLoggerPicture() {
        if (loggerPicture == null) {
            return null;
        }
        CloseableIterator iterator = loggerPicture.closeableIterator();
        try {
            if (iterator.hasNext()) {
                LoggerPicture picture = (LoggerPicture) iterator.next();
                return picture;
            }
        } finally {
            iterator.closeQuietly();
        }
        return null;
    }

    @Override
    public Integer getGpsQuality() {
        // Boxed from the primitive column, so it is never null and reads 0 when unset.
        return gpsQuality;
    }

    @Override
    public Date getLastDataRcvd() {
        return lastDataRcvd;
    }

    @Override
    public StorageLocation getAntennaConnectorType() {
        return antennaConnectorType;
    }

    public Area getArea() {
        return area;
    }

    @NonNull
    @Override
    public GeoPoint getCoord() {
        // Builds a new point on each call; changing that point does not change this deployment, so
        // use setCoord instead.
        return new GeoPoint(latitude, longitude);
    }

    /**
     * Accepts any Named but casts to Area, so other Named types throw ClassCastException.
     */
    public void setArea(@NonNull Named area) {
        this.area = (Area) area;
    }

    @NonNull
    public String getComment() {
        return comment;
    }

    public void setComment(@NonNull String comment) {
        this.comment = comment;
    }

    @Override
    public void setCoord(@NonNull GeoPoint coord) {
        this.setLat(coord.getLat());
        this.setLon(coord.getLon());
    }

    @Override
    public void setPosition(String position) {
        this.position = position;
    }

    public boolean wasMovedManually() {
        return false;
    }

    public boolean updateAreaByCoordinates(Deployment<?> deployment) {
        return false;
    }

    @Override
    public int getRssi() {
        return rssiValue;
    }

    public void setRssi(int rssiValue) {
        this.rssiValue = rssiValue;
    }

    public void setAntennaConnectorType(StorageLocation antennaConnectorType) {
        this.antennaConnectorType = antennaConnectorType;
    }

    /**
     * Casts to RepeaterDeployment; passing null clears the link.
     */
    public void setRepeaterDeployment(ReadOperateRecord deployment) {
        this.repeaterDeployment = (RepeaterDeployment) deployment;
    }

    public void setAlphaDeployment(CommDeployment alphaDeployment) {
        this.alphaDeployment = (AlphaDeployment) alphaDeployment;
    }

    @Override
    @Nullable
    public RepeaterDeployment getRepeaterDeployment() {
        return repeaterDeployment;
    }

    @Override
    @Nullable
    public AlphaDeployment getAlphaDeployment() {
        return alphaDeployment;
    }

    /**
     * Unboxed into a primitive column, so passing null throws NullPointerException; setDbEnv
     * behaves the same way.
     */
    public void setGpsQuality(Integer gpsQuality) {
        this.gpsQuality = gpsQuality;
    }

    /**
     * Boxes the primitive column, so it never returns null.
     */
    public Double getDbEnv() {
        return dbEnv;
    }

    public void setDbEnv(Double dbEnv) {
        this.dbEnv = dbEnv;
    }

    @Deprecated
    public double getLatitude() {
        return latitude;
    }

    @Deprecated
    public double getLongitude() {
        return longitude;
    }

    @Deprecated
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Deprecated
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int getReachabilityCount() {
        return this.unreached;
    }

    public void setReachabilityCount(int unreached) {
        this.unreached = unreached;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Live ORMLite collection ordered newest first; it can be null on an object built with new
     * that no DAO has handled.
     */
    public ForeignCollection<Measurement> getMeasurements() {
        return measurements;
    }

    @Override
    public PipeNode2 getPipeNode() {
        return this.pipeNode;
    }

    @Override
    public void setPipeNode(PipeNode2 pipeNode) {
        // Casts the interface type to the database PipeNode class, so other PipeNode2
        // implementations throw ClassCastException.
        this.pipeNode = (PipeNode) pipeNode;
    }

    public void setCollectTime(Date collectTime) {
        this.collectTime = collectTime;
    }

    public void setDeployTime(Date deployTime) {
        this.deployTime = deployTime;
    }

    public void setDevice(LoggerDevice<Date, Date> device) {
        this.logger = (Logger) device;
    }

    public void setLastDataRcvd(Date lastDataRcvd) {
        this.lastDataRcvd = lastDataRcvd;
    }
}
