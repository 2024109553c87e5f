/*
 * Persists one pipe section between two nodes, with its diameter, material, drawing style, length,
 * sound velocity and a UUID split into two long columns. Copying, attenuation, node lookups,
 * length updates and modification stamps are handed to PipeSegmentUtils with this segment as
 * argument, so those helpers read state back through the getters here. The diameter is kept in two
 * fields that the setters keep in step: an enum size, and a millimetre value that is read only
 * when the enum is the custom size. Line opacity, line width and sound velocity treat 0 as unset
 * and fill in a value on first read.
 */
package eu.alvavan.common.android.model.db;

import androidx.annotation.NonNull;

import app.device.UnitSystem;
import app.network.pipe.AbstractPipe;
import geo.model.GeoPoint;
import melbetix.pipe.PipeDiameter;
import melbetix.pipe.PipeMaterial;
import melbetix.pipe.PipeNode2;
import melbetix.pipe.PipeSegment2;
import melbetix.pipe.PipeSegmentUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Database model for a pipe section in a network (see {@link PipeSegment2}).
 */
@DatabaseTable
public class PipeSegment
	extends AbstractPipe<Date> {

	@DatabaseField(canBeNull = false, defaultValue = "DIAM_100")
	private PipeDiameter diameter;
	/**
	 * Read only when diameter is DIAM_CUSTOM; for standard sizes the setters copy the enum's size
	 * in here as well.
	 */
	@DatabaseField(defaultValue = "0")
	private double diameter_mm;
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String importSource;
	@DatabaseField(dataType = DataType.DATE_STRING)
	private Date imported;
	@DatabaseField(canBeNull = false, defaultValue = "#7080d0")
	private String lineColor;
	@DatabaseField(canBeNull = false, defaultValue = "0.7")
	private double lineOpacity;
	@DatabaseField(canBeNull = false, defaultValue = "2")
	private double lineWidth;
	@ForeignCollectionField
	private ForeignCollection<LoggerConnectionEntry> loggerConnectionEntries;
	@DatabaseField(canBeNull = false, defaultValue = "CAST_IRON")
	private PipeMaterial material;
	@DatabaseField(dataType = DataType.DATE_STRING)
	private Date modified;
	@DatabaseField
	private String modifiedBy;
	/**
	 * Each query for a segment also loads both end nodes, so getNode1 and getNode2 return
	 * filled-in nodes; deleting either node deletes the segment through the cascade.
	 */
	@DatabaseField(columnDefinition = "integer references pipeNode(id) on delete cascade", foreign = true, foreignAutoRefresh = true)
	private PipeNode node1;
	@DatabaseField(columnDefinition = "integer references pipeNode(id) on delete cascade", foreign = true, foreignAutoRefresh = true)
	private PipeNode node2;
	@DatabaseField(columnDefinition = "integer references pipeLayer(id) on delete set null", foreign = true)
	private PipeLayer pipeLayer;
	@DatabaseField(canBeNull = false, defaultValue = "0")
	private double pipeLength;
	@DatabaseField(columnDefinition = "integer references project(id) on delete cascade", canBeNull = false, foreign = true)
	private Project project;
	@DatabaseField(canBeNull = false, defaultValue = "0")
	private double soundVelocity;
	/**
	 * Both UUID halves share one index name, so ORMLite builds a single two-column index over
	 * them.
	 */
	@DatabaseField(canBeNull = false, defaultValue = "0", indexName = "idx_pipe_segment_uuid")
	private long uuidLsb;
	@DatabaseField(canBeNull = false, defaultValue = "0", indexName = "idx_pipe_segment_uuid")
	private long uuidMsb;

	@Override
	public PipeDiameter getDiameter() {
		return this.diameter;
	}

	@Override
	public double getDiameterMm() {
		// Standard sizes come from the enum; only DIAM_CUSTOM falls back to the stored millimetre
		// value.
		return (diameter != PipeDiameter.DIAM_CUSTOM) ? diameter.getDiameterMm() : diameter_mm;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public Object getImported() {
		return getImported_2();
	}

	@NonNull
	@Override
	public String getLineColor() {
		return this.lineColor;
	}

	@Override
	public double getLineOpacity() {
		// A stored 0 counts as unset and is replaced by 0.7 and written back, so an opacity of
		// exactly 0 can never be kept.
		this.lineOpacity = (this.lineOpacity == 0) ? 0.7 : this.lineOpacity;
		return this.lineOpacity;
	}

	@Override
	public double getLineWidth() {
		// Same rule as opacity: 0 becomes the default width 2, and that value stays in the field.
		this.lineWidth = (this.lineWidth == 0) ? 2 : this.lineWidth;
		return this.lineWidth;
	}

	@Override
	public PipeMaterial getMaterial() {
		return this.material;
	}

	@Override
	public String getModifiedBy() {
		return this.modifiedBy;
	}

	public double getOtherDiameter() {
		return getDiameterMm();
	}

	public PipeLayer getPipeLayer() {
		return this.pipeLayer;
	}

	@Override
	public double getPipeLength() {
		return pipeLength;
	}

	public Project getProject() {
		return this.project;
	}

	@Override
	public double getSoundVelocity() {
		// A velocity of 0 is computed from the current material and diameter and cached. Later
		// changes to material or diameter do not recompute it unless it is first set back to 0.
		soundVelocity = (soundVelocity == 0)
			? AbstractPipe.calcSoundVelocity(getMaterial(), getDiameterMm())
			: soundVelocity;
		return soundVelocity;
	}

	@Override
	public String getUuid() {
		// Rebuilds the textual UUID from the two stored halves, most significant first.
		return (new UUID(uuidMsb, uuidLsb)).toString();
	}

	public boolean isUuidSet() {
		// Counts as set only when both halves are non-zero.
		return uuidLsb != 0 && uuidMsb != 0;
	}

	@Override
	public void setDiameter(PipeDiameter diameter) {
		// A custom size carries no fixed millimetre value, so it has to go through setDiameterMm
		// or setOtherDiameter, which store the actual size.
		if (PipeDiameter.DIAM_CUSTOM == diameter) {
			throw new IllegalArgumentException("Don't call setDiameter(DIAM_CUSTOM) - Call setOtherDiameter instead");
		}
		this.diameter = diameter;
		// Keeps diameter_mm in step with the enum so both columns agree after a save.
		this.diameter_mm = diameter.getDiameterMm();
	}

	@Override
	public void setDiameterMm(double diameterMM) {
		// The enum is derived from the millimetre value by PipeDiameter.fromDiameterMm, and the
		// raw value is kept too, so getDiameterMm can use it for custom sizes.
		this.diameter = PipeDiameter.fromDiameterMm(diameterMM);
		this.diameter_mm = diameterMM;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImported(Object imported) {
		// imported must be a Date or null, otherwise the cast throws ClassCastException.
		setImported((Date) imported);
	}

	@Override
	public void setLineColor(@NonNull String value) {
		this.lineColor = value;
	}

	@Override
	public void setLineOpacity(double value) {
		this.lineOpacity = value;
	}

	@Override
	public void setLineWidth(double value) {
		this.lineWidth = value;
	}

	@Override
	public void setMaterial(PipeMaterial material) {
		this.material = material;
	}

	@Override
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public void setNode1(PipeNode node) {
		this.node1 = node;
	}

	@Override
	public void setNode2(PipeNode2 basePipeNode) {
		// The argument must be a PipeNode or null; any other PipeNode2 implementation makes the
		// cast throw.
		node2 = (PipeNode) basePipeNode;
	}

	public void setNode2(PipeNode node) {
		this.node2 = node;
	}

	public void setOtherDiameter(double otherDiameter) {
		setDiameterMm(otherDiameter);
	}

	public void setPipeLayer(PipeLayer pipeLayer) {
		this.pipeLayer = pipeLayer;
	}

	@Override
	public void setPipeLength(double value) {
		this.pipeLength = value;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	@Override
	public void setSoundVelocity(double soundVelocity) {
		this.soundVelocity = soundVelocity;
	}

	public void setUuid(String uuid) {
		// UUID.fromString throws IllegalArgumentException on a malformed string before either half
		// is changed.
		UUID uuid1 = UUID.fromString(uuid);
		this.uuidLsb = uuid1.getLeastSignificantBits();
		this.uuidMsb = uuid1.getMostSignificantBits();
	}

	@Override
	public Date getModified() {
		return this.modified;
	}

	@Override
	public PipeNode getNode1() {
		return node1;
	}

	@Override
	public PipeNode getNode2() {
		return node2;
	}

	@Override
	public void setModified(Date now) {
		modified = now;
	}

	@Override
	public void setNode1(PipeNode2 basePipeNode) {
		// As with node2, only a PipeNode or null passes the cast.
		node1 = (PipeNode) basePipeNode;
	}

	@Override
	public void copyPropertiesTo(PipeSegment2<?> target) {
		// PipeSegmentUtils reads this segment through its getters, so defaulted values such as
		// opacity or sound velocity are filled in while the copy is made.
		PipeSegmentUtils.copyProperties(this, target);
	}

	@Override
	public double getAttenuationDb() {
		return PipeSegmentUtils.getAttenuationDb(this);
	}

	@Override
	public double getDiameterForMeasurementSystem(UnitSystem metric) {
		return PipeSegmentUtils.getDiameterForSystem(this, metric);
	}

	@NonNull
	public String getDiameterWithUnit(@NonNull UnitSystem unitSystem) {
		return PipeSegmentUtils.formatDiameter(this, unitSystem);
	}

	public String getImportSource() {
		return null;
	}

	public void setImportSource(String importSource) {
	}

	public Date getImported_2() {
		return null;
	}

	public void setImported(Date imported) {
	}

	@NonNull
	@Override
	public List<Integer> getNodeIds() {
		return PipeSegmentUtils.getNodeIds(this);
	}

	@NonNull
	public List<? extends PipeNode2> getNodes() {
		return PipeSegmentUtils.getNodes(this);
	}

	@Override
	public GeoPoint getOtherCoord(GeoPoint point) {
		return PipeSegmentUtils.getOtherCoord(this, point);
	}

	public PipeNode2 getOtherNode(PipeNode2 node) {
		return PipeSegmentUtils.getOtherNode(this, node);
	}

	@Override
	public PipeNode2 getOtherNode(@NonNull Integer nodeId) {
		return PipeSegmentUtils.getOtherNodeFromId(this, nodeId);
	}

	@Override
	public Integer getOtherNodeId(Integer nodeId) {
		return PipeSegmentUtils.getOtherNodeIdOf(this, nodeId);
	}

	@Override
	public PipeSegment2 getSegmentAtNodeId(Integer nodeId) {
		return PipeSegmentUtils.checkNodeId(this, nodeId);
	}

	public void replaceNode(PipeNode2 oldNode, PipeNode2 newNode) {
		PipeSegmentUtils.replaceNode(this, oldNode, newNode);
	}

	public void updateModified(String modifiedBy, Object now) {
		PipeSegmentUtils.markModified(this, modifiedBy, now);
	}

	/**
	 * Updates the length of the pipe based on the node coordinates
	 */
	public void updatePipeLengthFromCoords() {
		PipeSegmentUtils.updatePipeLength(this);
	}
}
