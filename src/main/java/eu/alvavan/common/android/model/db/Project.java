/*
 * Persists a project as the owner of areas, layers, nodes, segments and calculation statuses, each
 * exposed as an ORMLite foreign collection, plus its unique name, operating type and creation and
 * modification stamps. Both constructors stamp created and modified with the current time, and the
 * named constructor chains to the no-argument one before it sets name and type. The default pipe
 * diameter, material and sound velocity have no DatabaseField and live only in memory. The
 * threshold, temperature and flag accessors delegate to DeploymentAccessors, passing this project.
 */
package eu.alvavan.common.android.model.db;

import androidx.annotation.NonNull;

import app.deployment.Deployment;
import app.deployment.DeploymentAccessors;
import app.device.model.OperatingType;
import melbetix.pipe.PipeDiameter;
import melbetix.pipe.PipeMaterial;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.TimeZone;

@DatabaseTable
public class Project implements Deployment<Date> {

	/**
	 * ORMLite needs a no-argument constructor to build the objects it reads; the stored dates then
	 * replace the ones set here.
	 */
	public Project() {
		this.setCreated(new Date());
		this.setModified(new Date());
	}

	public Project(final String projectName, OperatingType operatingType) {
		this();

		this.setName(projectName);
		this.setOperatingType(operatingType);
	}

	/**
	 * Areas come back sorted by their created column; layers below are sorted by name.
	 */
	@ForeignCollectionField(orderColumnName = "created")
	private ForeignCollection<Area> areas;
	@ForeignCollectionField
	private ForeignCollection<CalculationStatus> calculationStatuses;
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
	private Date created;
	/**
	 * These three defaults are not annotated, so they are not saved and are lost when the project
	 * is loaded again.
	 */
	private PipeDiameter defaultDiameter;
	private PipeMaterial defaultMaterial;
	private double defaultSoundVelocity;
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
	private Date modified;
	/**
	 * Names must be unique across projects, so inserting a duplicate fails in the database.
	 */
	@DatabaseField(canBeNull = false, unique = true, uniqueIndexName = "idx_project_name")
	private String name;
	@DatabaseField(canBeNull = false)
	private OperatingType operatingType;
	@ForeignCollectionField(orderColumnName = "name")
	private ForeignCollection<PipeLayer> pipeLayers;
	@ForeignCollectionField
	private ForeignCollection<PipeNode> pipeNodes;
	@ForeignCollectionField
	private ForeignCollection<PipeSegment> pipeSegments;
	@DatabaseField
	private int zsNetId;
	@DatabaseField
	private String zsNetName;

	public ForeignCollection<CalculationStatus> getCalculationStatuses() {
		return calculationStatuses;
	}

	public Date getCreated() {
		return this.created;
	}

	@Override
	public Integer getId() {
		return this.id;
	}

	public Object getLastCalculationRun() {
		return getLastCalculationRun_2();
	}

	public Date getModified() {
		return this.modified;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public OperatingType getOperatingType() {
		return this.operatingType;
	}

	public PipeDiameter getPipeDiameter() {
		return this.defaultDiameter;
	}

	public ForeignCollection<PipeLayer> getPipeLayers() {
		return this.pipeLayers;
	}

	public PipeMaterial getPipeMaterial() {
		return this.defaultMaterial;
	}

	public ForeignCollection<PipeNode> getPipeNodes() {
		return this.pipeNodes;
	}

	public ForeignCollection<PipeSegment> getPipeSegments() {
		return this.pipeSegments;
	}

	public double getSoundVelocity() {
		return this.defaultSoundVelocity;
	}

	@Override
	public String getTimeZoneId() {
		// Reports the device's current default zone, not a stored value, so the result follows any
		// change to the device zone.
		TimeZone timeZone = TimeZone.getDefault();
		return timeZone.getID();
	}

	public int getZsNetId() {
		return zsNetId;
	}

	public String getZsNetName() {
		return zsNetName;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLastCalculationRun(@NonNull Object lastCalculationRun) {
		// The argument must be a Date, otherwise the cast throws ClassCastException; the cast
		// selects the Date overload.
		setLastCalculationRun((Date) lastCalculationRun);
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOperatingType(OperatingType operatingType) {
		this.operatingType = operatingType;
	}

	public void setPipeDiameter(PipeDiameter pipeDiameter) {
		this.defaultDiameter = pipeDiameter;
	}

	public void setPipeMaterial(PipeMaterial pipeMaterial) {
		this.defaultMaterial = pipeMaterial;
	}

	public void setSoundVelocity(double soundVelocity) {
		this.defaultSoundVelocity = soundVelocity;
	}

	public void setZsNetId(int zsNetId) {
		this.zsNetId = zsNetId;
	}

	public void setZsNetName(String zsNetName) {
		this.zsNetName = zsNetName;
	}

	@Override
	public String toString() {
		// The name serves as display text and is null until a name is set.
		return getName();
	}

	@Override
	public ForeignCollection<Area> getAreas() {
		return areas;
	}

	public Double getAlphaMaxTemp() {
		// This getter and the alpha, logger and repeater threshold getters below each pass this
		// project to one DeploymentAccessors method. The pairing is fixed per method, so when
		// changing one, check which accessor it calls.
		return DeploymentAccessors.getHighTempLimit(this);
	}

	public Integer getAlphaMaxTempDaysThreshold1() {
		return DeploymentAccessors.getSlotDefault(this);
	}

	public Integer getAlphaMaxTempDaysThreshold2() {
		return DeploymentAccessors.getSlotLimit(this);
	}

	public Double getAlphaMinTemp() {
		return DeploymentAccessors.getLowTempLimit(this);
	}

	public Integer getAlphaMinTempDaysThreshold1() {
		return DeploymentAccessors.getSlotMin(this);
	}

	public Integer getAlphaMinTempDaysThreshold2() {
		return DeploymentAccessors.getSlotMax(this);
	}

	public Date getLastCalculationRun_2() {
		return null;
	}

	public Double getLoggerMaxTemp() {
		return DeploymentAccessors.getHighTempWarn(this);
	}

	public Integer getLoggerMaxTempThreshold1() {
		return DeploymentAccessors.getPriorityDefault(this);
	}

	public Integer getLoggerMaxTempThreshold2() {
		return DeploymentAccessors.getPriorityAlt(this);
	}

	public Double getLoggerMinTemp() {
		return DeploymentAccessors.getLowTempWarn(this);
	}

	public Integer getLoggerMinTempThreshold1() {
		return DeploymentAccessors.getPriorityLow(this);
	}

	public Integer getLoggerMinTempThreshold2() {
		return DeploymentAccessors.getPriorityHigh(this);
	}

	public Integer getLoggerPeakDB0Threshold1() {
		return DeploymentAccessors.getPriorityMin(this);
	}

	public Integer getLoggerPeakDB0Threshold2() {
		return DeploymentAccessors.getModeDefault(this);
	}

	public Double getRepeaterMaxTemp() {
		return DeploymentAccessors.getHighTempAlarm(this);
	}

	public Integer getRepeaterMaxTempThreshold1() {
		return DeploymentAccessors.getRetryLimit(this);
	}

	public Integer getRepeaterMaxTempThreshold2() {
		return DeploymentAccessors.getRetryDefault(this);
	}

	public Double getRepeaterMinTemp() {
		return DeploymentAccessors.getLowTempAlarm(this);
	}

	public Integer getRepeaterMinTempThreshold1() {
		return DeploymentAccessors.getRetryCount(this);
	}

	public Integer getRepeaterMinTempThreshold2() {
		return DeploymentAccessors.getRetryMax(this);
	}

	public boolean isActive() {
		// Always reports active, whatever setActive receives.
		return true;
	}

	public boolean isRequestPreviousDayData() {
		return DeploymentAccessors.isDisabled(this);
	}

	public boolean isSuppressChunkImportOlderThanTwoYears() {
		return DeploymentAccessors.isActive(this);
	}

	public void setActive(boolean isActive) {
	}

	public void setLastAmiRecordingImport(Object lastAmiRecordingImport) {
		DeploymentAccessors.setNote(this, lastAmiRecordingImport);
	}

	public void setLastCalculationRun(@NonNull Date lastCalculationRun) {
	}

	public void setTimeZoneId(@NonNull String timeZoneId) {
		// Delegates to DeploymentAccessors; getTimeZoneId does not read back what is set here.
		DeploymentAccessors.setTimeZoneId(this, timeZoneId);
	}
}
